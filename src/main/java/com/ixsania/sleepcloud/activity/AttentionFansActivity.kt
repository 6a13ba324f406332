/*
 * Lists either the users the current user follows or that user's fans, chosen by the "type" extra.
 * A value of 0, or no extra at all, gives followed users, and any other value gives fans. initData
 * calls the matching UserCenterPresenter method with the userId read from preferences when the
 * activity is constructed. setFriends and setFans, callbacks of UserCenterContract.UserCenterView,
 * both replace the contents of one list shared with the adapter and then notify it.
 */
package com.ixsania.sleepcloud.activity

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixsania.sleepcloud.R
import com.ixsania.sleepcloud.adapter.FriendsAdapter
import com.ixsania.sleepcloud.contract.UserCenterContract
import com.ixsania.sleepcloud.presenter.UserCenterPresenter
import kotlinx.android.synthetic.main.activity_attention_fans.*
import zzw.library.base.BaseMvpActivity
import zzw.library.bean.UserFriendListBean
import zzw.library.util.PreferenceUtils
import zzw.library.util.StatusBarUtil

/**
 * 关注列表、粉丝列表
 */
class AttentionFansActivity : BaseMvpActivity<UserCenterPresenter>(),UserCenterContract.UserCenterView {

    private var type = 0
    /**
     * This list is handed to FriendsAdapter at construction, so it is only changed in place and
     * never reassigned.
     */
    private val data = arrayListOf<UserFriendListBean.UserFriend>()
    private val mAdapter = FriendsAdapter(data)

    /**
     * 用户id
     */
    private val userId = PreferenceUtils.getLong("userId")

    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)
        iv_menu.visibility = View.GONE
        iv_back.setOnClickListener {
            finish()
        }
        rv_data_list.adapter = mAdapter
        rv_data_list.layoutManager = LinearLayoutManager(this)
    }

    override fun initData() {
        type = intent.getIntExtra("type",0)
        if (type == 0){
            tv_title.text = "关注用户"
            getMyFriend()
        } else {
            tv_title.text = "我的粉丝"
            getMyFans()
        }
    }

    private fun getMyFriend(){
        presenter.getMyFriends(userId)
    }

    private fun getMyFans(){
        presenter.getMyFans(userId)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_attention_fans
    }

    override fun success() {
        TODO("Not yet implemented")
    }

    override fun setFriends(data: MutableList<UserFriendListBean.UserFriend>) {
        // An empty result returns early, so rows from an earlier load stay on screen instead of
        // being cleared.
        if (data.isEmpty())return
        this.data.clear()
        this.data.addAll(data)
        // notifyDataSetChanged redraws every row because the whole list was swapped.
        mAdapter.notifyDataSetChanged()
    }

    override fun setFans(data: MutableList<UserFriendListBean.UserFriend>) {
        if (data.isEmpty())return
        this.data.clear()
        this.data.addAll(data)
        mAdapter.notifyDataSetChanged()
    }

    override fun setMyPraiseCount(total: Int) {
        TODO("Not yet implemented")
    }

    override fun setMyCollectionCount(total: Int) {
        TODO("Not yet implemented")
    }
}
