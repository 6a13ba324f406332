/*
 * Shows the user's collected posts in a list and sends follow, praise and comment taps on each row
 * to the community presenter. initView wires the RecyclerView and its tap handlers, and initData
 * sets up the title bar before asking for the list through getData. The presenter answers through
 * setPostList, which refills the list that backs mAdapter. It also answers through success, which
 * fetches the whole list again so the rows show the new follow, praise or comment state.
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

import kotlinx.android.synthetic.main.activity_collection.*

import zzw.library.base.BaseMvpActivity
import zzw.library.bean.FileUploadBean
import zzw.library.bean.PostBean
import zzw.library.bean.PostCommentList
import zzw.library.bean.UserFriendListBean
import zzw.library.util.PreferenceUtils
import zzw.library.util.StatusBarUtil
import zzw.library.util.ToastUtil

class CollectionActivity : BaseMvpActivity<CommunityPresenter>(), CommunityContract.CommunityView {
    override fun getLayoutId(): Int {
        return R.layout.activity_collection
    }

    /**
     * This is the same list instance handed to mAdapter, so rows change only by mutating it in
     * place and notifying the adapter; assigning a new list here would leave the adapter showing
     * the old one.
     */
    private var data = arrayListOf<PostBean.DataBean>()
    private val mAdapter = CommunityAdapter(R.layout.item_posting, data)
    /**
     * Read once when the activity is built, whereas the follow and comment handlers read the
     * preference again at tap time.
     */
    private var userId: Long = PreferenceUtils.getLong("userId")
    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)
        rv_data_list.adapter = mAdapter
        rv_data_list.layoutManager = LinearLayoutManager(this)
        // A row tap opens CommunityActivity for that row's post, passing its postId under the
        // extra key "postId".
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(this, CommunityActivity::class.java)
            intent.putExtra("postId", data[position].postId)
            startActivity(intent)
        }
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.tv_follow -> {
                    val tvStatus = view.findViewById<TextView>(R.id.tv_follow)
                    val friend = UserFriendListBean.UserFriend()
                    friend.userId = PreferenceUtils.getLong("userId")
                    friend.friendId = data[position].userId
                    // The button's current text is the only follow state this code checks: text
                    // equal to this label adds the friend, and any other text cancels.
                    if (tvStatus.text == "关注") {
                        presenter.addUserFriend(friend)
                    } else {
                        presenter.cancelUserFriend(friend)
                    }
                }
                R.id.iv_love -> {
                    presenter.addOrCancelPraise(data[position].postId, userId)
                }
                R.id.iv_message -> {
                    // The input is fetched from the row at the tapped position, so each post keeps
                    // its own comment box.
                    val etContent = adapter.getViewByPosition(
                        rv_data_list,
                        position,
                        R.id.et_content
                    )
                            as EditText
                    // TextUtils.isEmpty only rejects zero-length text, so input of only spaces is
                    // still sent as a comment.
                    if (!TextUtils.isEmpty(etContent.text.toString())) {
                        val comment = PostCommentList.PostComment()
                        comment.commentContent = etContent.text.toString()
                        comment.userId = PreferenceUtils.getLong("userId")
                        comment.postId = data[position].postId
                        presenter.pushPostComment(comment)
                        // The box is cleared as soon as the request is handed to the presenter,
                        // before any reply arrives.
                        etContent.setText("")
                        etContent.isFocusable = false
                        // Focus is only dropped: a touch can take it again for the next comment.
                        etContent.isFocusableInTouchMode = true
                    } else {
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

    private fun getData() {
        // Uses the userId cached when the activity was created.
        presenter!!.getMyCollectionPost(userId)
    }

    override fun setPostList(data: List<PostBean.DataBean>) {
        // An empty result empties the rows and shows the empty view.
        if (data.isNotEmpty()) {
            // The old rows are cleared before addAll, so each result replaces the list instead of
            // appending to it.
            this@CollectionActivity.data.clear()
            mAdapter.notifyDataSetChanged()
            this@CollectionActivity.data.addAll(data)
            mAdapter.notifyDataSetChanged()
            tv_empty.visibility = View.GONE
        }else{
            this@CollectionActivity.data.clear()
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

    override fun success() {
        // Each successful follow, praise or comment fetches the full collection list again rather
        // than patching a single row.
        getData()
    }
}
