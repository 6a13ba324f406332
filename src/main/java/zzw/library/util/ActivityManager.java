/*
 * One process-wide instance keeps a list that callers fill with addActivity and empty with
 * removeActivity. finishActivity finishes every listed activity whose runtime class is exactly the
 * given class, so subclasses do not match.
 */
package zzw.library.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** Keeps the open activities so one can be finished from elsewhere (logout finishes MainActivity). */
public class ActivityManager {
    private static final ActivityManager INSTANCE = new ActivityManager();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityManager getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void finishActivity(Class<?> cls) {
        // Iterating over a copy keeps the loop valid if the list changes while it runs.
        for (Activity a : new ArrayList<>(activities)) {
            if (a.getClass() == cls) {
                a.finish();
            }
        }
    }
}
