// Stand-in for com.yanzhenjie.alertdialog 1.0.1 (not served), the dialog AndPermission 1.1.2 shows its rationale in.
// Built on the platform AlertDialog.
package com.yanzhenjie.alertdialog;

import android.content.Context;
import android.content.DialogInterface;

public class AlertDialog {
    public interface Builder {
        Builder setCancelable(boolean cancelable);

        Builder setTitle(int title);

        Builder setTitle(CharSequence title);

        Builder setMessage(int message);

        Builder setMessage(CharSequence message);

        Builder setPositiveButton(int text, DialogInterface.OnClickListener listener);

        Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener);

        Builder setNegativeButton(int text, DialogInterface.OnClickListener listener);

        Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener);

        AlertDialog show();
    }

    private AlertDialog() {
    }

    public static Builder newBuilder(Context context) {
        final android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(context);
        return new Builder() {
            public Builder setCancelable(boolean cancelable) { b.setCancelable(cancelable); return this; }

            public Builder setTitle(int title) { b.setTitle(title); return this; }

            public Builder setTitle(CharSequence title) { b.setTitle(title); return this; }

            public Builder setMessage(int message) { b.setMessage(message); return this; }

            public Builder setMessage(CharSequence message) { b.setMessage(message); return this; }

            public Builder setPositiveButton(int text, DialogInterface.OnClickListener l) { b.setPositiveButton(text, l); return this; }

            public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener l) { b.setPositiveButton(text, l); return this; }

            public Builder setNegativeButton(int text, DialogInterface.OnClickListener l) { b.setNegativeButton(text, l); return this; }

            public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener l) { b.setNegativeButton(text, l); return this; }

            public AlertDialog show() { b.show(); return new AlertDialog(); }
        };
    }
}
