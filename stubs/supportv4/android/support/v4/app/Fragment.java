// Stand-in for the old support library's Fragment (com.android.support, not served), named by AndPermission 1.1.2.
// A plain holder of its activity; the app itself uses androidx fragments.
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;

public class Fragment {
    private FragmentActivity activity;

    public FragmentActivity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    public boolean shouldShowRequestPermissionRationale(String permission) {
        return activity != null && activity.shouldShowRequestPermissionRationale(permission);
    }

    public void startActivity(Intent intent) {
        activity.startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
