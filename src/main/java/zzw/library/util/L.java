/*
 * Writes messages to the Android log under one fixed tag: v at verbose level, t at info level.
 */
package zzw.library.util;

import android.util.Log;

public class L {
    private static final String TAG = "sleepcloud";

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void t(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
