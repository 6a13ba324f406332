/*
 * Shows the about screen: a title bar, the installed app version and two rows that open
 * AgreementActivity. onCreate sets the orientation and keep-screen-on flags before setContentView,
 * then calls initView. initView uses the synthetic view references, which resolve only after the
 * layout is set. Row rl_1 sends a "type" extra of 0 and rl_2 sends 1, and AgreementActivity reads
 * that value to pick its page.
 */
package com.ixsania.sleepcloud.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.ixsania.sleepcloud.R
import kotlinx.android.synthetic.main.activity_about_us.*
import zzw.library.util.StatusBarUtil

class AboutUsActivity : AppCompatActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_about_us)
        // The !! throws if the theme gives no action bar; the layout's own title bar is used
        // instead.
        supportActionBar!!.hide()
        initView()
    }

    private fun initView(){
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)
        tv_title.text = "关于我们"
        iv_menu.visibility = View.GONE
        iv_back.setOnClickListener {
            finish()
        }
        // Flags 0 asks for no extra package fields; if versionName is null, the label ends in the
        // text null.
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        tv_version.text = "当前版本v"+packageInfo.versionName
        initClickEvent()
    }

    private fun initClickEvent(){
        rl_1.setOnClickListener {
            val intent = Intent(this@AboutUsActivity, AgreementActivity::class.java)
            intent.putExtra("type", 0)
            startActivity(intent)
        }
        rl_2.setOnClickListener {
            val intent = Intent(this@AboutUsActivity, AgreementActivity::class.java)
            intent.putExtra("type", 1)
            startActivity(intent)
        }
    }
}
