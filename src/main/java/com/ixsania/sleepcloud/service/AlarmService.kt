/*
 * Keeps one pending Runnable on the main-thread handler, set for the next occurrence of the stored
 * time. Each run opens the alarm screen if a time is still stored and then schedules the following
 * day. An empty setting stops the service.
 */
package com.ixsania.sleepcloud.service

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.text.TextUtils
import com.ixsania.sleepcloud.activity.AlarmTipActivity
import java.util.Calendar
import zzw.library.util.PreferenceUtils

/**
 * Waits for the wake time saved under "AlarmClock" ("HH:mm") and opens AlarmTipActivity then,
 * once a day while the alarm stays set.
 */
class AlarmService : Service() {

    private val handler = Handler(Looper.getMainLooper())

    private val ring = Runnable {
        if (!TextUtils.isEmpty(PreferenceUtils.getString("AlarmClock"))) {
            startActivity(Intent(this, AlarmTipActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
        schedule()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        schedule()
        // START_STICKY has the system restart the service after it is killed, and the new
        // onStartCommand schedules again.
        return START_STICKY
    }

    private fun schedule() {
        handler.removeCallbacks(ring)
        val time = PreferenceUtils.getString("AlarmClock")
        if (TextUtils.isEmpty(time)) {
            stopSelf()
            return
        }
        val at = Calendar.getInstance()
        at.set(Calendar.HOUR_OF_DAY, time.substringBefore(":").toInt())
        at.set(Calendar.MINUTE, time.substringAfter(":").toInt())
        at.set(Calendar.SECOND, 0)
        at.set(Calendar.MILLISECOND, 0)
        // A time not strictly after now moves to tomorrow: at 22:30, "07:15" is set for 07:15 the
        // next day, and a ring running at its own minute schedules the next day rather than the
        // same instant.
        if (!at.after(Calendar.getInstance())) {
            at.add(Calendar.DATE, 1)
        }
        handler.postDelayed(ring, at.timeInMillis - System.currentTimeMillis())
    }

    override fun onDestroy() {
        handler.removeCallbacks(ring)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
