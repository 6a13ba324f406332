/*
 * Shows the stored user's incoming family requests and family members in one list, and lets the
 * user accept or refuse a request or open a member's sleep report. Loading runs as a chain:
 * getMyFamily empties the list and asks for the requests, setMyApplyFamily adds them and then asks
 * for the family list, and setMyFamily appends those rows. So requests come first in the list and
 * members after them. The chain runs again on each onResume and after each accept or refuse
 * reported through success(). The "添加" button opens FamilyAddActivity.
 */
package com.ixsania.sleepcloud.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixsania.sleepcloud.R
import com.ixsania.sleepcloud.adapter.FamilyAdapter
import com.ixsania.sleepcloud.contract.FamilyCommunityContract
import com.ixsania.sleepcloud.presenter.FamilyCommunityPresenter

import zzw.library.base.BaseMvpActivity
import zzw.library.bean.UseFamilyBean
import zzw.library.bean.UserInfoBean
import zzw.library.util.PreferenceUtils
import zzw.library.util.StatusBarUtil
import zzw.library.util.ToastUtil

class FamilyCommunityActivity : BaseMvpActivity<FamilyCommunityPresenter>(), FamilyCommunityContract.FamilyView{
    /**
     * Shared with mAdapter; it holds the request rows followed by the family rows.
     */
    private lateinit var data: ArrayList<UseFamilyBean>
    private lateinit var mAdapter: FamilyAdapter

    private val userId = PreferenceUtils.getLong("userId")
    init {
        data = ArrayList()
        mAdapter = FamilyAdapter(R.layout.item_family, data)
    }
    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(
            this,
            false
        ) //使状态栏透明并且deContentView在状态栏之下，DecorView布局是fitSystemWindows
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)
        findViewById<TextView>(R.id.tv_title).text = "家人社区"
        findViewById<ImageView>(R.id.iv_menu).visibility = View.GONE
        findViewById<TextView>(R.id.tv_next).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_next).text = "添加"

        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })

        // When the user returns from the add screen, onResume reloads the list.
        findViewById<TextView>(R.id.tv_next).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@FamilyCommunityActivity, FamilyAddActivity::class.java)
                startActivity(intent)
            }
        })

        findViewById<RecyclerView>(R.id.rv_data_list).adapter = mAdapter
        findViewById<RecyclerView>(R.id.rv_data_list).layoutManager =
            androidx.recyclerview.widget.LinearLayoutManager(this)

        mAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                when (view.id) {
                    R.id.tv_agree -> {
                        val textView = view as TextView
                        // The button's current text decides the action: only "同意" sends an accept
                        // ("1"), and any other text shows a toast and sends nothing.
                        if(textView.text == "同意"){
                            presenter.handleAddFamily("1", data.get(position).id)
                        }else{
                            ToastUtil.showMessage( "已同意")
                        }
                    }
                    R.id.iv_data -> {
                        val intent = Intent(this@FamilyCommunityActivity, FamilySleepReportActivity::class.java)
                        intent.putExtra("title",data.get(position).nickName)
                        // The report is opened with the row's familyId, while accept and refuse
                        // send the row's id.
                        intent.putExtra("userId",data.get(position).familyId)
                        startActivity(intent)
                    }
                    R.id.tv_reuse -> {
                        // "0" refuses the request for the same row id used by accept.
                        presenter.handleAddFamily("0", data.get(position).id)
                    }
                }
            }
        })
    }

    override fun getLayoutId() = R.layout.activity_family_community

    override fun initData() {
    }

    override fun onResume() {
        super.onResume()
        getMyFamily()
    }

    private fun getMyFamily() {
        // Clearing first is needed because both setters only append; without it each reload would
        // add duplicate rows.
        data.clear()
        mAdapter.notifyDataSetChanged()
        presenter.getApplyFamilyList(userId)
    }

    override fun setMyFamily(data: List<UseFamilyBean>) {
        // An empty list has no agreed member, so tv_count shows 0.
        if (data.isNotEmpty()) {
            // Counts rows whose status is "2"; for example statuses "2", "1", "2" give 2 in
            // tv_count.
            var i = 0
            for (bean in data) {
                if (bean.status == "2") {
                    i++
                }
            }
            // Every row is appended, not only those counted as status "2".
            this.data.addAll(data)
            findViewById<TextView>(R.id.tv_count).text = "$i"
            mAdapter.notifyDataSetChanged()
        }else{
            findViewById<TextView>(R.id.tv_count).text = "0"
        }
    }

    override fun setMyApplyFamily(data: List<UseFamilyBean>) {
        // the family list is loaded once the apply list has arrived
        presenter.getFamilyList(userId)
        if (data.isNotEmpty()) {
            this.data.addAll(data)
            // tv_apply shows how many request rows came back, for example 3 rows give "3".
            findViewById<TextView>(R.id.tv_apply).text = "${data.size}"
            mAdapter.notifyDataSetChanged()
        }else{
            findViewById<TextView>(R.id.tv_apply).text = "0"
        }
    }

    override fun setUserInfo(data: List<UserInfoBean>) {
        TODO("Not yet implemented")
    }

    /**
     * After an accept or refuse succeeds, the whole chain runs again so the counts and rows match
     * the new state.
     */
    override fun success() {
        getMyFamily()
    }
}
