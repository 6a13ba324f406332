/*
 * Supplies one lifecycle-callback object. Once an Application registers it, the object switches
 * each newly created activity's resource configuration to the Simplified Chinese locale. The other
 * lifecycle hooks do nothing.
 */
package zzw.library.util;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.Locale;

/** Applies the app's language (Simplified Chinese) to each activity as it is created. */
public class MultiLanguageUtils {

    /**
     * Has no effect until it is passed to Application.registerActivityLifecycleCallbacks.
     */
    public static Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Resources res = activity.getResources();
            Configuration config = res.getConfiguration();
            config.setLocale(Locale.SIMPLIFIED_CHINESE);
            // Writing the changed configuration back into the activity's Resources makes strings
            // loaded afterwards use the new locale.
            res.updateConfiguration(config, res.getDisplayMetrics());
        }

        @Override public void onActivityStarted(Activity activity) { }
        @Override public void onActivityResumed(Activity activity) { }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    };
}
