/*
 * Reads and writes string and long values in one private SharedPreferences file, reached through
 * the context that Utils holds. Utils.init must therefore have run before any call.
 */
package zzw.library.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {

    private static SharedPreferences sp() {
        return Utils.getContext().getSharedPreferences("sleepcloud", Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        // apply writes to disk in the background, but reads see the new value at once.
        sp().edit().putString(key, value).apply();
    }

    /** Returns "" when the key is absent. */
    public static String getString(String key) {
        return sp().getString(key, "");
    }

    public static void putLong(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    public static long getLong(String key) {
        // An absent key reads as 0.
        return sp().getLong(key, 0L);
    }

    public static void remove(String key) {
        sp().edit().remove(key).apply();
    }
}
