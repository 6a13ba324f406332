/*
 * Builds Observable transformers that subscribe upstream on the io scheduler and deliver results
 * on the Android main thread. The loading variant also shows a dialog from subscription until
 * completion, error or disposal.
 */
package zzw.library.util;

import android.app.Activity;
import android.app.Dialog;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import zzw.library.view.dialog.DialogHelper;

/**
 * 请求在 io 线程执行, 结果回到主线程
 */
public class RxUtil {

    public static <T> ObservableTransformer<T, T> io2main() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** 同上, 请求期间显示加载框 */
    public static <T> ObservableTransformer<T, T> io2mainLoad(Activity activity) {
        return upstream -> {
            // A new dialog is built each time the transformer is applied, so each composed stream
            // shows and dismisses its own dialog.
            Dialog dialog = DialogHelper.getLoadingDialog(activity);
            return upstream.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(d -> dialog.show())
                    .doFinally(dialog::dismiss);
        };
    }
}
