/*
 * Shows one preview image per row, loading each string into iv_img with Glide.
 */
package com.ixsania.sleepcloud.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixsania.sleepcloud.R

import java.util.ArrayList

/**
 * 图片预览
 *
 * */
class ImageViewAdapter(data: ArrayList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_img_view, data) {

    override fun convert(helper: BaseViewHolder?, item: String?) {
        val ivImg = helper!!.getView<ImageView>(R.id.iv_img)
        // No Api.IMGURL prefix is added here, so each string must already be a full path or URL
        // that Glide can load.
        Glide.with(mContext)
                .load(item)
                .into(ivImg)

    }
}
