/*
 * Binds one evaluation question per row: a title and five choices, rb1 to rb5. Each choice is
 * registered for child clicks, so a tap on any of them reaches the adapter's child-click listener
 * with that view's id.
 */
package com.ixsania.sleepcloud.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixsania.sleepcloud.bean.EvaluateDataBean

import java.util.ArrayList

import zzw.library.R

/**
 * 评估 数据
 *
 * */
class EvaluateDataAdapter(layout: Int, data: ArrayList<EvaluateDataBean>) : BaseQuickAdapter<EvaluateDataBean, BaseViewHolder>(layout, data) {

    override fun convert(helper: BaseViewHolder?, bean: EvaluateDataBean?) {

        // tv_title resolves through the imported zzw.library.R, while the choice ids are written
        // out in full with the app's own R.
        helper!!.setText(R.id.tv_title,bean!!.title)
        helper.setText(com.ixsania.sleepcloud.R.id.rb1,bean.item1)
        helper.setText(com.ixsania.sleepcloud.R.id.rb2,bean.item2)
        helper.setText(com.ixsania.sleepcloud.R.id.rb3,bean.item3)
        helper.setText(com.ixsania.sleepcloud.R.id.rb4,bean.item4)
        helper.setText(com.ixsania.sleepcloud.R.id.rb5,bean.item5)

        helper.addOnClickListener(com.ixsania.sleepcloud.R.id.rb1,com.ixsania.sleepcloud.R.id.rb2,com.ixsania.sleepcloud.R.id.rb3,
                com.ixsania.sleepcloud.R.id.rb4,com.ixsania.sleepcloud.R.id.rb5)
    }
}
