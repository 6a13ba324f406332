// Stand-in for the old support library's FragmentActivity (com.android.support, not served), named by AndPermission 1.1.2.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
