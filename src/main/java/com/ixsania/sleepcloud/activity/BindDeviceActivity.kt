/*
 * Lets the user name a device and bind it to a user account. The connect button checks the name
 * field, then passes the stored MAC, user id, version and device name with the typed name to the
 * presenter's bind request. Of the DeviceView callbacks, only success() does anything, and it
 * closes the screen.
 */
package com.ixsania.sleepcloud.activity

import android.text.TextUtils
import android.view.View

import com.ixsania.sleepcloud.R
import com.ixsania.sleepcloud.contract.DeviceControlContract
import com.ixsania.sleepcloud.presenter.DevicePresenter

import kotlinx.android.synthetic.main.activity_bind_device.*

import zzw.library.base.BaseMvpActivity
import zzw.library.bean.DeviceAutoAdaptBean
import zzw.library.bean.UserDeviceBean
import zzw.library.util.PreferenceUtils
import zzw.library.util.StatusBarUtil
import zzw.library.util.ToastUtil

class BindDeviceActivity : BaseMvpActivity<DevicePresenter>(), DeviceControlContract.DeviceView {
    override fun getLayoutId(): Int {
        return R.layout.activity_bind_device
    }

    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)
        tv_title.text = "绑定设备"
        iv_menu.visibility = View.GONE
        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        btn_connect.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // An empty name field stops here with a toast, so the presenter is never called
                // with a blank name.
                if (TextUtils.isEmpty(et_ssid.text.toString())) {
                    ToastUtil.showMessage("请输入设备名称")
                    return
                }
                // The MAC, device name and version come from preferences saved earlier, and the user id
                // is read as a Long.
                presenter.userDeviceBind(PreferenceUtils.getString("MAC"), PreferenceUtils.getLong("userId"), "1", PreferenceUtils.getString("DEVICE_VERSION"), et_ssid.text.toString(), PreferenceUtils.getString("DEVICE_NAME"))
            }

        })

    }

    override fun initData() {
    }

    /**
     * These DeviceView callbacks are left empty because this screen only binds and shows no list
     * or status.
     */
    override fun sendCmdSuccess() {
    }

    override fun setUserDeviceList(data: MutableList<UserDeviceBean>) {
    }

    override fun setDeviceAutoAdaptInfo(data: DeviceAutoAdaptBean?) {
    }

    /**
     * After a successful bind the activity finishes, returning to the screen below it.
     */
    override fun success() {
        finish()
    }
}
