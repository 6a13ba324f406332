package zzw.library.bean;

/**
 * 蓝牙连接/数据事件（EventBus）
 */
public class BleEvent {
    public boolean isConnect;
    /** VariableName.CONNECT_* */
    public int connectType;
    /** true: DeviceBean was just filled from a status frame */
    public boolean hasData;

    public BleEvent(boolean isConnect, int connectType) {
        this.isConnect = isConnect;
        this.connectType = connectType;
    }
}
