/*
 * Fills a user row with an avatar and nickname, and registers the add-family button as a child
 * click target for the adapter's child click listener.
 */
package com.ixsania.sleepcloud.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixsania.sleepcloud.R

import zzw.library.bean.UserInfoBean
import zzw.library.http.api.Api

class UserAdapter(data: ArrayList<UserInfoBean>) : BaseQuickAdapter<UserInfoBean, BaseViewHolder>(R.layout.item_user, data) {

    override fun convert(helper: BaseViewHolder?, item: UserInfoBean?) {
        val imageView = helper!!.getView<ImageView>(R.id.iv_head)
        // The avatar path is appended to Api.IMGURL, and a failed load falls back to the default
        // head image.
        Glide.with(mContext)
            .load(Api.IMGURL + item!!.avatar)
            .error(R.mipmap.img_head_1)
            .into(imageView)

        helper.setText(R.id.tv_nickName, item.nickName.toString())
        helper.addOnClickListener(R.id.tv_add_family)
    }
}
