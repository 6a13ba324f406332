// Stand-in for FastBle 2.3.x HexUtil (com.clj.fastble): lower-case hex, no separators.
package com.clj.fastble.utils;

public class HexUtil {
    public static String formatHexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        if (data != null) {
            for (byte b : data) {
                sb.append(String.format("%02x", b & 0xff));
            }
        }
        return sb.toString();
    }
}
