/*
 * Four distinct int codes, 1 to 4, for connection outcomes; an int left at 0 matches none of them.
 */
package zzw.library.constant;

/**
 * BleEvent.connectType 取值
 */
public class VariableName {
    public static final int CONNECT_SUCCESS = 1;
    public static final int CONNECT_FAILED = 2;
    public static final int CONNECT_MANUAL_DISCONNECT = 3;
    public static final int CONNECT_AUTO_DISCONNECT = 4;
}
