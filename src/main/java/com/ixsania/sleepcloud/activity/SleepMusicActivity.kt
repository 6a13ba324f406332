/*
 * Shows a list of sleep tracks for one of four categories and hands playback to MusicService.
 * initView wires the category tabs, asks the presenter for category "2" through getData and starts
 * the service. initData attaches the adapter and its row-tap handler. The presenter answers
 * through setMusicList, which refills musicListData, the list the adapter was built with. A row
 * tap sends that row's musicUrl and index to the service, then opens MusicPlayerActivity.
 */
package com.ixsania.sleepcloud.activity

import android.content.Intent
import android.graphics.Color
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.ixsania.sleepcloud.R
import com.ixsania.sleepcloud.adapter.MusicListAdapter
import com.ixsania.sleepcloud.contract.SleepMusicContract
import com.ixsania.sleepcloud.presenter.SleepMusicPresenter
import com.ixsania.sleepcloud.service.MusicService

import kotlinx.android.synthetic.main.activity_sleep_music.*

import zzw.library.base.BaseMvpActivity
import zzw.library.bean.MusicBean
import zzw.library.util.StatusBarUtil

class SleepMusicActivity : BaseMvpActivity<SleepMusicPresenter>(), SleepMusicContract.SleepMusicView {

    /**
     * Flips on every row tap, whichever row was tapped. The adapter gets the new value with the
     * tapped position to draw the row's state.
     */
    private var isPlaying: Boolean = false
    private var musicListData = ArrayList<MusicBean.DataBean>()
    private var mAdapter = MusicListAdapter(R.layout.item_music, musicListData)
    private val path = "http://music.163.com/song/media/outer/url?id=28830410.mp3"
    /**
     * Category code sent to the presenter. It starts at "2" to match tv_1, which is the tab shown
     * first.
     */
    private var type = "2"

    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)
        tv_title.text = "高效助眠"
        iv_menu.visibility = View.GONE
        iv_back.setOnClickListener {
            finish()
        }

        initClick()
        getData()

        // Starts the service with no command extras, so it is already running before a row tap
        // sends a play command.
        startService(Intent(this, MusicService::class.java))
    }

    override fun initData() {

        rv_data_list.adapter = mAdapter
        rv_data_list.layoutManager = LinearLayoutManager(this)

        mAdapter.setOnItemClickListener { _, _, position ->

            if (!isPlaying) {
                mAdapter.position = position
                mAdapter.isPlay = true
                isPlaying = true
            } else {
                mAdapter.position = position
                mAdapter.isPlay = false
                isPlaying = false
            }

            mAdapter.notifyDataSetChanged()

            // The same "music_service_play" command is sent whether the flag above went to true or
            // false. Only the url and index change with the row.
            val intent = Intent(this, MusicService::class.java)
            // 通过startService的方法来启动服务
            intent.putExtra("music_service_command", "music_service_play")

            intent.putExtra("music_service_url", musicListData[position].musicUrl)
            intent.putExtra("music_service_location", position)
            startService(intent)

            // The player screen gets the row index and the current category code, the same values
            // the list was loaded with.
            val playerIntent = Intent(this, MusicPlayerActivity::class.java)
            playerIntent.putExtra("location", position)
            playerIntent.putExtra("type", type)
            startActivity(playerIntent)
        }
    }

    private fun getData() {
        // Empties the list and its rows before the request. setMusicList refills it when the
        // presenter answers.
        musicListData.clear()
        mAdapter.notifyDataSetChanged()
        // type is read when this call runs, so each tab handler sets it before calling getData.
        presenter.getMusicList(type)
    }

    /**
     * Each tab marks itself with the green frame and white text and resets the other three to
     * transparent with #657994 text. It then sets type and reloads. The codes do not follow the
     * tab order: tv_1 sets "2", tv_2 "3", tv_3 "1" and tv_4 "4".
     */
    private fun initClick() {
        tv_1.setOnClickListener {
            tv_1.setBackgroundResource(R.drawable.shape_frame_2ecc69_18)
            tv_1.setTextColor(Color.parseColor("#ffffff"))
            tv_2.setBackgroundColor(Color.TRANSPARENT)
            tv_2.setTextColor(Color.parseColor("#657994"))
            tv_3.setBackgroundColor(Color.TRANSPARENT)
            tv_3.setTextColor(Color.parseColor("#657994"))
            tv_4.setBackgroundColor(Color.TRANSPARENT)
            tv_4.setTextColor(Color.parseColor("#657994"))

            type = "2"
            getData()
        }
        tv_2.setOnClickListener {
            tv_2.setBackgroundResource(R.drawable.shape_frame_2ecc69_18)
            tv_2.setTextColor(Color.parseColor("#ffffff"))
            tv_1.setBackgroundColor(Color.TRANSPARENT)
            tv_1.setTextColor(Color.parseColor("#657994"))
            tv_3.setBackgroundColor(Color.TRANSPARENT)
            tv_3.setTextColor(Color.parseColor("#657994"))
            tv_4.setBackgroundColor(Color.TRANSPARENT)
            tv_4.setTextColor(Color.parseColor("#657994"))

            type = "3"
            getData()
        }
        tv_3.setOnClickListener {
            tv_3.setBackgroundResource(R.drawable.shape_frame_2ecc69_18)
            tv_3.setTextColor(Color.parseColor("#ffffff"))
            tv_1.setBackgroundColor(Color.TRANSPARENT)
            tv_1.setTextColor(Color.parseColor("#657994"))
            tv_2.setBackgroundColor(Color.TRANSPARENT)
            tv_2.setTextColor(Color.parseColor("#657994"))
            tv_4.setBackgroundColor(Color.TRANSPARENT)
            tv_4.setTextColor(Color.parseColor("#657994"))

            type = "1"
            getData()
        }
        tv_4.setOnClickListener {
            tv_4.setBackgroundResource(R.drawable.shape_frame_2ecc69_18)
            tv_4.setTextColor(Color.parseColor("#ffffff"))
            tv_1.setBackgroundColor(Color.TRANSPARENT)
            tv_1.setTextColor(Color.parseColor("#657994"))
            tv_2.setBackgroundColor(Color.TRANSPARENT)
            tv_2.setTextColor(Color.parseColor("#657994"))
            tv_3.setBackgroundColor(Color.TRANSPARENT)
            tv_3.setTextColor(Color.parseColor("#657994"))

            type = "4"
            getData()
        }
    }

    /**
     * Replaces the whole list with the response. The presenter drops a late reply from an earlier
     * category.
     */
    override fun setMusicList(data: MusicBean) {
        musicListData.clear()
        musicListData.addAll(data.postBeanList)
        // Redraws every row from the new contents. Row positions passed to the service and the
        // player afterwards index into this list.
        mAdapter.notifyDataSetChanged()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_sleep_music
    }
}
