/*
 * A device bound to the user, listed by getUserDevices and shown in DevicePopWindow. deviceId keys
 * the setPressure, setMotorStrength and unbind calls, the last taking it as a String. State
 * matches, field for field, the form fields those two setting calls send, all as strings.
 */
package zzw.library.bean;

/**
 * 用户绑定的设备, state 为云端保存的档位(ms1..ms4)与气压(psbl/pswl/psbr/pswr)
 */
public class UserDeviceBean {
    private Long deviceId;
    private String mac;
    private String blueName;
    private String friendlyName;
    /**
     * Reachability arrives as a string, not a boolean.
     */
    private String isReachable;
    /**
     * Stays null if the reply has no state; getState does not create one.
     */
    private State state;

    public Long getDeviceId() { return deviceId; }
    public void setDeviceId(Long deviceId) { this.deviceId = deviceId; }
    public String getMac() { return mac; }
    public void setMac(String mac) { this.mac = mac; }
    public String getBlueName() { return blueName; }
    public void setBlueName(String blueName) { this.blueName = blueName; }
    public String getFriendlyName() { return friendlyName; }
    public void setFriendlyName(String friendlyName) { this.friendlyName = friendlyName; }
    public String getIsReachable() { return isReachable; }
    public void setIsReachable(String isReachable) { this.isReachable = isReachable; }
    public State getState() { return state; }
    public void setState(State state) { this.state = state; }

    public static class State {
        /**
         * Eight raw strings; no range or number check happens here.
         */
        private String ms1, ms2, ms3, ms4, psbl, pswl, psbr, pswr;

        public String getMs1() { return ms1; }
        public void setMs1(String ms1) { this.ms1 = ms1; }
        public String getMs2() { return ms2; }
        public void setMs2(String ms2) { this.ms2 = ms2; }
        public String getMs3() { return ms3; }
        public void setMs3(String ms3) { this.ms3 = ms3; }
        public String getMs4() { return ms4; }
        public void setMs4(String ms4) { this.ms4 = ms4; }
        public String getPsbl() { return psbl; }
        public void setPsbl(String psbl) { this.psbl = psbl; }
        public String getPswl() { return pswl; }
        public void setPswl(String pswl) { this.pswl = pswl; }
        public String getPsbr() { return psbr; }
        public void setPsbr(String psbr) { this.psbr = psbr; }
        public String getPswr() { return pswr; }
        public void setPswr(String pswr) { this.pswr = pswr; }
    }
}
