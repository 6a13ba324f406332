/*
 * Read by MAC through getDeviceAutoAdapterInfo and sent whole as a JSON body to
 * updateDeviceAutoAdapterInfo; the setters let a caller change open or mode before sending it
 * back.
 */
package zzw.library.bean;

/**
 * 设备自适应设置 open: "Y"/"N", mode: "A"/"B"
 */
public class DeviceAutoAdaptBean {
    private String autoAdaptId;
    private String open;
    private String mode;

    public String getAutoAdaptId() { return autoAdaptId; }
    public void setAutoAdaptId(String autoAdaptId) { this.autoAdaptId = autoAdaptId; }
    public String getOpen() { return open; }
    public void setOpen(String open) { this.open = open; }
    public String getMode() { return mode; }
    public void setMode(String mode) { this.mode = mode; }
}
