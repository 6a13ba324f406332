/*
 * Shows a short toast through the Utils application context and ignores null messages.
 */
package zzw.library.util;

import android.widget.Toast;

public class ToastUtil {
    public static void showMessage(String msg) {
        if (msg != null) {
            Toast.makeText(Utils.getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
