/*
 * Shows a challenge-clock screen. Its back arrow finishes the activity, its menu icon opens a
 * PopWindow anchored to that icon, and its commit button only shows a toast, so nothing is
 * submitted.
 */
package com.ixsania.sleepcloud.activity

import android.view.View

import com.ixsania.sleepcloud.R
import com.ixsania.sleepcloud.presenter.AlarmClockPresenter
import com.ixsania.sleepcloud.view.PopWindow

import kotlinx.android.synthetic.main.activity_challenge_clock.*

import zzw.library.base.BaseMvpActivity
import zzw.library.util.StatusBarUtil
import zzw.library.util.ToastUtil

class ChallengeClockActivity : BaseMvpActivity<AlarmClockPresenter>() {
    override fun getLayoutId(): Int {
        return R.layout.activity_challenge_clock
    }

    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)
        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        iv_menu.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A new PopWindow is created on every tap and anchored to iv_menu.
                PopWindow(this@ChallengeClockActivity).showPopupWindow(iv_menu)
            }

        })

        btn_commit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The commit button only reports that the event is not yet open, and the presenter
                // is never called.
                ToastUtil.showMessage("活动暂未开放")
            }

        })
    }

    override fun initData() {
    }
}
