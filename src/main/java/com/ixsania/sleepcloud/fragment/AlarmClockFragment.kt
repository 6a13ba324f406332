/*
 * Shows the alarm tab, where three image buttons open the alarm settings, challenge clock and
 * sleep music screens. A text label shows the alarm stored under the "AlarmClock" preference, and
 * a "no clock" label takes its place when that value is absent. initView only sets up the status
 * bar. initData wires the buttons, and onResume refreshes the labels.
 */
package com.ixsania.sleepcloud.fragment

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixsania.sleepcloud.R
import com.ixsania.sleepcloud.activity.AlarmClockSettingActivity
import com.ixsania.sleepcloud.activity.ChallengeClockActivity
import com.ixsania.sleepcloud.activity.SleepMusicActivity
import com.ixsania.sleepcloud.presenter.AlarmClockPresenter
import zzw.library.base.BaseMvpFragment
import zzw.library.util.PreferenceUtils
import zzw.library.util.StatusBarUtil

class AlarmClockFragment : BaseMvpFragment<AlarmClockPresenter>() {

    override fun getLayoutId() = R.layout.fragment_alarm_clock

    /**
     * Lets the layout draw under a translucent status bar and asks for light status bar icons,
     * which suits the screen's dark background.
     */
    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(activity, false)
        StatusBarUtil.setTranslucentStatus(activity)
        StatusBarUtil.setStatusBarDarkTheme(activity, false)
    }

    override fun initData() {
        requireView().findViewById<ImageView>(R.id.iv_clock).setOnClickListener {
            val intent = Intent(activity, AlarmClockSettingActivity::class.java)
            startActivity(intent)
        }

        this.requireView().findViewById<ImageView>(R.id.iv_challenge).setOnClickListener {
            val intent = Intent(activity, ChallengeClockActivity::class.java)
            startActivity(intent)
        }

        this.requireView().findViewById<ImageView>(R.id.iv_music).setOnClickListener {
            val intent = Intent(activity, SleepMusicActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * The preference is re-read on every resume, so the labels are current whenever the fragment
     * returns to the foreground, for example after one of the launched activities finishes.
     */
    override fun onResume() {
        super.onResume()
        // TextUtils.isEmpty is true for both null and "", so a missing key and a stored empty
        // string both show the no-clock label.
        if (!TextUtils.isEmpty(PreferenceUtils.getString("AlarmClock"))){
            this.requireView().findViewById<TextView>(R.id.tv_noClock).visibility = View.GONE
            this.requireView().findViewById<TextView>(R.id.tv_alarmTime).visibility = View.VISIBLE
            this.requireView().findViewById<TextView>(R.id.tv_alarmTime).text = PreferenceUtils.getString("AlarmClock")
        }else{
            this.requireView().findViewById<TextView>(R.id.tv_noClock).visibility = View.VISIBLE
            this.requireView().findViewById<TextView>(R.id.tv_alarmTime).visibility = View.GONE
        }
    }

}
