/*
 * Lists the user's friends with avatar, nickname and a follow label whose text and style come from
 * the eachAttention flag.
 */
package com.ixsania.sleepcloud.adapter

import android.graphics.Color

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixsania.sleepcloud.R

import zzw.library.bean.UserFriendListBean
import zzw.library.http.api.Api

class FriendsAdapter(data: List<UserFriendListBean.UserFriend>)
    : BaseQuickAdapter<UserFriendListBean.UserFriend,BaseViewHolder>(R.layout.item_friend,data) {
    override fun convert(helper: BaseViewHolder?, item: UserFriendListBean.UserFriend?) {
        // The view type for getView is inferred from Glide's into call, so iv_avatar has to be an
        // ImageView; a failed load shows img_head_1.
        Glide.with(mContext)
                .load(Api.IMGURL+item!!.avatar)
                .error(R.mipmap.img_head_1)
                .into(helper!!.getView(R.id.iv_avatar))

        helper.setText(R.id.tv_nickName,item.nickName)

        // An eachAttention of "1" shows "已关注" outlined, and "0" shows "关注" filled. Other values,
        // null included, set neither style.
        if (item.eachAttention=="1") {
            helper.setBackgroundRes(R.id.tv_follow,R.drawable.shape_border_7d8f98_5)
            helper.setText(R.id.tv_follow,"已关注")
            helper.setTextColor(R.id.tv_follow, Color.parseColor("#7d8f98"))
        } else if (item.eachAttention=="0"){
            helper.setBackgroundRes(R.id.tv_follow,R.drawable.shape_frame_ff565e_5)
            helper.setText(R.id.tv_follow,"关注")
            helper.setTextColor(R.id.tv_follow, Color.parseColor("#ffffff"))
        }
    }


}
