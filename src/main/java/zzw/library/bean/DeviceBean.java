/*
 * Holds the one shared state of the connected bed, overwritten in place by parse as status frames
 * arrive. A frame's second byte picks which group of fields it replaces and its third byte gives
 * how many data bytes follow; the other groups keep their earlier values. Readers use the public
 * fields directly, with no locking or change notification.
 */
package zzw.library.bean;

import com.clj.fastble.data.BleDevice;

import java.nio.charset.StandardCharsets;

import zzw.library.util.BleUtils;

/**
 * 当前连接的床及其上报的状态。状态帧格式见 BleControlCenter。
 */
public class DeviceBean {
    /**
     * Eager singleton, so every caller reads and writes the same fields.
     */
    private static final DeviceBean instance = new DeviceBean();

    public static DeviceBean getInstance() {
        return instance;
    }

    public BleDevice bleDevice;

    // 高度 0..20
    public int leftHeaderHeight, rightHeaderHeight, leftBottomHeight, rightBottomHeight;
    // 设定气压 5..100
    public int leftPressure, rightPressure, leftWaistPressure, rightWaistPressure;
    // 当前气压
    public int leftNowPressure, rightNowPressure, leftWaistNowPressure, rightWaistNowPressure;
    // 1 WiFi 已连接
    public int wifiState;
    // 上一条指令结果, 0 失败
    public int setting;
    public int heartDeviceType, lHeartBeat, rHeartBeat, lBreathFreq, rBreathFreq;
    // 0 在床 1 离床 2 体动 3 弱呼吸 5 打鼾
    public int lSnoreSign, rSnoreSign;
    public int bulbState1, bulbState2, bulbState3;
    // 0 未绑定 1 等待绑定 2 心率带 3 窗帘 4 升降架 5 遥控器 6 灯泡 7 沙发
    public int devicePartType0, devicePartType1, devicePartType2, devicePartType3,
            devicePartType4, devicePartType5, devicePartType6, devicePartType7;
    // 0 离线
    public int devicePartLineState0, devicePartLineState1, devicePartLineState2, devicePartLineState3,
            devicePartLineState4, devicePartLineState5, devicePartLineState6, devicePartLineState7;
    public String devicePartName0 = "", devicePartName1 = "", devicePartName2 = "", devicePartName3 = "",
            devicePartName4 = "", devicePartName5 = "", devicePartName6 = "", devicePartName7 = "";

    /** 解密后的状态帧 (hex) */
    public void parse(String decryptedHex) {
        parse(BleUtils.toByteArray(decryptedHex));
    }

    /** 状态帧 BB kind n d1..dn; 不完整的帧忽略 */
    public void parse(byte[] raw) {
        // Rejects frames shorter than the three header bytes plus the declared count: with n = 7 a
        // frame needs 10 bytes, so a 9-byte one leaves every field untouched.
        if (raw.length < 3 || raw.length < 3 + (raw[2] & 0xff)) return;
        int n = raw[2] & 0xff;
        int[] d = new int[n];
        // Masking with 0xff reads each byte as 0..255, so 0xC8 becomes 200 rather than -56.
        for (int i = 0; i < n; i++) d[i] = raw[3 + i] & 0xff;
        // A known kind whose count is below its group's minimum, or any other kind, is ignored
        // without error.
        if (raw[1] == 1 && n >= 14) {
            leftHeaderHeight = d[0]; rightHeaderHeight = d[1]; leftBottomHeight = d[2]; rightBottomHeight = d[3];
            leftPressure = d[4]; rightPressure = d[5]; leftWaistPressure = d[6]; rightWaistPressure = d[7];
            leftNowPressure = d[8]; rightNowPressure = d[9]; leftWaistNowPressure = d[10]; rightWaistNowPressure = d[11];
            wifiState = d[12];
            setting = d[13];
        } else if (raw[1] == 2 && n >= 7) {
            heartDeviceType = d[0]; lHeartBeat = d[1]; rHeartBeat = d[2]; lBreathFreq = d[3]; rBreathFreq = d[4];
            lSnoreSign = d[5]; rSnoreSign = d[6];
        } else if (raw[1] == 3 && n >= 6) {
            bulbState1 = d[3]; bulbState2 = d[4]; bulbState3 = d[5];
            // The name is the UTF-8 text after the six fixed data bytes, starting at index 3 + 6 =
            // 9 and n - 6 bytes long: n = 10 gives a 4-byte name, n = 6 an empty one.
            setPart(d[0], d[1], d[2], new String(raw, 9, n - 6, StandardCharsets.UTF_8));
        }
    }

    private void setPart(int part, int type, int line, String name) {
        // A part number outside 0..7 matches no case and is dropped, leaving all eight slots as
        // they were.
        switch (part) {
            case 0: devicePartType0 = type; devicePartLineState0 = line; devicePartName0 = name; break;
            case 1: devicePartType1 = type; devicePartLineState1 = line; devicePartName1 = name; break;
            case 2: devicePartType2 = type; devicePartLineState2 = line; devicePartName2 = name; break;
            case 3: devicePartType3 = type; devicePartLineState3 = line; devicePartName3 = name; break;
            case 4: devicePartType4 = type; devicePartLineState4 = line; devicePartName4 = name; break;
            case 5: devicePartType5 = type; devicePartLineState5 = line; devicePartName5 = name; break;
            case 6: devicePartType6 = type; devicePartLineState6 = line; devicePartName6 = name; break;
            case 7: devicePartType7 = type; devicePartLineState7 = line; devicePartName7 = name; break;
        }
    }
}
