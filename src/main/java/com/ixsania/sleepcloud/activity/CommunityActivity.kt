/*
 * Shows one post, chosen by the "postId" intent extra, with its images, praise and follow state
 * and its comments. It lets the user comment, praise the post or a comment, and follow or unfollow
 * the author. Clicks only build requests and pass them to the presenter; the replies come back
 * through setPostDetail, setPostCommentList and success, which fill the views. Both loads are
 * skipped while postId is 0. friendId stays empty until setPostDetail has run, and the follow
 * button reads the label that method writes.
 */
package com.ixsania.sleepcloud.activity

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.ixsania.sleepcloud.R
import com.ixsania.sleepcloud.adapter.CommentAdapter
import com.ixsania.sleepcloud.contract.CommunityContract
import com.ixsania.sleepcloud.presenter.CommunityPresenter
import com.ixsania.sleepcloud.utils.ShowBottomDialog
import kotlinx.android.synthetic.main.activity_community.*
import zzw.library.base.BaseMvpActivity
import zzw.library.bean.FileUploadBean
import zzw.library.bean.PostBean
import zzw.library.bean.PostCommentList
import zzw.library.bean.UserFriendListBean
import zzw.library.http.api.Api
import zzw.library.util.PreferenceUtils
import zzw.library.util.StatusBarUtil
import zzw.library.util.ToastUtil

class CommunityActivity: BaseMvpActivity<CommunityPresenter>(), CommunityContract.CommunityView {
    //评论列表
    private val commentData = arrayListOf<PostCommentList.PostComment>()
    private val mAdapter = CommentAdapter(R.layout.item_comment, commentData)

    private var postId : Long? = null
    private var friendId : Long? = null
    override fun initData() {
        // A missing extra gives 0, which getData and getPostCommentList treat as no post and skip.
        postId = intent.getLongExtra("postId",0)
    }

    override fun getLayoutId() = R.layout.activity_community

