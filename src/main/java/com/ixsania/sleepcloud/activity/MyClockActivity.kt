/*
 * Shows the check-in screen: it sets the title, hides the menu and applies a custom font to the
 * balance. Two tabs share one highlight, and a detail link opens BalanceDetailActivity.
 */
package com.ixsania.sleepcloud.activity

import android.content.Intent
import android.graphics.Color
import android.view.View

import androidx.core.content.res.ResourcesCompat

import com.ixsania.sleepcloud.R
import com.ixsania.sleepcloud.presenter.AlarmClockPresenter

import kotlinx.android.synthetic.main.activity_my_clock.*

import zzw.library.base.BaseMvpActivity
import zzw.library.util.StatusBarUtil

class MyClockActivity : BaseMvpActivity<AlarmClockPresenter>() {
    override fun getLayoutId(): Int {
        return R.layout.activity_my_clock
    }

    /**
     * No data is loaded for this screen.
     */
    override fun initData() {

    }

    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)

        // The balance text uses the bundled din_medium font.
        var typeface = ResourcesCompat.getFont(this, R.font.din_medium)
        tv_balance.typeface = typeface

        tv_title.text="我的打卡"
        iv_menu.visibility=View.GONE

        iv_back.setOnClickListener {
            finish()
        }

        // Selecting a tab gives it the framed background and clears the other one, so only one tab
        // is highlighted.
        tv_getUp.setOnClickListener {
            tv_getUp.setBackgroundResource(R.drawable.shape_frame_222e3e_4)
            tv_sleep.setBackgroundColor(Color.TRANSPARENT)
        }

        tv_sleep.setOnClickListener {
            tv_sleep.setBackgroundResource(R.drawable.shape_frame_222e3e_4)
            tv_getUp.setBackgroundColor(Color.TRANSPARENT)
        }

        tv_detail.setOnClickListener {
            var intent = Intent(this, BalanceDetailActivity::class.java)
            startActivity(intent)
        }
    }

}
