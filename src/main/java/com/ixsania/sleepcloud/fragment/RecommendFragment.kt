/*
 * Shows a feed of posts in a swipe-to-refresh list and passes each row action to a
 * CommunityPresenter: open post, send comment, follow or unfollow, share, praise. The adapter and
 * the click handlers share one ArrayList, which setPostList refills in place, and clicks look up
 * posts in it by adapter position. Posts are requested again on every resume and on every
 * success() callback, unless the app is in visitor mode. A manual pull also starts a background
 * timer that hides the spinner after about one second.
 */
package com.ixsania.sleepcloud.fragment

import android.content.Intent
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixsania.sleepcloud.R
import com.ixsania.sleepcloud.activity.CommunityActivity
import com.ixsania.sleepcloud.adapter.CommunityAdapter
import com.ixsania.sleepcloud.contract.CommunityContract
import com.ixsania.sleepcloud.presenter.CommunityPresenter
import com.ixsania.sleepcloud.utils.ShowBottomDialog
import zzw.library.App
import zzw.library.base.BaseMvpFragment
import zzw.library.bean.FileUploadBean
import zzw.library.bean.PostBean
import zzw.library.bean.PostCommentList
import zzw.library.bean.UserFriendListBean
import zzw.library.util.PreferenceUtils
import zzw.library.util.ToastUtil

class RecommendFragment : BaseMvpFragment<CommunityPresenter>(), CommunityContract.CommunityView {
    /**
     * This list is the adapter's own backing list, so it must be changed in place and never
     * reassigned, or the adapter would keep showing the old object.
     */
    private var data = ArrayList<PostBean.DataBean>()
    private var mAdapter: CommunityAdapter = CommunityAdapter(R.layout.item_posting, data)
    /**
     * Read once when the fragment is built; praise uses this cached id, while comment and follow
     * read the preference again on each click.
     */
    private var userId: Long = PreferenceUtils.getLong("userId")

    override fun getLayoutId(): Int {
        return R.layout.fragment_recommend
    }

    override fun initView() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setColorSchemeResources(R.color.colorAccent)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener { refresh() }
        requireView().findViewById<RecyclerView>(R.id.rv_data_list).adapter = mAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_data_list).layoutManager = LinearLayoutManager(context)
        mAdapter.setOnItemClickListener { _, _, position ->
            val intent = Intent(activity, CommunityActivity::class.java)
            intent.putExtra("postId", data[position].postId)
            startActivity(intent)
        }
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.iv_message -> {
                    // Takes the comment box from the clicked row's own view, so each row's typed
                    // text stays separate.
                    val editText = adapter.getViewByPosition(requireView().findViewById<RecyclerView>(R.id.rv_data_list), position, R.id.et_content) as EditText
                    if (!TextUtils.isEmpty(editText.text.toString())) {
                        val comment = PostCommentList.PostComment()
                        comment.commentContent = editText.text.toString()
                        comment.userId = PreferenceUtils.getLong("userId")
                        comment.postId = data[position].postId
                        presenter.pushPostComment(comment)
                        editText.setText("")
                        editText.isFocusable = false
                        // Focus is only dropped: a touch can take it again for the next comment.
                        editText.isFocusableInTouchMode = true
                    } else {
                        ToastUtil.showMessage("发布内容不能为空")
                    }
                }
                R.id.tv_follow -> {
                    val tvFocus = view.findViewById<TextView>(R.id.tv_follow)
                    val friend = UserFriendListBean.UserFriend()
                    friend.userId = PreferenceUtils.getLong("userId")
                    friend.friendId = data[position].userId
                    // The button's current label picks the action: an exact match with this fixed
                    // string adds the friend, and any other text cancels the friendship.
                    if (tvFocus.text == "关注") {
                        presenter.addUserFriend(friend)
                    } else {
                        presenter.cancelUserFriend(friend)
                    }
                }
                R.id.iv_star -> {
                    ShowBottomDialog.shareBottomDialog(context)
                }
                R.id.iv_love -> {
                    // The same call serves both praise and unpraise; the presenter receives no
                    // flag saying which one is wanted.
                    presenter.addOrCancelPraise(data[position].postId, userId)
                }
            }
        }
    }

    override fun initData() {

    }

    override fun onResume() {
        super.onResume()
        getData()
    }

    fun getData() {
        // In visitor mode nothing is requested and the spinner is not shown.
        if (!App.instance.visitor) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = true
            // Passes null as the filter argument, so the request carries no specific criterion.
            presenter!!.getPostList(null)
        }
    }

    private fun refresh() {
        // Starts the request first, then the timer below, so both run at the same time.
        getData()
        //子线程不能更新ui
        val thread = Thread(object : Runnable {
            override fun run() {
                try {
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                // The spinner is cleared after roughly one second whether or not the list has
                // arrived yet, unless the screen was left meanwhile and there is no activity or view.
                activity?.runOnUiThread(object : Runnable {
                    override fun run() {
                        view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing = false
                    }
                })
            }
        })
        thread.start()
    }

    override fun success() {
        // Any successful presenter action reloads the whole list, which is how comment, follow and
        // praise changes become visible.
        getData()
    }

    override fun setPostList(data: List<PostBean.DataBean>) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
        // An empty reply stops the spinner but keeps the old posts on screen rather than clearing
        // them.
        if (data.isNotEmpty()) {
            this.data.clear()
            mAdapter.notifyDataSetChanged()
            // Fills the same list object the adapter holds, so notifyDataSetChanged is enough to
            // redraw it.
            this.data.addAll(data)
            mAdapter.notifyDataSetChanged()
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


}
