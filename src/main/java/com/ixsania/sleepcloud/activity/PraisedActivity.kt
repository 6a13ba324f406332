/*
 * Lists the posts that the stored user id has praised, fetched through the community presenter,
 * and lets the user follow or unfollow authors, toggle praise and comment from each row. initView
 * binds the adapter to the shared data list and wires row and child clicks, and initData sets the
 * header and requests getMyPraise. setPostList refills that same list in place because the adapter
 * holds a reference to it. Each presenter action that reports success ends in success, which
 * reloads the whole list.
 */
package com.ixsania.sleepcloud.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixsania.sleepcloud.R
import com.ixsania.sleepcloud.adapter.CommunityAdapter
import com.ixsania.sleepcloud.contract.CommunityContract
import com.ixsania.sleepcloud.presenter.CommunityPresenter
import kotlinx.android.synthetic.main.activity_praised.*
import zzw.library.base.BaseMvpActivity
import zzw.library.bean.FileUploadBean
import zzw.library.bean.PostBean
import zzw.library.bean.PostCommentList
import zzw.library.bean.UserFriendListBean
import zzw.library.util.PreferenceUtils
import zzw.library.util.StatusBarUtil
import zzw.library.util.ToastUtil

class PraisedActivity : BaseMvpActivity<CommunityPresenter>(), CommunityContract.CommunityView {

    /**
     * The adapter is built with this very list, so it must be changed in place and never
     * reassigned, or the rows stop updating.
     */
    private var data:ArrayList<PostBean.DataBean> = ArrayList()

    private val mAdapter: CommunityAdapter = CommunityAdapter(R.layout.item_posting, data)

    /**
     * Read once when the activity is created; the follow and comment handlers read the preference
     * again instead of using this field.
     */
    private var userId: Long = PreferenceUtils.getLong("userId")

    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        //设置状态栏暗黑色
        StatusBarUtil.setStatusBarDarkTheme(this, false)
        rv_data_list.adapter = mAdapter
        rv_data_list.layoutManager = LinearLayoutManager(this)
        mAdapter.setOnItemClickListener { _, _, position ->
            val intent = Intent(this@PraisedActivity,CommunityActivity::class.java)
            // Passes only the tapped post's id, so CommunityActivity gets the post by that id.
            intent.putExtra("postId",data[position].postId)
            startActivity(intent)
        }
        mAdapter.setOnItemChildClickListener{ adapter, view, position ->
            when(view.id){
                R.id.tv_follow -> {
                    val tvFollow = view.findViewById<TextView>(R.id.tv_follow)
                    val userFriend = UserFriendListBean.UserFriend()
                    userFriend.userId =  PreferenceUtils.getLong("userId")
                    userFriend.friendId = data[position].userId
                    // The button's current label picks the action: the follow label adds a friend,
                    // and any other label cancels the friendship.
                    if (tvFollow.text.equals("关注"))
                        presenter.addUserFriend(userFriend)
                    else
                        presenter.cancelUserFriend(userFriend)
                }
                R.id.iv_love -> presenter.addOrCancelPraise(data[position].postId, userId)
                R.id.iv_message -> {
                    // Takes the text from the EditText inside the tapped row, so each row's box
                    // holds its own comment.
                    var et: EditText = adapter.getViewByPosition(rv_data_list, position, R.id.et_content) as EditText
                    if (!TextUtils.isEmpty(et.text.toString())){
                        var comment = PostCommentList.PostComment()
                        comment.commentContent = et.text.toString()
                        comment.userId =  PreferenceUtils.getLong("userId")

                        comment.postId = data[position].postId
                        presenter.pushPostComment(comment)
                        et.setText("")
                        et.isFocusable = false
                        // Focus is only dropped: a touch can take it again for the next comment.
                        et.isFocusableInTouchMode = true
                    }else{
                        ToastUtil.showMessage("发布内容不能为空")
                    }
                }
            }
        }
    }

    override fun initData() {
        tv_title.text = "全部"
        iv_menu.visibility = View.GONE
        iv_back.setOnClickListener {
            finish()
        }
        getData()
    }
    /**
     * Runs at startup and again after each success callback, so praise, follow and comment state
     * come fresh from the presenter.
     */
    private fun getData() {
        presenter!!.getMyPraise(userId)
    }
    override fun getLayoutId(): Int = R.layout.activity_praised

    override fun setPostList(data: List<PostBean.DataBean>) {
        // An empty result empties the rows and shows the empty-state view.
        if (data.isNotEmpty()){
            this.data.clear()
            mAdapter.notifyDataSetChanged()
            this.data.addAll(data)
            mAdapter.notifyDataSetChanged()
            tv_empty.visibility = View.GONE
        }else{
            this.data.clear()
            mAdapter.notifyDataSetChanged()
            tv_empty.visibility = View.VISIBLE
        }
    }

    override fun setPostDetail(data: PostBean.DataBean) {
        TODO("Not yet implemented")
    }

    override fun upLoadSuccess(data: FileUploadBean) {
        TODO("Not yet implemented")
    }

    override fun setPostCommentList(data: List<PostCommentList.PostComment>) {
        TODO("Not yet implemented")
    }

    /**
     * Every add or cancel friend, praise toggle or comment push that succeeds reloads the full
     * praised list.
     */
    override fun success() {
        getData()
    }
}
