package zzw.library.util;

public class BleUtils {

    /** "bb0102" -> {0xbb, 0x01, 0x02}; a trailing odd digit is dropped. */
    public static byte[] toByteArray(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
