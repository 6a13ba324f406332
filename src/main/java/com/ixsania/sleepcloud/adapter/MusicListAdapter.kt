/*
 * Fills each music row with its name and length, and marks at most one row as playing, chosen by
 * the position and isPlay fields.
 */
package com.ixsania.sleepcloud.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixsania.sleepcloud.R

import zzw.library.bean.MusicBean

class MusicListAdapter : BaseQuickAdapter<MusicBean.DataBean, BaseViewHolder> {

    /**
     * -1 matches no row, so nothing is marked until a caller sets an index.
     */
    var position: Int = -1
    var isPlay = false

    constructor(layout: Int, data: ArrayList<MusicBean.DataBean>) : super(layout, data)

    override fun convert(helper: BaseViewHolder?, item: MusicBean.DataBean?) {
        helper!!.setText(R.id.tv_name, item!!.musicName)
        helper.setText(R.id.tv_duration, item.musicLength)

        // Both must hold; with isPlay false every row shows the stopped icon and hides the playing
        // indicator.
        if (helper.position == position && isPlay){
            helper.setBackgroundRes(R.id.iv_play, R.mipmap.img_play)
            helper.setVisible(R.id.iv_playing, true)
        }else{
            helper.setBackgroundRes(R.id.iv_play, R.mipmap.img_stop)
            helper.setVisible(R.id.iv_playing, false)
        }
    }
}
