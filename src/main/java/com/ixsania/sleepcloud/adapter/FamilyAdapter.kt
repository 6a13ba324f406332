/*
 * Binds each family request row from a UseFamilyBean. Glide loads the avatar, and the status
 * string decides which of the agree, refuse, data and bind-data views show. Status "2" is an
 * accepted request; status "1" splits on whether the request's userId is the signed-in user's.
 */
package com.ixsania.sleepcloud.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixsania.sleepcloud.R

import java.util.ArrayList

import zzw.library.bean.UseFamilyBean
import zzw.library.http.api.Api
import zzw.library.util.PreferenceUtils

/**
 * 家庭申请
 *
 * */
class FamilyAdapter(layout: Int, data: ArrayList<UseFamilyBean>) : BaseQuickAdapter<UseFamilyBean, BaseViewHolder>(layout, data) {

    override fun convert(helper: BaseViewHolder?, item: UseFamilyBean?) {
        Glide.with(mContext)
                .load(Api.IMGURL+item!!.avatar)
                .error(R.mipmap.img_head_1)
                .into(helper!!.getView<ImageView>(R.id.iv_avatar))

        helper.setText(R.id.tv_nickName, item.nickName)

        val agree = helper.getView<TextView>(R.id.tv_agree)
        val reuse = helper.getView<TextView>(R.id.tv_reuse)
        val tvBindData = helper.getView<TextView>(R.id.tv_bindData)

        val ivData = helper.getView<ImageView>(R.id.iv_data)

        // Accepted: the agree view is restyled as an outlined "已同意" label, and the data icon takes
        // the place of the refuse button.
        if (item.status == "2"){
            agree.setBackgroundResource(R.drawable.shape_border_7d8f98_5)
            agree.text = "已同意"
            agree.setTextColor(Color.parseColor("#7d8f98"))
            ivData.visibility = View.VISIBLE
            reuse.visibility = View.GONE
            // A recycled row may come from a pending request of mine, which hid the label.
            agree.visibility = View.VISIBLE
            tvBindData.visibility = View.GONE
        }else if (item.status == "1"){
            ivData.visibility = View.GONE
            // If the request is pending from another user, or has no userId, the agree and refuse
            // buttons show. When userId equals the stored "userId", the request is one's own, so
            // only the bind-data label shows.
            if (item.userId==null|| item.userId!= PreferenceUtils.getLong("userId")){
                tvBindData.visibility = View.GONE
                agree.visibility = View.VISIBLE
                reuse.visibility = View.VISIBLE
                agree.text = "同意"
                agree.setBackgroundResource(R.drawable.shape_frame_ff565e_5)
                agree.setTextColor(Color.parseColor("#ffffff"))
            }else{
                reuse.visibility = View.GONE
                agree.visibility = View.GONE
                tvBindData.visibility = View.VISIBLE
            }




        }
        // The family screen uses these ids to tell agree, data and refuse taps apart.
        helper.addOnClickListener(
                R.id.tv_agree,
                R.id.iv_data,
                R.id.tv_reuse)
    }
}
