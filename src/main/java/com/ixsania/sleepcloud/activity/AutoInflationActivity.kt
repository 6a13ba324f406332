/*
 * Sets up a settings screen that has only a title bar: the status bar is made translucent, the
 * title text is fixed, the menu icon is hidden and the back arrow finishes the activity.
 */
package com.ixsania.sleepcloud.activity

import android.view.View

import com.ixsania.sleepcloud.R
import com.ixsania.sleepcloud.presenter.WifiCMDPresenter

import kotlinx.android.synthetic.main.activity_auto_inflation.*

import zzw.library.base.BaseMvpActivity
import zzw.library.util.StatusBarUtil

class AutoInflationActivity : BaseMvpActivity<WifiCMDPresenter>() {
    override fun getLayoutId(): Int {
        return R.layout.activity_auto_inflation
    }

    override fun initView() {
        // The root view stops fitting system windows, so the layout can extend under the
        // translucent status bar set on the next line.
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)
        tv_title.text = "自动补气设置"
        iv_menu.visibility = View.GONE
        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    override fun initData() {
    }
}
