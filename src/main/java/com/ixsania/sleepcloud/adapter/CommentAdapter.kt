/*
 * Fills each comment row from a PostCommentList.PostComment: Glide loads the avatar from
 * Api.IMGURL joined with the item's avatar path, and the name, time, praise count and text come
 * straight from the item.
 */
package com.ixsania.sleepcloud.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixsania.sleepcloud.R

import java.util.ArrayList

import zzw.library.bean.PostCommentList
import zzw.library.http.api.Api

/**
 * 评论
 *
 * */
class CommentAdapter(layout: Int, data: ArrayList<PostCommentList.PostComment>) : BaseQuickAdapter<PostCommentList.PostComment, BaseViewHolder>(layout, data) {

    override fun convert(helper: BaseViewHolder?, item: PostCommentList.PostComment?) {
        val avatar = helper!!.getView<ImageView>(R.id.iv_avatar)
        Glide.with(mContext)
                .load(Api.IMGURL+item!!.avatar)
                .error(R.mipmap.img_head_1)
                .into(avatar)
        helper.setText(R.id.tv_nickName,item.nickName)
        helper.setText(R.id.tv_time,item.createTime)
        helper.setText(R.id.tv_praiseCount,item.praiseCount.toString())
        helper.setText(R.id.tv_content,item.commentContent)

        // Any isPraise other than "0", null included, gets the filled icon. Both branches set the
        // image, so a recycled row drops the previous row's icon.
        if (item.isPraise!="0") {
            helper.setImageResource(R.id.iv_praise, R.mipmap.img_praise2)
        } else {
            helper.setImageResource(R.id.iv_praise, R.mipmap.img_praise)
        }

        // The post screen tells praise taps apart from row taps by this view id.
        helper.addOnClickListener(R.id.iv_praise)
    }
}
