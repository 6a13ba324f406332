/*
 * Lets the stored user find another user and send them a family request, and shows the user's own
 * ID as a QR code and as text. A search can start from a typed query or from a scanned QR code.
 * Both paths call presenter.searchUser, and the results come back through setUserInfo, which hides
 * the scan and QR area and shows the result list. Tapping a row's add button calls
 * presenter.addFamily. Then success() clears the query, empties the list and brings back the scan
 * and QR area. The adapter reads the same ArrayList held in data, so that list is edited in place
 * and each edit is followed by notifyDataSetChanged.
 */
package com.ixsania.sleepcloud.activity

import android.content.Intent
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.zxing.integration.android.IntentIntegrator
import com.ixsania.sleepcloud.R
import com.ixsania.sleepcloud.adapter.UserAdapter
import com.ixsania.sleepcloud.contract.FamilyCommunityContract
import com.ixsania.sleepcloud.presenter.FamilyCommunityPresenter

import zzw.library.base.BaseMvpActivity
import zzw.library.bean.UseFamilyBean
import zzw.library.bean.UserInfoBean
import zzw.library.util.PreferenceUtils
import zzw.library.util.StatusBarUtil
import zzw.library.util.ToastUtil
import zzw.library.util.ZxingUtils

class FamilyAddActivity : BaseMvpActivity<FamilyCommunityPresenter>(), FamilyCommunityContract.FamilyView {
    /**
     * Backing list shared with mAdapter; it must be changed in place, since giving this field a
     * new list would leave the adapter showing the old one.
     */
    private lateinit var data: ArrayList<UserInfoBean>
    private lateinit var mAdapter: UserAdapter

    /**
     * Read once when the activity is built; it is the sender in addFamily and the payload of this
     * user's QR code.
     */
    private var userId = PreferenceUtils.getLong("userId")

    init {
        data = ArrayList()
        mAdapter = UserAdapter(data)
    }

    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(
            this,
            false
        ) //使状态栏透明并且deContentView在状态栏之下，DecorView布局是fitSystemWindows
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)
        findViewById<TextView>(R.id.tv_title).text = "添加家人"
        findViewById<ImageView>(R.id.iv_menu).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })


        // Starts a scan that accepts only QR codes, uses camera 0, beeps, leaves orientation
        // unlocked and uses ZxingScanActivity; the result arrives in onActivityResult.
        findViewById<RelativeLayout>(R.id.rl_scan).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val integrator = IntentIntegrator(this@FamilyAddActivity)
                integrator.setOrientationLocked(false)
                integrator.setDesiredBarcodeFormats("QR_CODE")
                integrator.setCaptureActivity(ZxingScanActivity::class.java)
                integrator.setPrompt("请扫描二维码")
                integrator.setCameraId(0)
                integrator.setBeepEnabled(true)
                integrator.initiateScan()
            }

        })

        findViewById<TextView>(R.id.tv_search).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only a blank field stops here; text made only of spaces is not empty and is sent
                // as the query.
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_find).text.toString())) {
                    ToastUtil.showMessage("请输入搜索条件")
                    return
                }
                // A typed query goes in the second argument with null as the ID, while the QR path
                // sends a numeric ID and a null query.
                presenter.searchUser(null, findViewById<EditText>(R.id.et_find).text.toString())
                findViewById<EditText>(R.id.et_find).isFocusable = false
                // Focus is only dropped: a touch can take it again for a new query.
                findViewById<EditText>(R.id.et_find).isFocusableInTouchMode = true
            }

        })
    }

    override fun getLayoutId() = R.layout.activity_family_add

    override fun initData() {
        findViewById<RecyclerView>(R.id.rv_data_list).adapter = mAdapter
        findViewById<RecyclerView>(R.id.rv_data_list).layoutManager =
            androidx.recyclerview.widget.LinearLayoutManager(this)
        mAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener{
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (view.id == R.id.tv_add_family) {
                    // Position indexes data directly, which matches the rows because the adapter
                    // reads the same list; the stored user is the sender and the row's user is the
                    // receiver.
                    presenter.addFamily(userId, data.get(position).userId)
                }
            }

        })
        // The QR payload is the user ID in decimal text, for example 1024 becomes "1024", which
        // onActivityResult on another device turns back into a Long.
        val bitmap: Bitmap = ZxingUtils.createQRCode("$userId")
        findViewById<ImageView>(R.id.iv_qrCode).setImageBitmap(bitmap)
        findViewById<TextView>(R.id.tv_id).text = "ID:$userId"
    }

    override fun setMyFamily(data: List<UseFamilyBean>) {
        TODO("Not yet implemented")
    }

    override fun setMyApplyFamily(data: List<UseFamilyBean>) {
        TODO("Not yet implemented")
    }

    override fun setUserInfo(data: List<UserInfoBean>) {
        // An empty result changes nothing, so the previous screen and list stay as they were.
        if (data.isNotEmpty()) {
            findViewById<RecyclerView>(R.id.rv_data_list).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_scan).visibility = View.GONE
            findViewById<TextView>(R.id.tv_id).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_qrCode).visibility = View.GONE
            findViewById<TextView>(R.id.tv_tip).visibility = View.GONE
            // Clearing and then refilling swaps the contents while the adapter keeps the same
            // list.
            this.data.clear()
            this.data.addAll(data)
            mAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Runs after a request is sent and puts the screen back in its starting layout.
     */
    override fun success() {
        findViewById<EditText>(R.id.et_find).setText("")
        findViewById<RelativeLayout>(R.id.rl_scan).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_id).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_qrCode).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_tip).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.rv_data_list).visibility = View.GONE
        data.clear()
        mAdapter.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // parseActivityResult gives null for results that did not come from this integrator, and
        // those only reach super.
        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (result != null) {
            // Contents are null when no code was read, for example when the scan is cancelled.
            if (result.contents == null) {
                ToastUtil.showMessage("未识别的二维码")
            } else {
                try {
                    // Non-numeric QR text makes toLong throw; it is logged and shown as not
                    // recognised, and no search is made.
                    presenter.searchUser(result.contents.toLong(), null)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtil.showMessage("未识别的二维码")
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
