package zzw.library.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AES {

    /**
     * AES/ECB/PKCS5Padding. hex: cipher text as hex; key: 16/24/32 characters.
     * Returns the plain text as hex.
     */
    public static String Decrypt(String hex, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
        byte[] plain = cipher.doFinal(BleUtils.toByteArray(hex));
        StringBuilder sb = new StringBuilder();
        for (byte b : plain) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
