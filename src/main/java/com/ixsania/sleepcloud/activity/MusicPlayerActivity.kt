/*
 * Plays a music list through MusicService and shows its progress. Each control sends an Intent
 * command to the service, and the service reports position and duration back as a MusicEvent on
 * EventBus. Between those reports a background ticker adds one second to curProgress and posts to
 * the main-thread handler, which redraws the time text and seek bar. The list comes from the
 * presenter into setMusicList, and location indexes it for previous, next and the title. onDestroy
 * ends the ticker, the animation, the queued messages and the EventBus registration.
 */
package com.ixsania.sleepcloud.activity

import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.animation.LinearInterpolator

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixsania.sleepcloud.R
import com.ixsania.sleepcloud.contract.SleepMusicContract
import com.ixsania.sleepcloud.events.MusicEvent
import com.ixsania.sleepcloud.presenter.SleepMusicPresenter
import com.ixsania.sleepcloud.service.MusicService

import jp.wasabeef.glide.transformations.BlurTransformation

import kotlinx.android.synthetic.main.activity_music_player.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import zzw.library.base.BaseMvpActivity
import zzw.library.bean.MusicBean
import zzw.library.util.StatusBarUtil

class MusicPlayerActivity: BaseMvpActivity<SleepMusicPresenter>(), SleepMusicContract.SleepMusicView {
    /**
     * Index into musicListData, read from the intent extra; -1 until one is given.
     */
    private var location = -1
    private var type = "2"
    private var musicListData: ArrayList<MusicBean.DataBean> = ArrayList()
    @Volatile
    private var curProgress = 0
    /**
     * Track length in whole seconds and also the seek bar maximum; 0 when the reported duration is
     * not positive.
     */
    private var mMax = 0
    /**
     * True while paused, which makes the ticker skip its increment but keep sleeping.
     */
    @Volatile
    private var stop = false
    /**
     * 1 while playing and 0 while paused; it decides whether the play button sends pause or start.
     */
    private var flag = 1
    private var animator: ObjectAnimator? = null

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun musicEvent(event: MusicEvent) {
        Log.i("MusicPlayerActivity", event.duration.toString() + "")
        // Event values are milliseconds and are cut to whole seconds: a duration of 215500 gives
        // mMax 215, shown as 03:35.
        curProgress = event.currentProgress / 1000
        mMax = if (event.duration > 0) event.duration / 1000 else 0
        seekBar.max = mMax
        tv_max.text = String.format("%02d", mMax / 60) + ":" + String.format(
            "%02d",
            mMax % 60
        )
    }
    override fun getLayoutId(): Int {
        // Registration happens when the layout is requested, guarded so a repeat call does not
        // register twice; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        return R.layout.activity_music_player
    }

    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)

        location = intent.getIntExtra("location", -1)
        //启动service进行音频播放和获取音频播放进度
        val i = Intent(this, MusicService::class.java)
        // The progress command asks the service to begin reporting, which is what feeds
        // musicEvent.
        i.putExtra("music_service_command", "music_service_progress")
        startService(i)

        iv_back.setOnClickListener {
            finish()
        }
        //播放上一首歌
        iv_prev.setOnClickListener {
            Log.v("MusicPlayerActivity", location.toString() + "")
            // Nothing to step through until the list has loaded.
            if (musicListData.isEmpty()) return@setOnClickListener
            // Progress restarts at zero for the new track until the service reports its real
            // position.
            curProgress = 0
            seekBar.progress=0
            // Wraps from the first track to the last: with five tracks, location 0 becomes 4.
            if (location == 0) {
                location = musicListData.size-1
            } else {
                location -= 1
            }
            tv_musicName.text=musicListData[location].musicName
            val intent = Intent(this, MusicService::class.java)
            intent.putExtra("music_service_command", "music_service_play")
            intent.putExtra("music_service_url", musicListData[location].musicUrl)
            intent.putExtra("music_service_location",location)
            startService(intent)
        }
        iv_play.setOnClickListener {
            // Pausing and resuming keep the service command, the cover rotation and the ticker's
            // stop flag in step.
            if (flag == 1) {
                val intent = Intent(this, MusicService::class.java)
                intent.putExtra("music_service_command", "music_service_pause")
                startService(intent)
                flag = 0
                animator?.pause()
                stop = true
            } else {
                val intent = Intent(this, MusicService::class.java)
                intent.putExtra("music_service_command", "music_service_start")
                startService(intent)
                flag = 1
                animator?.resume()
                stop = false
            }
        }
        //播放下一首歌
        iv_next.setOnClickListener {
            Log.v("MusicPlayerActivity", location.toString() + "")
            if (musicListData.isEmpty()) return@setOnClickListener
            curProgress = 0
            seekBar.progress=0
            // Wraps from the last track back to index 0: with five tracks, location 4 becomes 0.
            if (location == musicListData.size-1) {
                location = 0
            } else {
                location += 1
            }
            tv_musicName.text=musicListData[location].musicName
            val intent = Intent(this, MusicService::class.java)
            intent.putExtra("music_service_command", "music_service_play")
            intent.putExtra("music_service_url", musicListData[location].musicUrl)
            intent.putExtra("music_service_location",location)
            startService(intent)
        }
    }

    private fun getData(){
        // Clears first so the list holds only what the next presenter result brings.
        musicListData.clear()
        presenter.getMusicList(type)
    }
    override fun initData() {
        Glide.with(this).load(R.mipmap.img_music1).apply(
            RequestOptions.bitmapTransform(
                BlurTransformation(100)
            )
        ).into(iv_bg)
        Glide.with(this).load(R.mipmap.img_music1).into(iv_music)
        //创建引用
        animator = ObjectAnimator.ofFloat(
            iv_music, View.ROTATION, 0f, 360f
        )
        animator?.apply {
            //匀速
            interpolator = LinearInterpolator()
            // 重复次数
            repeatCount = 100
            // 设置过渡的时间长度
            duration = 10000
            // 开始
            start()
        }
        // type is passed to getMusicList and replaces the field's default "2".
        type = intent.getStringExtra("type")
        // The ticker starts before the list request, so progress counts while the list loads.
        updateView()
        getData()
    }

    /**
     * Created while the activity is constructed, so it runs on the main thread; message 0 is the
     * ticker's cue to redraw from curProgress.
     */
    private val handler:Handler = Handler(Handler.Callback {
        when (it.what) {
            0 -> {
                setPlayInfo(curProgress)
            }
            else -> {
            }
        }
        true
    })

    private var thread: Thread? = null

    /**
     * Draws a second count as mm:ss and on the seek bar: 125 becomes 02:05.
     */
    private fun setPlayInfo(current:Int) {
        // Reaching the track length resets curProgress, so the next tick counts from 1 again while
        // this pass still shows the full length.
        if (current == mMax) {
            curProgress=0
        }
        tv_curProgress.text = String.format("%02d", current / 60) + ":" + String.format("%02d", current % 60)
        seekBar.apply {
            progress=current
        }

    }

    private fun updateView() {
        thread = Thread(Runnable {
            // Adds one second and posts message 0 each pass while not stopped, and sleeps a second
            // each pass, paused or not; the interrupt check is the only exit, and an interrupt
            // during the sleep is kept for it.
            while (true) {
                if (Thread.currentThread().isInterrupted) {
                    break
                }
                if (!stop) {
                    curProgress += 1
                    handler.sendEmptyMessage(0)
                }
                try {
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                    Thread.currentThread().interrupt()
                }
            }
        })
        thread?.start()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Ends the ticker and the cover rotation, and drops queued tick messages so none reach
        // the views after destroy.
        thread?.interrupt()
        animator?.cancel()
        handler.removeCallbacksAndMessages(null)
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }


    override fun setMusicList(data: MusicBean) {
        // Replaces the whole list with the presenter's result and shows the name at the current
        // location.
        musicListData.clear()
        musicListData.addAll(data.postBeanList)
        tv_musicName.text=musicListData[location].musicName
    }

}
