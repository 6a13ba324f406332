/*
 * Runs one screen for either registering an account or recovering a password, chosen by the "type"
 * intent extra read in initData. Tapping the send-code button starts a 60-second countdown in
 * MyHandler and asks the presenter for a code. Submit checks the fields one by one and then calls
 * register or recoverPassword. The presenter reports back through success, which closes the
 * screen, or onError, which shows a toast.
 */
package com.ixsania.sleepcloud.activity

import android.os.Handler
import android.os.Message
import android.text.TextUtils
import com.ixsania.sleepcloud.R
import com.ixsania.sleepcloud.contract.LoginContract
import com.ixsania.sleepcloud.presenter.LoginPresenter
import java.lang.ref.WeakReference
import kotlinx.android.synthetic.main.activity_regist.*
import zzw.library.base.BaseMvpActivity
import zzw.library.bean.UserInfoBean
import zzw.library.util.StatusBarUtil
import zzw.library.util.ToastUtil

class RegistActivity : BaseMvpActivity<LoginPresenter>(), LoginContract.LoginView {

    private var type = 0
    /**
     * Seconds left before a new code can be requested; MyHandler lowers it each tick and puts it
     * back to 60 when it reaches zero.
     */
    private var time = 60
    private var handler: MyHandler? = null

    override fun getLayoutId(): Int {
        // The handler is created here, before initData sets the click listeners that use it.
        handler = MyHandler(this)
        return R.layout.activity_regist
    }

    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setTranslucentStatus(this);
        StatusBarUtil.setStatusBarDarkTheme(this, false);
        iv_back.setOnClickListener {
            finish()
        }
    }

    override fun initData() {
        // 0, the default, means registration; 1 switches the title and button text to the recovery
        // wording.
        type = intent.getIntExtra("type", 0)
        if (type == 1) {
            tv_title.text = "忘记密码"
            btn_submit.text = "完成"
        }

        tv_send_code.setOnClickListener {
            if (TextUtils.isEmpty(et_phone.text.toString())) {
                ToastUtil.showMessage("请输入手机号")
            } else {
                // Message 0 starts the countdown at once, and the button stays disabled until
                // MyHandler re-enables it at zero.
                handler!!.sendEmptyMessage(0)
                tv_send_code.isEnabled = false
                // The code type is "3" for recovery and "2" for registration, and it is passed
                // straight to sendCode.
                var codeType = if (type == 1) "3" else "2"
                presenter!!.sendCode(et_phone.text.toString(), codeType)
            }
        }

        // The checks run in order, and the first empty or mismatched field shows its toast and
        // stops the submit.
        btn_submit.setOnClickListener {
            if (TextUtils.isEmpty(et_phone.text.toString())) {
                ToastUtil.showMessage("请输入手机号")
            } else if (TextUtils.isEmpty(et_code.text.toString())) {
                ToastUtil.showMessage("请输入验证码")
            } else if (TextUtils.isEmpty(et_pwd.text.toString())) {
                ToastUtil.showMessage("请输入密码")
            } else if (TextUtils.isEmpty(et_pwd_again.text.toString())) {
                ToastUtil.showMessage("请再次输入密码")
            } else if (et_pwd.text.toString() != et_pwd_again.text.toString()) {
                ToastUtil.showMessage("两次输入的密码不一致")
            } else {
                // The argument order differs: register takes (phone, password, code) and
                // recoverPassword takes (phone, code, repeated password), and the two passwords
                // are already known to match.
                if (type == 0) presenter.register(et_phone.text.toString(), et_pwd.text.toString(), et_code.text.toString())
                else presenter.recoverPassword(et_phone.text.toString(), et_code.text.toString(), et_pwd_again.text.toString())
            }

        }
    }

    override fun success() {
        finish()
    }

    override fun onError() {
        ToastUtil.showMessage("请求出错，请稍后重试")
    }

    override fun onComplete() {

    }

    override fun setUserInfo(userInfo: UserInfoBean) {
        TODO("Not yet implemented")
    }

    // Counts the resend timer down once per second, then re-enables the button
    class MyHandler(activity: RegistActivity) : Handler() {
        private var mActivity: WeakReference<RegistActivity> = WeakReference(activity)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Starting from 60, each tick lowers time and schedules the next one a second later.
            // After 60 ticks time is 0, so the next message restores the label, resets time and
            // enables the button.
            if (mActivity.get()!!.time > 0) {
                mActivity.get()!!.time--
                mActivity.get()!!.tv_send_code.text = "已发送(${mActivity.get()!!.time})"
                sendEmptyMessageDelayed(0, 1000)
            } else {
                mActivity.get()!!.tv_send_code.text = "获取验证码"
                mActivity.get()!!.time = 60
                mActivity.get()!!.tv_send_code.isEnabled = true
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending delayed ticks so that none arrives after the activity is gone.
        handler!!.removeCallbacksAndMessages(null)
    }

}
