/*
 * Shows one of two web pages in a WebView, picked by the integer "type" extra of the launching
 * Intent. Setup follows the about screen: orientation and keep-screen-on flags, the layout, a
 * hidden action bar, then status bar styling and view wiring in initView.
 */
package com.ixsania.sleepcloud.activity

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.ixsania.sleepcloud.R
import kotlinx.android.synthetic.main.activity_agreement.*
import zzw.library.util.StatusBarUtil

class AgreementActivity : AppCompatActivity() {

    private var type = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_agreement)
        supportActionBar!!.hide()
        initView()
    }

    private fun initView(){
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)
        // A missing extra defaults to 0, which loads the user agreement. Any other value, such as
        // 1 from the about screen's second row, loads the privacy policy.
        type = intent.getIntExtra("type", 0)
        if (type == 0){
            tv_title.text = "用户协议"
            web_html.loadUrl("http://www.company.example/userProtocol.html")
        } else {
            tv_title.text = "隐私政策"
            web_html.loadUrl("http://www.company.example/cisleepPrivacy.html")
        }
        iv_menu.visibility = View.GONE
        iv_back.setOnClickListener {
            finish()
        }
    }
}
