/*
 * Lists the posts of the community feed and handles actions on each row: opening the post,
 * following or unfollowing its author, liking it, sharing it and commenting on it. The list is
 * loaded through CommunityPresenter.getPostList on every resume, on pull-to-refresh and whenever
 * success() is called. The result comes back in setPostList, which refills the data list the
 * adapter was built with and toggles the empty-state text. No row handler changes a row directly;
 * they only send requests through the presenter.
 */
package com.ixsania.sleepcloud.fragment

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.ixsania.sleepcloud.R
import com.ixsania.sleepcloud.activity.CommunityActivity
import com.ixsania.sleepcloud.adapter.CommunityAdapter
import com.ixsania.sleepcloud.contract.CommunityContract
import com.ixsania.sleepcloud.presenter.CommunityPresenter
import com.ixsania.sleepcloud.utils.ShowBottomDialog

import kotlinx.android.synthetic.main.fragment_follow.*

import zzw.library.App
import zzw.library.base.BaseMvpFragment
import zzw.library.bean.FileUploadBean
import zzw.library.bean.PostBean
import zzw.library.bean.PostCommentList
import zzw.library.bean.UserFriendListBean
import zzw.library.util.PreferenceUtils
import zzw.library.util.ToastUtil

class FollowFragment : BaseMvpFragment<CommunityPresenter>(), CommunityContract.CommunityView {

    /**
     * Rows are looked up by adapter position in this list, so it must keep the same order as the
     * adapter shows. setPostList refills it in place instead of assigning a new list.
     */
    private var data = arrayListOf<PostBean.DataBean>()

    // 创建adapter数组, 加入数据


    private val mAdapter = CommunityAdapter(
        R.layout.item_posting, data
    )

    /**
     * Read once when the fragment is created and used only by the like handler; the follow,
     * comment and load calls read the preference again each time.
     */
    private var userId = PreferenceUtils.getLong("userId")

    override fun getLayoutId(): Int {
        return R.layout.fragment_follow
    }

    override fun initView() {

        // 刷新
        swipe_refresh_layout.setColorSchemeResources(R.color.colorAccent)
        swipe_refresh_layout.setOnRefreshListener {
            refresh()
        }

        rv_data_list.setAdapter(mAdapter)

        rv_data_list.setLayoutManager(LinearLayoutManager(context))

        mAdapter.setOnItemClickListener { adapter, _, position ->
            val intent = Intent(activity, CommunityActivity::class.java)
            val postId = data[position].postId
            intent.putExtra("postId", postId)
            startActivity(intent)
        }

        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                //关注事件
                R.id.tv_follow -> {
                    //修改状态
                    val followBtn: TextView = view.findViewById(R.id.tv_follow)
                    //参数
                    val userFriend = UserFriendListBean.UserFriend()
                    userFriend.userId = PreferenceUtils.getLong("userId")
                    userFriend.friendId = data[position].userId
                    // The follow direction is chosen from the button's current label: "关注" sends
                    // addUserFriend, and any other label sends cancelUserFriend. The label is not
                    // changed here.
                    if (followBtn.text == "关注") {
                        presenter.addUserFriend(userFriend)
                    } else {
                        presenter.cancelUserFriend(userFriend)
                    }
                }

                R.id.iv_love -> {
                    presenter.addOrCancelPraise(data[position].postId,userId)
                }

                R.id.iv_star -> {
                    ShowBottomDialog.shareBottomDialog(context)
                }

                //评论事件
                R.id.iv_message -> {
                    // The cast assumes et_content in item_posting is an EditText. The view is
                    // fetched through the adapter for the tapped row.
                    val editText: EditText =
                        adapter.getViewByPosition(rv_data_list, position, R.id.et_content) as EditText
                    // Only truly empty text is rejected; whitespace-only text passes, since
                    // TextUtils.isEmpty checks the length alone.
                    if (!TextUtils.isEmpty(editText.text.toString())) {
                        //参数
                        val postComment = PostCommentList.PostComment()
                        postComment.commentContent = editText.text.toString()
                        postComment.userId = PreferenceUtils.getLong("userId")
                        postComment.postId = data[position].postId
                        //请求
                        presenter.pushPostComment(postComment)
                        //清空当前用户评论
                        editText.setText("")
                        editText.isFocusable = false
                        // Focus is only dropped: a touch can take it again for the next comment.
                        editText.isFocusableInTouchMode = true
                    } else {
                        ToastUtil.showMessage("发布内容不能为空")
                    }
                }

            }

        }

    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, including the return from a post opened by an item click.
        getData()
    }

    override fun initData() {
    }

    //请求帖子的详情
    private fun getData() {
        // Visitors get no request, and so no spinner.
        if (!App.instance.visitor) {
            // setPostList clears this again, or, after a pull, the timer in refresh does.
            swipe_refresh_layout.isRefreshing = true
            presenter!!.getPostList(PreferenceUtils.getLong("userId"))
        }

    }

    private fun refresh() {
        getData()
        // Stops the spinner about one second after the pull whether or not setPostList has
        // arrived. For visitors, who send no request, this is the only thing that stops it.
        Thread(Runnable {
            try {
                Thread.sleep(1000)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

            // The screen may have been left during the sleep: then there is no activity or view.
            activity?.runOnUiThread(Runnable {
                swipe_refresh_layout?.isRefreshing = false
            })
        }).start()
    }

    override fun setPostList(data: List<PostBean.DataBean>) {
        swipe_refresh_layout.isRefreshing = false
        // Both branches notify the adapter after clearing, so an empty response also removes the
        // old rows.
        this.data.clear()
        if (!data.isEmpty()) {
            this.data.addAll(data)
            mAdapter.notifyDataSetChanged()
            tv_empty.visibility = View.GONE
        } else {
            mAdapter.notifyDataSetChanged()
            tv_empty.visibility = View.VISIBLE
        }
    }

    override fun setPostDetail(data: PostBean.DataBean) {
        TODO("Not yet implemented")
    }

    override fun setPostCommentList(data: List<PostCommentList.PostComment>) {
        TODO("Not yet implemented")
    }

    override fun success() {
        // Any success call reloads the whole list through getData, with the spinner shown.
        getData()
    }

    override fun upLoadSuccess(data: FileUploadBean) {
        TODO("Not yet implemented")
    }
}
