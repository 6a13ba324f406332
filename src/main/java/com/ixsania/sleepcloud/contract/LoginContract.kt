/*
 * Covers login by SMS code or by password, sending codes, registration, password recovery and
 * loading user info. Presenter calls return nothing, and the view learns the outcome through
 * setUserInfo, success, onError and onComplete.
 */
package com.ixsania.sleepcloud.contract

import zzw.library.base.BaseMvpPresenter
import zzw.library.base.BaseMvpView
import zzw.library.bean.UserInfoBean

interface LoginContract {

    interface LoginView : BaseMvpView {

        fun setUserInfo(userInfo: UserInfoBean)

        fun success()

        fun onError()

        fun onComplete()

    }

    abstract class LoginPresenter : BaseMvpPresenter<LoginView>() {

        abstract fun loginBySms(account: String, code: String)

        abstract fun loginByPassword(account: String, password: String)

        /**
         * type is nullable, so a code can be requested without one.
         */
        abstract fun sendCode(account: String, type: String?)

        abstract fun register(phone: String, password: String, code: String)

        abstract fun getUserInfo()

        abstract fun recoverPassword(phone: String, code: String, password: String)

    }

}
