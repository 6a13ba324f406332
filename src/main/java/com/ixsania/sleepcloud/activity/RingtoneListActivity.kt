/*
 * Lists the device's ringtones from a RingtoneManager cursor. Tapping a row highlights it and
 * plays that tone once. The back arrow, the back key and onBackPressed all return the chosen title
 * and position to the caller under the caller-supplied resultCode. Each of these exits goes
 * through finish, which stops any tone still playing.
 */
package com.ixsania.sleepcloud.activity

import android.content.Intent
import android.media.Ringtone
import android.media.RingtoneManager
import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixsania.sleepcloud.R
import com.ixsania.sleepcloud.adapter.RingtoneAdapter
import com.ixsania.sleepcloud.presenter.AlarmClockPresenter
import java.util.ArrayList
import kotlinx.android.synthetic.main.activity_ringtone_list.*
import zzw.library.base.BaseMvpActivity
import zzw.library.util.StatusBarUtil

class RingtoneListActivity : BaseMvpActivity<AlarmClockPresenter>() {

    /**
     * The adapter keeps this same list instance, so rows added in initData appear after
     * notifyDataSetChanged.
     */
    var listRingTone: ArrayList<Ringtone> = ArrayList()
    private var mAdapter = RingtoneAdapter(R.layout.item_ringtone, listRingTone)
    private var ringtone: Ringtone? = null
    /**
     * Returned as-is if the user leaves without tapping any tone.
     */
    private var ringtoneName = "未知"
    private var playPosition = 0
    private var requestCode = 1000
    /**
     * Both codes come from the launching intent, defaulting to 1000 and 1; resultCode is the one
     * handed back to the caller.
     */
    private var resultCode = 1

    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setTranslucentStatus(this);
        StatusBarUtil.setStatusBarDarkTheme(this, false);
        requestCode = intent.getIntExtra("requestCode", 1000)
        resultCode = intent.getIntExtra("resultCode", 1)
        tv_title.text = "铃声列表"
        iv_menu.visibility = View.GONE
        iv_back.setOnClickListener {
            val data = Intent()
            data.putExtra("ringtoneName", ringtoneName)
            data.putExtra("position", playPosition)
            setResult(resultCode, data)
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_ringtone_list
    }

    override fun initData() {
        rv_data_list.adapter = mAdapter
        rv_data_list.layoutManager = LinearLayoutManager(this@RingtoneListActivity)
        mAdapter.setOnItemClickListener { _, _, position ->
            mAdapter.selectPosition = position
            mAdapter.notifyDataSetChanged()
            // The tone still playing from an earlier tap is stopped before the field moves on.
            if (ringtone?.isPlaying == true) {
                ringtone!!.stop()
            }
            // From here the field points at the newly tapped tone, so the stop check below applies
            // to that tone, not the previous one.
            ringtone = listRingTone[position]
            ringtoneName = ringtone!!.getTitle(this)
            if (ringtone!!.isPlaying) {
                ringtone!!.stop()
            }
            ringtone!!.isLooping = false
            if (!ringtone!!.isPlaying) {
                ringtone!!.play()
                // The position is recorded only when playback actually starts.
                playPosition = position
            }
        }

        var ringtoneManager = RingtoneManager(this)
        var cursor = ringtoneManager.cursor
        var size = cursor.count
        // Builds one Ringtone per cursor row, using the row index i.
        for (i in 0 until size) {
            listRingTone.add(ringtoneManager.getRingtone(i))
        }
        mAdapter.notifyDataSetChanged()
        // Preselects the first tone so finish() has one to check, or none with an empty cursor.
        ringtone = listRingTone.getOrNull(0)
    }

    /**
     * Stops the current tone so it does not keep sounding after the screen closes.
     */
    override fun finish() {
        if (ringtone?.isPlaying == true) {
            ringtone!!.stop();
        }
        super.finish()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        val data = Intent()
        data.putExtra("ringtoneName", ringtoneName)
        data.putExtra("position", playPosition)
        setResult(resultCode, data)
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Handling the back key here returns true, so the default back handling does not also run;
        // the result carries the last tapped title and position.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val data = Intent()
            data.putExtra("ringtoneName", ringtoneName)
            data.putExtra("position", playPosition)
            setResult(resultCode, data)
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

}
