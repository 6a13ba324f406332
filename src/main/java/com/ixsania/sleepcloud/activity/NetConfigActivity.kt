/*
 * Sends Wi-Fi credentials to a connected Bluetooth device and waits for the result. The SSID field
 * starts with the phone's current network. Connecting needs a device in DeviceBean; it passes the
 * SSID and password to the presenter and shows a loading dialog. A BleEvent then either finishes
 * the screen, opening BindDeviceActivity for non-visitors, or clears the stored device on
 * disconnect.
 */
package com.ixsania.sleepcloud.activity

import android.content.Intent
import android.net.wifi.WifiManager
import android.view.View

import com.ixsania.sleepcloud.R
import com.ixsania.sleepcloud.presenter.DevicePresenter

import kotlinx.android.synthetic.main.activity_net_config.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import zzw.library.App
import zzw.library.base.BaseMvpActivity
import zzw.library.bean.BleEvent
import zzw.library.bean.DeviceBean
import zzw.library.util.StatusBarUtil
import zzw.library.util.ToastUtil

class NetConfigActivity : BaseMvpActivity<DevicePresenter>() {
    /**
     * Taken from the intent, default 0; only 0 lets a connect event close the screen.
     */
    private var type: Int = 0

    override fun getLayoutId(): Int {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return R.layout.activity_net_config
    }

    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)

        tv_title.text = "WIFI绑定"
        iv_menu.visibility = View.GONE

        iv_back.setOnClickListener {
            finish()
        }

        btn_connect.setOnClickListener {
            // Without a stored device the request is not sent and a toast asks the user to connect
            // first.
            if (DeviceBean.getInstance().bleDevice != null) {
                presenter.sendNetConfig(et_ssid.text.toString(), et_pwd.text.toString())
                showLoadingDialog("正在配网,请稍等")
            } else {
                ToastUtil.showMessage("请先连接设备")
            }
        }
    }

    override fun initData() {
        type = intent.getIntExtra("type", 0)
        //获取当前绑定WIFI的名称
        val wifiManager: WifiManager =
            application.getSystemService(WIFI_SERVICE) as WifiManager
        val wifiInfo = wifiManager.connectionInfo
        // WifiInfo wraps a UTF-8 SSID in double quotes, so "Home" with quotes becomes Home before
        // it fills the field.
        var ssid = wifiInfo.ssid
        ssid = ssid.replace("\"", "").replace("\"", "")  //去掉WIFI名称里的引号
        et_ssid.setText(ssid)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun bleConEvent(conEvent: BleEvent) {
        if (conEvent.isConnect) {
            // Closing needs type 0 and a wifiState of 1; any other combination leaves the dialog
            // showing and the screen open.
            if (type == 0 && DeviceBean.getInstance().wifiState == 1) {
                hideLoadingDialog()
                if (!App.instance.visitor) {
                    startActivity(Intent(this, BindDeviceActivity::class.java))
                }
                finish()
            }
        } else {
            // On disconnect the stored device is cleared, so the next connect press shows the
            // toast instead of sending.
            DeviceBean.getInstance().bleDevice = null
        }
    }

    /**
     * Unregistering here stops events as soon as the screen closes, including the finish called
     * from bleConEvent; onDestroy unregisters a screen destroyed without finish.
     */
    override fun finish() {
        super.finish()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
    /**
     * Unregisters here as well for a screen destroyed without finish; the isRegistered check keeps
     * a second unregister from running.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