    protected override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this,false)
        //设置状态栏透明
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)
        tv_title.text = "帖子详情"
        iv_menu.visibility = View.GONE
        iv_back.setOnClickListener {
            finish()
        }
        iv_share.setOnClickListener {
            ShowBottomDialog.shareBottomDialog(this)
        }
        tv_send.setOnClickListener {
            // Blank text stops here, so no comment request is sent.
            if (TextUtils.isEmpty(et_message.text.toString())){
                ToastUtil.showMessage("内容不能未空")
                return@setOnClickListener
            }
            val comment = PostCommentList.PostComment()
            comment.commentContent = et_message.text.toString()
            // The current user's id is read from preferences under "userId", the same key used by
            // the praise and follow requests below.
            comment.userId = PreferenceUtils.getLong("userId")
            comment.postId = postId
            presenter.pushPostComment(comment)
        }
        iv_love.setOnClickListener {
            presenter.addOrCancelPraise(postId!!, PreferenceUtils.getLong("userId"))
        }
        tv_attention.setOnClickListener {
            val friend = UserFriendListBean.UserFriend()
            friend.userId = PreferenceUtils.getLong("userId")
            // Holds the post author's id only after setPostDetail has run.
            friend.friendId = friendId

            // The choice rests on the label text that setPostDetail sets from isAlreadyAttention:
            // "关注" means not yet following, so a follow is added; any other text cancels the
            // follow.
            if (tv_attention.text == "关注"){
                presenter.addUserFriend(friend)
            }else{
                presenter.cancelUserFriend(friend)
            }
        }
        rv_data_list.adapter = mAdapter
        rv_data_list.layoutManager = LinearLayoutManager(this)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when(view.id){
                R.id.iv_praise ->{
                    // The position comes from the adapter built on commentData, so it indexes the
                    // same row that was tapped.
                    val commentId = commentData[position].commentId
                    presenter.praiseComment(commentId,PreferenceUtils.getLong("userId"))
                }
            }
        }
        // Detail and comments are requested separately once the views and listeners are set.
        getData()
        getPostCommentList()
    }

    /**
     * 获取帖子详情数据
     */
    private fun getData(){
        if(postId !=0L){
            presenter.getPostDetail(postId!!)
        }
    }

    private fun getPostCommentList(){
        if(postId !=0L){
            presenter.getPostComment(postId!!)
        }
    }

    override fun setPostList(data: List<PostBean.DataBean>) {
        TODO("Not yet implemented")
    }

    override fun setPostDetail(data: PostBean.DataBean) {
        Glide.with(this)
            .load(Api.IMGURL+data.avatar)
            .error(R.mipmap.img_head_1)
            .into(iv_head)
        tv_nickname.text = data.nickName
        tv_identity.text = data.createTime
        tv_postContent.text = data.postContent
        tv_title_2.text = data.postTitle


        //切圆角
        val options = RequestOptions.bitmapTransform(RoundedCorners(11))
            .error(R.mipmap.img_example2)
        if (data.postImgs != null) {
            // Image names are comma separated and each is prefixed with Api.IMGURL; for example
            // "a.jpg,b.jpg" gives two entries, so the branch for 2 shows ll_3 and iv_img2 and
            // loads both.
            val urlList = data.postImgs.split(",")
            // One image only loads iv_img1 and leaves the other views as the layout has them;
            // lists longer than four match no branch, so none are loaded.
            when(urlList.size){
                1 ->{
                    Glide.with(this).load(Api.IMGURL+urlList[0]).apply(options).into(iv_img1)
                }
                2 ->{
                    ll_3.visibility = View.VISIBLE
                    iv_img2.visibility = View.VISIBLE
                    Glide.with(this)
                        .load(Api.IMGURL+urlList[0])
                        .apply(options).into(iv_img1)
                    Glide.with(this)
                        .load(Api.IMGURL+urlList[1])
                        .apply(options).into(iv_img2)
                }
                3 ->{
                    ll_3.visibility = View.VISIBLE
                    iv_img2.visibility = View.VISIBLE
                    iv_img3.visibility = View.VISIBLE
                    Glide.with(this)
                        .load(Api.IMGURL+urlList[0])
                        .apply(options).into(iv_img1)
                    Glide.with(this)
                        .load(Api.IMGURL+urlList[1])
                        .apply(options).into(iv_img2)
                    Glide.with(this)
                        .load(Api.IMGURL+urlList[2])
                        .apply(options).into(iv_img3)
                }
                4 ->{
                    ll_3.visibility = View.VISIBLE
                    iv_img2.visibility = View.VISIBLE
                    iv_img3.visibility = View.VISIBLE
                    iv_img4.visibility = View.VISIBLE
                    Glide.with(this)
                        .load(Api.IMGURL+urlList[0])
                        .apply(options).into(iv_img1)
                    Glide.with(this)
                        .load(Api.IMGURL+urlList[1])
                        .apply(options).into(iv_img2)
                    Glide.with(this)
                        .load(Api.IMGURL+urlList[2])
                        .apply(options).into(iv_img3)
                    Glide.with(this)
                        .load(Api.IMGURL+urlList[3])
                        .apply(options).into(iv_img4)
                }
            }
        } else {
            // With no images at all, the whole image block ll_1 is hidden.
            ll_1.visibility = View.GONE
        }

        // The same count fills both the counter and the heading of the comment list.
        tv_message.text = data.commentCount.toString()
        tv_msgCount.text = "评论(${data.commentCount})"
        tv_love.text = data.praiseCount.toString()

        // Any value other than "0" shows the red heart.
        if (data.isPraise != "0"){
            //已点赞
            iv_love.setImageResource(R.mipmap.img_love_red)
        } else iv_love.setImageResource(R.mipmap.img_love)

        // On the user's own post the follow button is hidden, but its label below is still set.
        if (data.userId == PreferenceUtils.getLong("userId")){
            //是自己发的帖子就不显示关注
            tv_attention.visibility = View.GONE
        }

        if (data.isAlreadyAttention == "0"){
            //未关注
            tv_attention.text = "关注"
            tv_attention.setTextColor(Color.parseColor("#7d8f98"))
            tv_attention.setBackgroundResource(R.drawable.shape_border_7d8f98_5)
        }else{
            //已关注
            tv_attention.text = "取消关注"
            tv_attention.setTextColor(Color.parseColor("#ffffff"))
            tv_attention.setBackgroundResource(R.drawable.shape_frame_ff565e_5)
        }

        // Kept for the follow button, whose request sends it as friendId.
        friendId = data.userId


    }

    override fun upLoadSuccess(data: FileUploadBean) {
        TODO("Not yet implemented")
    }

    override fun setPostCommentList(data: List<PostCommentList.PostComment>) {
        // An empty reply only shows tv_empty; rows already in commentData are left in place and
        // not cleared.
        if (data.isNotEmpty()){
            commentData.clear()
            commentData.addAll(data)
            mAdapter.notifyDataSetChanged()
            tv_empty.visibility = View.GONE
        }else{
            tv_empty.visibility = View.VISIBLE
        }
    }

    /**
     * Runs after a presenter request reports success: clears the input, then re-requests detail
     * and comments so counts, heart and follow label are redrawn from fresh data.
     */
    override fun success() {
        et_message.setText("")
        et_message.isFocusable = false
        // Focus is only dropped: a touch can take it again for the next comment.
        et_message.isFocusableInTouchMode = true
        getData()
        getPostCommentList()
    }

}
