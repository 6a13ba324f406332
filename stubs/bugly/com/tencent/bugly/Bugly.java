// Stand-in for Tencent Bugly (com.tencent.bugly.Bugly, crash-report service): logs uncaught crashes locally, sends nothing.
package com.tencent.bugly;

import android.content.Context;
import android.util.Log;

public class Bugly {
    private static boolean sInited;

    /** Installs a handler that logs any uncaught crash under the app id, then passes it on. */
    public static synchronized void init(Context context, String appId, boolean isDebug) {
        if (sInited) return;
        sInited = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            Log.e("CrashReport", appId + " crash in " + thread.getName(), error);
            if (previous != null) previous.uncaughtException(thread, error);
        });
        if (isDebug) Log.d("CrashReport", "crash reporting on for " + context.getPackageName());
    }
}
