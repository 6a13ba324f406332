/*
 * Scans for Bluetooth LE devices, lists them and connects to the one the user taps. Once the
 * window has focus and the list is empty, onWindowFocusChanged polls every 500 ms until Bluetooth
 * is on, then starts a scan whose MyBleScanCallback fills deviceList and drives the refresh button
 * text, rotation animator and empty view. Connection results arrive as BleEvent on EventBus in
 * bleConEvent. That handler uses deviceName from the tap and userDeviceList from the presenter to
 * open network setup or device binding, then closes the screen. The EventBus registration made in
 * getLayoutId is dropped in finish or onDestroy.
 */
package com.ixsania.sleepcloud.activity

import android.animation.ObjectAnimator
import android.content.Intent
import android.content.pm.PackageManager
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.data.BleScanState
import com.ixsania.sleepcloud.R
import com.ixsania.sleepcloud.adapter.ScannerAdapter
import com.ixsania.sleepcloud.contract.DeviceControlContract
import com.ixsania.sleepcloud.presenter.DevicePresenter

import java.lang.ref.WeakReference

import kotlinx.android.synthetic.main.activity_scan_ble.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import zzw.library.App
import zzw.library.base.BaseMvpActivity
import zzw.library.bean.BleEvent
import zzw.library.bean.DeviceAutoAdaptBean
import zzw.library.bean.DeviceBean
import zzw.library.bean.UserDeviceBean
import zzw.library.util.StatusBarUtil

class ScanBleActivity : BaseMvpActivity<DevicePresenter>(), DeviceControlContract.DeviceView {
    private var animator: ObjectAnimator? = null
    private val deviceList: ArrayList<BleDevice> = ArrayList()
    /**
     * The adapter shares deviceList by reference, so the scan callback changes the list first and
     * then notifies the adapter.
     */
    private val mAdapter = ScannerAdapter(R.layout.item_scan_devices, deviceList)
    /**
     * Set only by a tap; while it is empty, bleConEvent ignores connect events, so connections not
     * started here cause no navigation.
     */
    private var deviceName = ""
    /**
     * Counts connect events that arrive after a tap; with wifiState 0, navigation happens only on
     * the fifth one.
     */
    private var delay = 0

