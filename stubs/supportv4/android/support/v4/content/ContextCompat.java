// Stand-in for the old support library's ContextCompat (com.android.support, not served), used by AndPermission 1.1.2.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
