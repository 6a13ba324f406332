/*
 * Opens a funds-detail screen that so far shows only its title bar; the back arrow finishes the
 * activity and initData loads nothing, so the presenter makes no request.
 */
package com.ixsania.sleepcloud.activity

import android.view.View

import com.ixsania.sleepcloud.R
import com.ixsania.sleepcloud.presenter.AlarmClockPresenter

import kotlinx.android.synthetic.main.activity_balance_detail.*

import zzw.library.base.BaseMvpActivity
import zzw.library.util.StatusBarUtil

class BalanceDetailActivity : BaseMvpActivity<AlarmClockPresenter>() {
    override fun getLayoutId(): Int {
        return R.layout.activity_balance_detail
    }

    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)
        tv_title.text = "资金明细"
        iv_menu.visibility = View.GONE
        // Back simply finishes the activity; nothing is saved or returned to the caller.
        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

    }

    override fun initData() {
    }
}
