/*
 * Runs the login screen. It restores saved credentials, checks the input, and then does one of
 * three things: it signs in the built-in test account locally, or it asks the presenter to log in
 * by password or by SMS code. When the presenter reports success, the activity requests the
 * profile, stores its fields in preferences and opens the main screen. The nested handler drives
 * the send-code countdown through the activity's shared time field, and onDestroy clears its
 * pending messages.
 */
package com.ixsania.sleepcloud.activity

import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.TextUtils

import com.ixsania.sleepcloud.R
import com.ixsania.sleepcloud.contract.LoginContract
import com.ixsania.sleepcloud.presenter.LoginPresenter

import java.lang.ref.WeakReference

import kotlinx.android.synthetic.main.activity_login.*

import zzw.library.App
import zzw.library.base.BaseMvpActivity
import zzw.library.bean.UserInfoBean
import zzw.library.util.PreferenceUtils
import zzw.library.util.StatusBarUtil
import zzw.library.util.ToastUtil

/**
 * 登录页
 */
class LoginActivity : BaseMvpActivity<LoginPresenter>(), LoginContract.LoginView {
    /**
     * Created in getLayoutId. The send-code listener and onDestroy both dereference it with !!.
     */
    private var handler: MyHandler? = null
    /**
     * Picks the submit path: 0 means SMS code, and any other value means password. Nothing in this
     * class changes it from 1.
     */
    private var loginType = 1
    /**
     * Seconds left before another code can be requested. MyHandler counts it down and sets it back
     * to 60 when it reaches zero.
     */
    private var time = 60
    /**
     * The submit listener compares these against the input to skip the server call.
     */
    private val testAccount = "12345678901"
    private val testPwd = "88888888"

    override fun getLayoutId(): Int {
        // Besides returning the layout, this builds the countdown handler bound to this activity.
        handler = MyHandler(this)
        return R.layout.activity_login
    }

    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)
        initClick()
    }

    override fun initData() {
        // Fills the fields from preferences. The password is only saved after a password login
        // passes validation or uses the test account.
        et_phone.setText(PreferenceUtils.getString("account"))
        et_pwd.setText(PreferenceUtils.getString("password"))
    }

    private fun initClick() {
        tv_loginByPassword.setOnClickListener {
            val intent = Intent(this, RegistActivity::class.java)
            startActivity(intent)
        }

        tv_findPassword.setOnClickListener {
            val intent = Intent(this, RegistActivity::class.java)
            intent.putExtra("type", 1)
            startActivity(intent)
        }

        btn_submit.setOnClickListener {
            if (TextUtils.isEmpty(et_phone.text.toString())) {
                ToastUtil.showMessage("账号不能为空")
                return@setOnClickListener
            }
            // The account is saved before the mode-specific checks, so it is kept even if the
            // code, password or agreement check then fails.
            PreferenceUtils.putString("account", et_phone.text.toString())

            if (loginType == 0) {
                if (TextUtils.isEmpty(et_code.text.toString())) {
                    ToastUtil.showMessage("验证码不能为空")
                    return@setOnClickListener
                }
                mLoadingDialog.show()
                presenter!!.loginBySms(et_phone.text.toString(), et_code.text.toString())
            } else {
                if (TextUtils.isEmpty(et_pwd.text.toString())) {
                    ToastUtil.showMessage("密码不能为空")
                    return@setOnClickListener
                }
                // Only the password path requires the agreement checkbox.
                if (!checkAgree.isChecked) {
                    ToastUtil.showMessage("请先同意用户协议和隐私政策")
                    return@setOnClickListener
                }
                // The test account logs in locally as a visitor without contacting the server
                if (et_phone.text.toString() == testAccount && et_pwd.text.toString() == testPwd) {
                    // Sets the visitor flag and writes display values to preferences. This path
                    // skips the presenter, so userId and headImg are not written.
                    App.instance.visitor = true
                    PreferenceUtils.putString("phoneNumber", testAccount)
                    PreferenceUtils.putString("nickName", "游客账户")
                    PreferenceUtils.putString("password", et_pwd.text.toString())
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                    return@setOnClickListener
                }
                mLoadingDialog.show()
                // The password is stored before the request result is known, so a failed login
                // still keeps it.
                PreferenceUtils.putString("password", et_pwd.text.toString())
                presenter!!.loginByPassword(et_phone.text.toString(), et_pwd.text.toString())
            }
        }

        tv_user.setOnClickListener {
            val intent = Intent(this, AgreementActivity::class.java)
            intent.putExtra("type", 0)
            startActivity(intent)
        }

        tv_private.setOnClickListener {
            val intent = Intent(this, AgreementActivity::class.java)
            intent.putExtra("type", 1)
            startActivity(intent)
        }

        iv_delete.setOnClickListener {
            et_phone.setText("")
        }

        tv_send_code.setOnClickListener {
            if (TextUtils.isEmpty(et_phone.text.toString())) {
                ToastUtil.showMessage("请输入手机号")
                return@setOnClickListener
            }
            // Message 0 starts the countdown at once: the first tick turns 60 into 59 and
            // schedules the next. The button stays disabled until the handler re-enables it. "5"
            // is passed to sendCode unchanged.
            handler!!.sendEmptyMessage(0)
            tv_send_code.isEnabled = false
            presenter!!.sendCode(et_phone.text.toString(), "5")
        }
    }

    override fun success() {
        // The loading dialog stays up until setUserInfo or onComplete hides it.
        presenter!!.getUserInfo()
    }

    override fun onError() {
        ToastUtil.showMessage("请求出错，请稍后重试")
    }

    override fun onComplete() {
        mLoadingDialog.hide()
    }

    override fun setUserInfo(userInfo: UserInfoBean) {
        mLoadingDialog.hide()
        PreferenceUtils.putLong("userId", userInfo.userId)
        PreferenceUtils.putString("headImg", userInfo.avatar)
        PreferenceUtils.putString("phoneNumber", userInfo.phonenumber)
        PreferenceUtils.putString("nickName", userInfo.nickName)

        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops queued countdown ticks so none run after the activity is destroyed.
        handler!!.removeCallbacksAndMessages(null)
    }


    /**
     * Counts down the resend delay of the verification code once per second.
     */
    class MyHandler(activity: LoginActivity) : Handler() {
        private val mActivity: WeakReference<LoginActivity> = WeakReference(activity)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // With time at 1, this branch shows 0 and schedules one more tick. That tick takes the
            // else branch, which restores the label, resets time to 60 and re-enables the button.
            if (mActivity.get()!!.time > 0) {
                mActivity.get()!!.time--
                mActivity.get()!!.tv_send_code.text = "已发送(" + mActivity.get()!!.time + ')'
                sendEmptyMessageDelayed(0, 1000)
            } else {
                mActivity.get()!!.tv_send_code.text = "获取验证码"
                mActivity.get()!!.time = 60
                mActivity.get()!!.tv_send_code.isEnabled = true
            }
        }
    }
}
