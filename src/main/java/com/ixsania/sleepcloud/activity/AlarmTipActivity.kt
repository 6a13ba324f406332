/*
 * Alarm reminder screen on BaseMvpActivity, filling its getLayoutId, initView and initData hooks.
 * It shows the stored alarm time and closes when the button area is tapped.
 */
package com.ixsania.sleepcloud.activity

import com.ixsania.sleepcloud.R
import com.ixsania.sleepcloud.presenter.AlarmClockPresenter
import kotlinx.android.synthetic.main.activity_alarm_tip.*
import zzw.library.base.BaseMvpActivity
import zzw.library.util.PreferenceUtils
import zzw.library.util.StatusBarUtil

/**
 * 闹钟提醒界面
 */
class AlarmTipActivity : BaseMvpActivity<AlarmClockPresenter>(){

    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)
        // Shows the string saved under the "AlarmClock" preference key as is, with no formatting
        // applied here.
        tv_setTime.text = PreferenceUtils.getString("AlarmClock")
    }

    override fun initData() {
        ll_btn.setOnClickListener {
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_alarm_tip
    }


}
