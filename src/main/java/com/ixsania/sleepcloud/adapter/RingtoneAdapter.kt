/*
 * Lists ringtones by their title and shows the check icon only on the row whose adapter position
 * equals selectPosition.
 */
package com.ixsania.sleepcloud.adapter

import android.media.Ringtone

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixsania.sleepcloud.R

class RingtoneAdapter : BaseQuickAdapter<Ringtone, BaseViewHolder> {

    /**
     * Starts at 0, so the first ringtone appears selected until a caller changes it.
     */
    var selectPosition: Int = 0

    constructor(layout: Int, data: ArrayList<Ringtone>) : super(layout, data)

    override fun convert(helper: BaseViewHolder?, item: Ringtone?) {
        helper!!.setText(R.id.tv_ringtoneName,item!!.getTitle(this.mContext))
        if (helper.adapterPosition == selectPosition)
            helper.setVisible(R.id.iv_select, true)
        else
            helper.setVisible(R.id.iv_select, false)
    }
}
