package zzw.library.view.dialog;

import android.app.Dialog;
import android.content.Context;

import zzw.library.R;

public class DialogHelper {

    public static Dialog getLoadingDialog(Context context) {
        return getLoadingDialog(context, true);
    }

    /** A small dialog whose text view tv_load_dialog callers fill before show(). */
    public static Dialog getLoadingDialog(Context context, boolean cancelable) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_loading);
        dialog.setCancelable(cancelable);
        return dialog;
    }
}
