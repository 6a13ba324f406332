/*
 * Base activity for presenter-backed screens. onCreate sets the layout, injects ARouter extras,
 * builds the loading dialog, then calls init, initData and initView in that order before hiding
 * the action bar and registering with ActivityManager. init obtains the presenter through TUtil
 * and attaches this activity as its view. onDestroy undoes the setup: it dismisses the dialog,
 * unregisters the activity and calls unSubscription on the presenter.
 */
package zzw.library.base;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.arouter.launcher.ARouter;

import zzw.library.R;
import zzw.library.util.ActivityManager;
import zzw.library.util.L;
import zzw.library.util.TUtil;
import zzw.library.view.dialog.DialogHelper;

public abstract class BaseMvpActivity<P extends BaseMvpPresenter> extends AppCompatActivity {

    public P presenter;

    protected Dialog mLoadingDialog = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // The screen stays on while this activity is showing.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The layout is set before init, initData and initView run, so they can look up views.
        setContentView(getLayoutId());
        ARouter.getInstance().inject(this);
        mLoadingDialog = DialogHelper.getLoadingDialog(this);
        // The presenter exists before initData runs. A subclass that overrides init must still set
        // presenter, because onDestroy calls it without a null check.
        init();
        initData();
        initView();
        // The theme must supply an action bar, since the result is used without a null check.
        getSupportActionBar().hide();
        // 软键盘弹出时平移窗口内容 (adjustPan)
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ActivityManager.getInstance().addActivity(this);
    }

    protected abstract void initView();

    protected abstract void initData();


    public void init() {
        presenter = TUtil.getT(this, 0);
        presenter.setView(this);
    }

    public void l(String info) {
        L.t(info);
    }


    public abstract int getLayoutId();


    /**
     * Both overloads need the dialog layout to contain tv_load_dialog; this one takes literal
     * text, the other a string resource id.
     */
    protected void showLoadingDialog(String text) {
        if (mLoadingDialog != null) {
            TextView tvLoad = mLoadingDialog.findViewById(R.id.tv_load_dialog);
            tvLoad.setText(text);
            mLoadingDialog.show();
        }
    }

    protected void showLoadingDialog(int id) {
        if (mLoadingDialog != null) {
            TextView tvLoad = mLoadingDialog.findViewById(R.id.tv_load_dialog);
            tvLoad.setText(id);
            mLoadingDialog.show();
        }
    }


    protected void hideLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        ActivityManager.getInstance().removeActivity(this);
        presenter.unSubscription();
    }
}
