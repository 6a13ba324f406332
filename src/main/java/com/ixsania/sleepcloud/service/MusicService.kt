/*
 * Runs one MediaPlayer inside a started service and drives it with string commands carried in
 * Intent extras. onCreate builds the player and its listeners, and onStartCommand maps each
 * command to play, pause, resume or a progress report. onDestroy then releases the player. A URL
 * is prepared asynchronously and started by the prepared listener. Position and duration are
 * posted as MusicEvent objects on the default EventBus, both on buffering updates and on request.
 */
package com.ixsania.sleepcloud.service

import android.app.Service
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.IBinder
import android.util.Log

import com.ixsania.sleepcloud.events.MusicEvent

import java.io.IOException

import org.greenrobot.eventbus.EventBus

class MusicService : Service() {

    /**
     * MUSIC_SERVICE_COMMAND, MUSIC_SERVICE_URL and MUSIC_SERVICE_LOCATION are Intent extra keys;
     * the other constants are the values accepted under the command key.
     */
    companion object {
        const val MUSIC_SERVICE_COMMAND ="music_service_command"
        const val MUSIC_SERVICE_START ="music_service_start"
        const val MUSIC_SERVICE_PROGRESS ="music_service_progress"
        const val MUSIC_SERVICE_NEXT ="music_service_next"
        const val MUSIC_SERVICE_PREV ="music_service_prev"
        const val MUSIC_SERVICE_PLAY ="music_service_play"
        const val MUSIC_SERVICE_PAUSE ="music_service_pause"
        const val MUSIC_SERVICE_URL="music_service_url"
        const val MUSIC_SERVICE_LOCATION="music_service_location"

    }

    /**
     * Created in onCreate and set to null by stop or onDestroy; the command handlers use !!, so
     * any command after release throws.
     */
    private var mediaPlayer: MediaPlayer? = null

    /**
     * Location of the last play request; -1 means none yet, and it is also what a missing location
     * extra reads as.
     */
    private var location = -1
    /**
     * Last read playback position in milliseconds, updated by the buffering listener and by
     * reportProgress.
     */
    var currentProgress = 0

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d("service", "onStartCommand")
        // A null intent or an unknown command matches no branch and does nothing.
        when (intent?.getStringExtra(MUSIC_SERVICE_COMMAND)) {
            MUSIC_SERVICE_START -> {
                Log.d("service", "start")
                play()
            }
            MUSIC_SERVICE_PROGRESS -> {
                Log.d("service", "getCurrentProgress")
                reportProgress()
            }
            // Previous and next are only logged; they do not change the track.
            MUSIC_SERVICE_PREV -> Log.d("service", "上一首")
            MUSIC_SERVICE_NEXT -> Log.d("service", "下一首")
            MUSIC_SERVICE_PLAY -> {
                val url = intent.getStringExtra(MUSIC_SERVICE_URL)
                Log.d("service", "play，url=$url")
                // Reset returns the player to idle so a new source can be set. Example: while
                // location 3 is playing, another request for 3 skips the reset, while a request
                // for 5, or for 3 while paused, resets first.
                if (location == intent.getIntExtra(MUSIC_SERVICE_LOCATION, -1)) {
                    if (!mediaPlayer!!.isPlaying){
                        mediaPlayer!!.reset()
                    }
                } else {
                    mediaPlayer!!.reset()
                }
                // url!! throws if the play command carries no URL extra.
                playUrl(url!!)
                // The location is recorded after playUrl, even when setting the source failed.
                location = intent.getIntExtra(MUSIC_SERVICE_LOCATION, -1)
            }
            MUSIC_SERVICE_PAUSE -> {
                Log.d("service", "pause")
                pause()
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }


    /**
     * If building the player throws, the exception is only printed and mediaPlayer may stay null,
     * so later commands fail on !!.
     */
    private fun initPlayer() {
        try {
            Log.d("service", "initPlayer")
            mediaPlayer = MediaPlayer()
            mediaPlayer!!.also {
                val attributes = AudioAttributes
                    .Builder()
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                    .build()
                it.setAudioAttributes(attributes)
                //设置是否单曲循环的
                it.isLooping = true

                //监听音频播放进度的方法
                it.setOnBufferingUpdateListener { _, percent ->
                    currentProgress = mediaPlayer!!.currentPosition
                    Log.d(
                        "service",
                        "播放进度：$currentProgress" + ",缓冲进度：" + percent + ",总时长：" + mediaPlayer!!.duration
                    )
                    // The buffered percent is only logged; the event carries just the duration and
                    // the current position, as in reportProgress.
                    EventBus.getDefault().post(
                        MusicEvent(
                            true,
                            false,
                            false,
                            false,
                            mediaPlayer!!.duration, currentProgress
                        )
                    )
                }
                // Playback begins here once prepareAsync in playUrl finishes; inside this lambda,
                // it is the prepared MediaPlayer.
                mediaPlayer!!.setOnPreparedListener {
                    it.start()
                    Log.d("service", "setOnPreparedListener")
                }

            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Resumes without loading anything, so it relies on a source already prepared by an earlier
     * play command.
     */
    private fun play() {
        mediaPlayer!!.start()
    }

    private fun reportProgress() {
        currentProgress = mediaPlayer!!.currentPosition
        EventBus.getDefault().post(
            MusicEvent(
                true,
                false,
                false,
                false,
                mediaPlayer!!.duration, currentProgress
            )
        )
        Log.i("service", "当前播放进度：$currentProgress")
    }

    private fun playUrl(url: String) {
        try {
            mediaPlayer!!.isLooping = true //变量控制音频循环播放
            mediaPlayer!!.setDataSource(url)
            // prepareAsync returns at once, and the prepared listener starts the player. Any of
            // the four caught exceptions is printed and leaves the player unprepared.
            mediaPlayer!!.prepareAsync()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: SecurityException) {
            e.printStackTrace()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    private fun pause() {
        mediaPlayer!!.pause()
    }

    /**
     * Releases the player as onDestroy does; afterwards every command using mediaPlayer!! throws
     * until the service is created again.
     */
    fun stop() {
        mediaPlayer?.let {
            it.stop()
            it.release()
            mediaPlayer = null
        }
    }


    override fun onCreate() {
        super.onCreate()
        Log.d("service", "onCreate")
        initPlayer()
    }

    /**
     * Returning null makes the service start-only, so clients cannot bind to it.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("service", "onDestroy")
        mediaPlayer?.let {
            it.stop()
            it.release()
            mediaPlayer = null
        }
    }

}