    override fun getLayoutId(): Int {
        // The isRegistered check keeps a repeat call from registering twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        return R.layout.activity_scan_ble
    }

    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        //设置状态栏透明
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)

        iv_back.setOnClickListener {
            finish()
        }
        rv_device.adapter = mAdapter
        rv_device.layoutManager = LinearLayoutManager(this)
        mAdapter.setOnItemClickListener { _, _, position ->
            deviceName = deviceList[position].name
            // Any running scan is stopped before connecting or disconnecting.
            if (BleManager.getInstance().scanSate == BleScanState.STATE_SCANNING)
                BleManager.getInstance().cancelScan()
            if (DeviceBean.getInstance().bleDevice != null) {
                Log.d("scan", "断开连接")
                BleManager.getInstance().disconnect(DeviceBean.getInstance().bleDevice)
            }
            // Tapping a device whose name matches the current connection only disconnects it; any
            // other device shows the loading dialog and connects through App, with the outcome
            // reported later as a BleEvent.
            if (DeviceBean.getInstance().bleDevice != null && DeviceBean.getInstance().bleDevice.name == deviceList[position].name) {
                Log.d("scan", "断开连接")
                BleManager.getInstance().disconnect(DeviceBean.getInstance().bleDevice)
            } else {
                showLoadingDialog("连接中...")
                App.instance.connect(deviceList[position])
            }
        }
        // Only a toast is shown; setup continues even without LE support.
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "当前设备不支持该蓝牙版本", Toast.LENGTH_SHORT).show()
        }
        if (!BleManager.getInstance().isBlueEnable) {
            BleManager.getInstance().enableBluetooth()
        }

        btn_refresh.setOnClickListener {
            // onScanStarted sets this text while a scan runs, so taps during a scan are ignored.
            if (btn_refresh.text == "寻找中...") return@setOnClickListener
            // Resumes the rotation paused in onScanFinished; initData must already have created
            // animator.
            animator!!.resume()
            iv_empty.visibility = View.GONE
            tv_empty.visibility = View.GONE
            scan()
        }

        startAnimation()

        // Visitors skip fetching bound devices, and bleConEvent skips the binding check for them
        // as well.
        if (!App.instance.visitor)
            presenter.userDeviceList()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // A scan starts only while the list is empty, so regaining focus after devices were found
        // does not rescan.
        if (hasFocus && deviceList.size == 0) {
            if (!BleManager.getInstance().isBlueEnable) {
                showLoadingDialog("正在打开蓝牙...")
                // Checks again every 500 ms until Bluetooth is switched on, without blocking the screen
                rv_device.removeCallbacks(waitBluetooth)
                rv_device.postDelayed(waitBluetooth, 500)
                return
            }
            hideLoadingDialog()
            scan()
        }
    }

    /**
     * Re-enters the focus handler as if focused. It is posted on rv_device, and onDestroy removes
     * it there.
     */
    private val waitBluetooth = Runnable { onWindowFocusChanged(true) }

    private fun startAnimation() {
        // The shrink-and-lift animation is skipped when the button already reads "刷新".
        if (btn_refresh.text != "刷新") {
            ObjectAnimator.ofFloat(iv_circle1, View.SCALE_Y, 1f, 0.6f).setDuration(500).start()
            ObjectAnimator.ofFloat(iv_circle1, View.SCALE_X, 1f, 0.6f).setDuration(500).start()
            ObjectAnimator.ofFloat(iv_circle2, View.SCALE_Y, 1f, 0.6f).setDuration(500).start()
            ObjectAnimator.ofFloat(iv_circle2, View.SCALE_X, 1f, 0.6f).setDuration(500).start()
            ObjectAnimator.ofFloat(iv_phone, View.SCALE_Y, 1f, 0.6f).setDuration(500).start()
            ObjectAnimator.ofFloat(iv_phone, View.SCALE_X, 1f, 0.6f).setDuration(500).start()
            ObjectAnimator.ofFloat(iv_circle1, View.TRANSLATION_Y, -200f).setDuration(500).start()
            ObjectAnimator.ofFloat(iv_circle2, View.TRANSLATION_Y, -200f).setDuration(500).start()
            ObjectAnimator.ofFloat(iv_phone, View.TRANSLATION_Y, -200f).setDuration(500).start()
            ObjectAnimator.ofFloat(rv_device, View.TRANSLATION_Y, -300f).setDuration(500).start()
        }
    }

    private fun scan() {
        BleManager.getInstance().scan(MyBleScanCallback(this))
    }

    override fun initData() {
        animator = ObjectAnimator.ofFloat(iv_circle2, View.ROTATION, 0f, 360f)
        animator!!.interpolator = LinearInterpolator()
        // 100 repeats plus the first run give 101 turns of 2000 ms each, about 202 s of rotation
        // unless paused.
        animator!!.repeatCount = 100
        animator!!.duration = 2000
        animator!!.start()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun bleConEvent(conEvent: BleEvent) {
        if (conEvent.isConnect) {
            if (TextUtils.isEmpty(deviceName)) return
            delay++
            Log.v("scanBle", delay.toString() + "," + DeviceBean.getInstance().wifiState)
            // When wifiState is 0, the loading dialog stays up until the fifth connect event, then
            // network configuration opens with type 0. Any other state ends the wait on the first
            // event.
            if (DeviceBean.getInstance().wifiState == 0) {
                if (delay == 5) {
                    hideLoadingDialog()
                    val intent = Intent(this, NetConfigActivity::class.java)
                    intent.putExtra("type", 0)
                    startActivity(intent)
                    finish()
                }
            } else {
                hideLoadingDialog()
                if (!App.instance.visitor) {
                    val devices = ArrayList<UserDeviceBean>()
                    // For example, if no bound entry has blueName equal to the tapped name,
                    // BindDeviceActivity opens before this screen finishes.
                    for (bean in userDeviceList) {
                        if (bean.blueName == deviceName)
                            devices.add(bean)
                    }
                    if (devices.size == 0)
                        startActivity(Intent(this, BindDeviceActivity::class.java))
                }
                finish()
            }
        } else {
            // Clearing the shared device means the next onScanStarted will not put it back at the
            // top of the list.
            DeviceBean.getInstance().bleDevice = null
        }
        // Redraws the list on every event, connect or disconnect.
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Unregistering in finish stops further events from reaching this screen once it begins
     * closing; onDestroy unregisters a screen destroyed without finish.
     */
    override fun finish() {
        super.finish()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        // Drops a pending Bluetooth poll so it cannot run against a destroyed screen.
        rv_device.removeCallbacks(waitBluetooth)
        // Stops an active scan so its callback stops updating this screen.
        if (BleManager.getInstance().scanSate == BleScanState.STATE_SCANNING)
            BleManager.getInstance().cancelScan()
    }

    override fun sendCmdSuccess() {

    }

    override fun setDeviceAutoAdaptInfo(data: DeviceAutoAdaptBean?) {

    }

    override fun success() {

    }

    /**
     * Filled by setUserDeviceList and read only in bleConEvent to decide whether a newly connected
     * device still needs binding.
     */
    private val userDeviceList = ArrayList<UserDeviceBean>()
    override fun setUserDeviceList(data: MutableList<UserDeviceBean>) {
        // Null or empty data leaves the list unchanged; other entries are appended to what is
        // already there.
        if (!(data.isNullOrEmpty()) && data.size > 0)
            for (bean in data) {
                userDeviceList.add(bean)
            }
    }

    /**
     * Each callback reads the activity from the weak reference and does nothing if it is gone.
     */
    class MyBleScanCallback(mActivity: ScanBleActivity) : BleScanCallback() {
        /**
         * The weak reference lets a scan still in progress avoid keeping a closed activity in
         * memory.
         */
        var cActivity = WeakReference<ScanBleActivity>(mActivity)

        override fun onScanStarted(success: Boolean) {
            val activity = cActivity.get()
            if (activity != null) {
                Log.d("scan", "扫描开始")
                // The text changes only when the scan really started, which keeps the refresh
                // button usable after a failed start.
                if (success) activity.btn_refresh.text = "寻找中..."
                // Each scan rebuilds the list, with the currently connected device, if any, first.
                activity.deviceList.clear()
                if (DeviceBean.getInstance().bleDevice != null)
                    activity.deviceList.add(DeviceBean.getInstance().bleDevice)
                activity.mAdapter.notifyDataSetChanged()
                return
            }
        }

        override fun onScanning(bleDevice: BleDevice?) {
            val activity = cActivity.get()
            if (activity != null) {
                if (bleDevice == null) return
                // Devices without a name are left out, since the tap handler reads the name.
                if (bleDevice.name != null) {
                    activity.deviceList.add(bleDevice)
                    // The new device is always last, so only that index is announced to the
                    // adapter.
                    activity.mAdapter.notifyItemInserted(activity.deviceList.size - 1)
                }
                return
            }
        }

        override fun onScanFinished(scanResultList: MutableList<BleDevice>?) {
            val activity = cActivity.get()
            if (activity != null) {
                Log.d("scan", "扫描结束")
                // Pausing keeps the rotation position, so the refresh button can resume from it.
                activity.animator!!.pause()
                activity.btn_refresh.text = "刷新"
                // The empty message shows only when nothing was listed, counting the connected
                // device added at scan start.
                if (activity.deviceList.size == 0) {
                    activity.iv_empty.visibility = View.VISIBLE
                    activity.tv_empty.visibility = View.VISIBLE
                }
                return
            }
        }

    }
}
