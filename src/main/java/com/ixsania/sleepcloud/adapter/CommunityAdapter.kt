/*
 * Binds each post row of the community feed from a PostBean.DataBean. Glide loads the poster's
 * avatar, the current user's stored head image and up to four post images, each as Api.IMGURL plus
 * a stored path. The identity badge, image area and follow button are shown or hidden per item,
 * and the like icon and follow style switch on string flags. Taps on the registered child views go
 * back to the hosting screen, which tells them apart by view id.
 */
package com.ixsania.sleepcloud.adapter

import android.graphics.Color
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixsania.sleepcloud.R

import java.util.ArrayList

import zzw.library.bean.PostBean
import zzw.library.http.api.Api
import zzw.library.util.PreferenceUtils

/**
 * 社区
 *
 * */
class CommunityAdapter(layout: Int, data: ArrayList<PostBean.DataBean>) : BaseQuickAdapter<PostBean.DataBean, BaseViewHolder>(layout, data) {

    override fun convert(helper: BaseViewHolder?, item: PostBean.DataBean?) {
        val avatar = helper!!.getView<ImageView>(R.id.iv_avatar)
        val myAvatar = helper.getView<ImageView>(R.id.iv_myAvatar)

        Glide.with(mContext)
                .load(Api.IMGURL+item!!.avatar)
                .error(R.mipmap.img_head_1)
                .into(avatar)
        // myAvatar shows the signed-in user's own head, read from the "headImg" preference, so
        // every row loads the same image.
        Glide.with(mContext)
                .load(Api.IMGURL+PreferenceUtils.getString("headImg"))
                .error(R.mipmap.img_head_1)
                .into(myAvatar)

        helper.setText(R.id.tv_nickName,item.nickName)
        helper.setText(R.id.tv_title,item.postContent)
        helper.setText(R.id.tv_postTitle,item.postTitle)

        val iv1 = helper.getView<ImageView>(R.id.iv_img1)
        val iv2 = helper.getView<ImageView>(R.id.iv_img2)
        val iv3 = helper.getView<ImageView>(R.id.iv_img3)
        val iv4 = helper.getView<ImageView>(R.id.iv_img4)

        val ivIdentity = helper.getView<ImageView>(R.id.iv_identity)
        val identity = helper.getView<TextView>(R.id.tv_authenticateName)
        // TextUtils.isEmpty treats null and "" alike, so both hide the badge icon and its label
        // together.
        if (!TextUtils.isEmpty(item.authenticateName)){
            ivIdentity.visibility = View.VISIBLE
            identity.visibility = View.VISIBLE
            identity.text = item.authenticateName
        }else{
            ivIdentity.visibility = View.GONE
            identity.visibility = View.GONE
        }
        val llImg = helper.getView<LinearLayout>(R.id.ll_img)
        val llImgs = helper.getView<LinearLayout>(R.id.ll_imgs)

        // One options object serves every post image: corners rounded with a radius of 11 pixels,
        // and img_example2 shown when a load fails.
        val options = RequestOptions.bitmapTransform(RoundedCorners(11)).error(R.mipmap.img_example2)

        // A null postImgs hides the whole image area. Otherwise the comma list picks a layout: for
        // example, "a.jpg,b.jpg" splits into two names and takes the two-image branch. An empty
        // string splits into one empty name, so it lands in the one-image branch.
        if (item.postImgs!=null){
            val images = item.postImgs!!.split(",")

            Log.v("帖子相关",images.size.toString())

            llImgs.visibility=View.VISIBLE
            when(images.size){
                // One image: llImg and iv2 to iv4 are hidden, so only iv1 remains.
                1 -> {
                    Glide.with(mContext)
                            .load(Api.IMGURL+images[0])
                            .apply(options)
                            .into(iv1)
                    iv2.visibility=View.GONE
                    iv3.visibility=View.GONE
                    iv4.visibility=View.GONE
                    llImg.visibility=View.GONE
                }
                2 -> {
                    llImg.visibility=View.VISIBLE
                    iv2.visibility=View.VISIBLE

                    Glide.with(mContext)
                            .load(Api.IMGURL+images[0])
                            .apply(options)
                            .into(iv1)
                    Glide.with(mContext)
                            .load(Api.IMGURL+images[1])
                            .apply(options)
                            .into(iv2)
                    iv3.visibility=View.GONE
                    iv4.visibility=View.GONE

                }
                // With three images the third goes into iv4 while iv3 is hidden, so the images
                // land in iv1, iv2 and iv4.
                3->{
                    llImg.visibility=View.VISIBLE
                    iv2.visibility=View.VISIBLE
                    iv3.visibility=View.GONE
                    iv4.visibility=View.VISIBLE

                    Glide.with(mContext)
                            .load(Api.IMGURL+images[0])
                            .apply(options)
                            .into(iv1)
                    Glide.with(mContext)
                            .load(Api.IMGURL+images[1])
                            .apply(options)
                            .into(iv2)
                    Glide.with(mContext)
                            .load(Api.IMGURL+images[2])
                            .apply(options)
                            .into(iv4)
                }
                // With four images, images[2] goes to iv4 and images[3] to iv3.
                4-> {

                    llImg.visibility=View.VISIBLE
                    iv2.visibility=View.VISIBLE
                    iv3.visibility=View.VISIBLE
                    iv4.visibility=View.VISIBLE

                    Glide.with(mContext)
                            .load(Api.IMGURL+images[0])
                            .apply(options)
                            .into(iv1)
                    Glide.with(mContext)
                            .load(Api.IMGURL+images[1])
                            .apply(options)
                            .into(iv2)
                    Glide.with(mContext)
                            .load(Api.IMGURL+images[2])
                            .apply(options)
                            .into(iv4)
                    Glide.with(mContext)
                            .load(Api.IMGURL+images[3])
                            .apply(options)
                            .into(iv3)
                }
            }

        }else{
            llImgs.visibility=View.GONE
        }
        // The follow button shows unless the post's userId equals the stored "userId" preference.
        // A post with no userId also shows it, so only one's own posts hide it.
        if (item.userId==null|| item.userId!= PreferenceUtils.getLong("userId")){
            helper.setVisible(R.id.tv_follow,true)
        }else{
            helper.setVisible(R.id.tv_follow,false)
        }

        // Any isPraise other than "0", null included, shows the red heart.
        if (item.isPraise!="0") {
            helper.setImageResource(R.id.iv_love, R.mipmap.img_love_red)
        } else {
            helper.setImageResource(R.id.iv_love, R.mipmap.img_love)
        }

        val tvFollow = helper.getView<TextView>(R.id.tv_follow)
        // Only "0" shows the "关注" label with the outlined style; any other value, null included,
        // shows "取消关注" with the filled style.
        if (item.isAlreadyAttention=="0"){
            tvFollow.text="关注"
            tvFollow.setTextColor(Color.parseColor("#7d8f98"))
            tvFollow.setBackgroundResource(R.drawable.shape_border_7d8f98_5)
        }else{
            tvFollow.text="取消关注"
            tvFollow.setTextColor(Color.parseColor("#ffffff"))
            tvFollow.setBackgroundResource(R.drawable.shape_frame_ff565e_5)
        }

        helper.setText(R.id.tv_comment,item.commentCount.toString())
        helper.setText(R.id.tv_love,item.praiseCount.toString())
        helper.setText(R.id.tv_time,item.createTime.toString())
        // ll_content is registered like the icons, so a tap on the post body reaches the same
        // child-click callback as the message, like, star and follow taps.
        helper.addOnClickListener(
                R.id.iv_message,
                R.id.iv_love,
                R.id.iv_star,
                R.id.tv_follow,
                R.id.ll_content)
    }
}
