/*
 * Runs the account requests of the login screen against App.app().bpService: sending an SMS code,
 * login by SMS code or by password, fetching user info, registration and password recovery. Each
 * request goes through RxUtil.io2main and is subscribed with an anonymous BaseObserver built on
 * the shared mCompositeDisposable. The two login calls store the returned data under the TOKEN
 * preference key when the response code is 200, then report success to the view. register and
 * recoverPassword also report success on code 200 but store nothing. Stream errors reach the view
 * through mView.onError.
 */
package com.ixsania.sleepcloud.presenter

import android.util.Log
import com.ixsania.sleepcloud.contract.LoginContract
import com.ixsania.sleepcloud.utils.BaseObserver
import zzw.library.App
import zzw.library.http.api.RowsWrapper
import zzw.library.bean.UserInfoBean
import zzw.library.util.PreferenceUtils
import zzw.library.util.RxUtil
import zzw.library.util.ToastUtil

class LoginPresenter : LoginContract.LoginPresenter() {

    private val tag = "login"

    /**
     * Shows the server message for any response, whatever its code, so a non-200 reply gives no
     * view callback; only a stream error calls mView.onError, after a fixed toast.
     */
    override fun sendCode(account: String, type: String?) {

        App.app().bpService.sendSms(account, type)
            .compose(RxUtil.io2main())
            .subscribe(object : BaseObserver<RowsWrapper<String>>(mCompositeDisposable) {
                override fun onComplete() {
                    Log.v(tag, "onComplete()")
                }

                override fun onNext(t: RowsWrapper<String>) {
                    ToastUtil.showMessage(t.msg)
                }

                override fun onError(e: Throwable) {
                    // 请求失败 发送短信失败
                    ToastUtil.showMessage("短信发送失败，请稍后重试")
                    mView.onError()
                }
            })
    }

    override fun loginBySms(account: String, code: String) {

        App.app().bpService.loginBySms2(account, code)
            .compose(RxUtil.io2main())
            .subscribe(object : BaseObserver<RowsWrapper<String>>(mCompositeDisposable) {
                override fun onComplete() {
                    Log.v(tag, "onComplete()")
                }

                override fun onNext(t: RowsWrapper<String>) {
                    // 请求成功
                    if (t.code == 200) {
                        // The token is stored before mView.success, so the view already finds it
                        // under TOKEN if it reads that key while reacting to success. For a reply
                        // with code 401, say, nothing is stored and only its msg is shown.
                        PreferenceUtils.putString("TOKEN", t.data)

                        mView.success()
                    } else {
                        // 失败
                        ToastUtil.showMessage(t.msg)
                    }
                }

                override fun onError(e: Throwable) {
                    ToastUtil.showMessage(e.message)
                    mView.onError()
                }
            })
    }

    override fun loginByPassword(account: String, password: String) {
        App.app().bpService.login(account, password)
            .compose(RxUtil.io2main())
            .subscribe(object : BaseObserver<RowsWrapper<String>>(mCompositeDisposable) {
                override fun onComplete() {
                    Log.v(tag, "onComplete()")
                    // Only this request forwards stream completion to the view, so the view's
                    // onComplete runs after a success or a failed code but not after onError,
                    // since an Rx stream that errors never completes.
                    mView.onComplete()
                }

                override fun onNext(t: RowsWrapper<String>) {
                    // 请求成功
                    if (t.code == 200) {
                        PreferenceUtils.putString("TOKEN", t.data)

                        mView.success()
                    } else {
                        // 失败
                        ToastUtil.showMessage(t.msg)
                    }
                }

                override fun onError(e: Throwable) {
                    ToastUtil.showMessage(e.message)
                    mView.onError()
                }
            })
    }

    override fun getUserInfo() {
        App.app().bpService.getUserInfo()
            .compose(RxUtil.io2main())
            .subscribe(object : BaseObserver<RowsWrapper<UserInfoBean>>(mCompositeDisposable) {
                override fun onComplete() {
                    Log.v(tag, "onComplete()")
                }

                override fun onNext(t: RowsWrapper<UserInfoBean>) {
                    // A response that check rejects is dropped without any view call, unlike a
                    // stream error, which calls mView.onError.
                    if (!check(t)) return

                    mView.setUserInfo(t.data)
                }

                override fun onError(e: Throwable) {
                    mView.onError()
                }
            })
    }

    override fun register(phone: String, password: String, code: String) {
        App.app().bpService.register(phone, password, code)
            .compose(RxUtil.io2main())
            .subscribe(object : BaseObserver<RowsWrapper<String>>(mCompositeDisposable) {
                override fun onComplete() {
                    Log.v(tag, "onComplete()")
                }

                override fun onNext(t: RowsWrapper<String>) {
                    // The server message is shown for every reply, and mView.success follows only
                    // for code 200, so a reply with code 500 shows its msg and gets no view
                    // callback.
                    ToastUtil.showMessage(t.msg)
                    if (t.code == 200) {
                        mView.success()
                    }
                }

                override fun onError(e: Throwable) {
                    mView.onError()
                }
            })
    }

    // 找回密码
    override fun recoverPassword(phone: String, code: String, password: String) {
        // Same handling as register: the message is always shown, success is reported only on code
        // 200, and nothing is stored.
        App.app().bpService.recoverPassword(phone, code, password)
            .compose(RxUtil.io2main())
            .subscribe(object : BaseObserver<RowsWrapper<String>>(mCompositeDisposable) {
                override fun onComplete() {
                    Log.v(tag, "onComplete()")
                }

                override fun onNext(t: RowsWrapper<String>) {
                    ToastUtil.showMessage(t.msg)
                    if (t.code == 200) {
                        mView.success()
                    }
                }

                override fun onError(e: Throwable) {
                    mView.onError()
                }
            })
    }
}
