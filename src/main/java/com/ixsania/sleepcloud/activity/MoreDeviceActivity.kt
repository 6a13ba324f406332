/*
 * Shows eight accessory slots of a connected host device and lets the user open a control screen
 * for a slot or start a pairing search on it. Slot data lives in the DeviceBean singleton. An
 * EventBus connection event redraws all eight rows through setDevicePart. A row tap either routes
 * by the text already in that row's label, or calls sendLinkPart and opens the loading dialog.
 * showDialog starts a background thread that copies the chosen slot into partType, partLineState
 * and partName once a second and posts the slot index to MyHandler, which writes devicePartType's
 * label into that row on the main thread; initView must run before any tap, since the thread and
 * onDestroy dereference mHandler with !!.
 */
package com.ixsania.sleepcloud.activity

import android.app.Dialog
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixsania.sleepcloud.R
import com.ixsania.sleepcloud.ble.BleControlCenter
import com.ixsania.sleepcloud.presenter.DevicePresenter
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import zzw.library.base.BaseMvpActivity
import zzw.library.bean.BleEvent
import zzw.library.bean.DeviceBean
import zzw.library.util.StatusBarUtil
import zzw.library.util.ToastUtil
import zzw.library.view.dialog.DialogHelper

/**
 * Extends BaseMvpActivity with DevicePresenter as its type argument, but no member here calls the
 * presenter; all slot work goes through DeviceBean and BleControlCenter directly.
 */
class MoreDeviceActivity : BaseMvpActivity<DevicePresenter>() {

    /**
     * Loop condition of the polling thread. It is written by showDialog, hideDialog and onDestroy,
     * and by the polling thread itself, so it is volatile: each side sees the other's write at the
     * next loop check.
     */
    @Volatile
    private var threadStart: Boolean = false
    /**
     * Count of polls in the current search, reset to 0 by showDialog. The polling thread stops
     * when it reaches 10, and with its one-second sleep that makes a search last about ten
     * seconds.
     */
    var timespan: Int = 0
    /**
     * Created once in initView; showDialog does nothing while it is null, so no search can start
     * before initView has run.
     */
    private var loadingDialog: Dialog? = null
    /**
     * Main-thread handler that turns a polled slot index into a label redraw; created in initView
     * and dereferenced with !! by the polling thread and onDestroy.
     */
    private var mHandler: Handler? = null
    /**
     * Slot index 0..7 of the row being searched, set by a row tap just before showDialog and sent
     * as the message what to MyHandler; it stays -1 until the first tap that starts a search.
     */
    private var devicePart = -1
    /**
     * This and the next fields hold a copy of whichever slot devicePart selects.
     */
    private var partType = -1
    /**
     * Only types 3, 6 and 7 put this name into the label that devicePartType builds.
     */
    private var partName: String? = null
    /**
     * Image of the row under search, chosen by the tap handler; devicePartType writes the matching
     * icon into it on each redraw.
     */
    private var imageView: ImageView? = null
    private var stateView: TextView? = null
    /**
     * 0 gives the offline status in devicePartType; every other value, the initial -1 included,
     * gives the online status.
     */
    private var partLineState = -1
    /**
     * Registers the activity for EventBus whenever the layout id is requested; the isRegistered
     * check keeps a repeated call from registering twice, which EventBus rejects with an
     * exception, and onDestroy undoes the registration.
     */
    override fun getLayoutId(): Int {
        //加载界面前判断是否注册广播
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        return R.layout.activity_more_device
    }

    /**
     * Delivered on the main thread because of ThreadMode.MAIN, so it can touch views directly. On
     * a connect event it redraws all eight rows from DeviceBean, and each slot name must be
     * non-null: the !! throws on a null name and leaves the later rows undrawn. On any other event
     * it only clears the stored bleDevice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun bleConEvent(conEvent: BleEvent) {
        if (conEvent.isConnect) {
            val type0 = DeviceBean.getInstance().devicePartType0
            val lineState0 = DeviceBean.getInstance().devicePartLineState0
            val name0 = DeviceBean.getInstance().devicePartName0
            var textView0: TextView = findViewById(R.id.tv_deviceType0)
            var imageView0: ImageView = findViewById(R.id.iv_device0)
            var stateView0: TextView = findViewById(R.id.tv_state0)
            setDevicePart(type0, lineState0, name0!!, textView0, imageView0, stateView0)

            // Rows 1 to 7 repeat the same read-and-draw step with their own DeviceBean fields and
            // view ids.
            val type1 = DeviceBean.getInstance().devicePartType1
            val lineState1 = DeviceBean.getInstance().devicePartLineState1
            val name1 = DeviceBean.getInstance().devicePartName1
            var textView1: TextView = findViewById(R.id.tv_deviceType1)
            var imageView1: ImageView = findViewById(R.id.iv_device1)
            var stateView1: TextView = findViewById(R.id.tv_state1)
            setDevicePart(type1, lineState1, name1!!, textView1, imageView1, stateView1)

            val type2 = DeviceBean.getInstance().devicePartType2
            val lineState2 = DeviceBean.getInstance().devicePartLineState2
            val name2 = DeviceBean.getInstance().devicePartName2
            var textView2: TextView = findViewById(R.id.tv_deviceType2)
            var imageView2: ImageView = findViewById(R.id.iv_device2)
            var stateView2: TextView = findViewById(R.id.tv_state2)
            setDevicePart(type2, lineState2, name2!!, textView2, imageView2, stateView2)

            val type3 = DeviceBean.getInstance().devicePartType3
            val lineState3 = DeviceBean.getInstance().devicePartLineState3
            val name3 = DeviceBean.getInstance().devicePartName3
            var textView3: TextView = findViewById(R.id.tv_deviceType3)
            var imageView3: ImageView = findViewById(R.id.iv_device3)
            var stateView3: TextView = findViewById(R.id.tv_state3)
            setDevicePart(type3, lineState3, name3!!, textView3, imageView3, stateView3)

            val type4 = DeviceBean.getInstance().devicePartType4
            val lineState4 = DeviceBean.getInstance().devicePartLineState4
            val name4 = DeviceBean.getInstance().devicePartName4
            var textView4: TextView = findViewById(R.id.tv_deviceType4)
            var imageView4: ImageView = findViewById(R.id.iv_device4)
            var stateView4: TextView = findViewById(R.id.tv_state4)
            setDevicePart(type4, lineState4, name4!!, textView4, imageView4, stateView4)

            val type5 = DeviceBean.getInstance().devicePartType5
            val lineState5 = DeviceBean.getInstance().devicePartLineState5
            val name5 = DeviceBean.getInstance().devicePartName5
            var textView5: TextView = findViewById(R.id.tv_deviceType5)
            var imageView5: ImageView = findViewById(R.id.iv_device5)
            var stateView5: TextView = findViewById(R.id.tv_state5)
            setDevicePart(type5, lineState5, name5!!, textView5, imageView5, stateView5)

            val type6 = DeviceBean.getInstance().devicePartType6
            val lineState6 = DeviceBean.getInstance().devicePartLineState6
            val name6 = DeviceBean.getInstance().devicePartName6
            var textView6: TextView = findViewById(R.id.tv_deviceType6)
            var imageView6: ImageView = findViewById(R.id.iv_device6)
            var stateView6: TextView = findViewById(R.id.tv_state6)
            setDevicePart(type6, lineState6, name6!!, textView6, imageView6, stateView6)

            val type7 = DeviceBean.getInstance().devicePartType7
            val lineState7 = DeviceBean.getInstance().devicePartLineState7
            val name7 = DeviceBean.getInstance().devicePartName7
            var textView7: TextView = findViewById(R.id.tv_deviceType7)
            var imageView7: ImageView = findViewById(R.id.iv_device7)
            var stateView7: TextView = findViewById(R.id.tv_state7)
            setDevicePart(type7, lineState7, name7!!, textView7, imageView7, stateView7)
        } else {
            // Only the device reference is cleared; the row labels keep their last text, so taps
            // still route by those labels after a disconnect.
            DeviceBean.getInstance().bleDevice = null
        }
    }

    /**
     * Draws one row from a slot's raw values in two steps: the line state sets the status text
     * first, then the type sets the label and image and may overwrite that status. Example: type
     * 3, state 1, name "A" gives label "窗帘(A)", the curtain image and status "在线". Type 0 with
     * state 1 gives "未绑定", the generic image and an empty status, because the type branch clears
     * what the state branch wrote.
     */
    private fun setDevicePart(
        deviceType: Int,
        deviceState: Int,
        deviceName: String,
        nameView: TextView,
        imgView: ImageView,
        stateView: TextView
    ) {
        // Only 0 and 1 write the status; any other state leaves the row's previous status text in
        // place.
        when (deviceState) {
            0 -> {
                stateView.text = "离线"
            }
            1 -> {
                stateView.text = "在线"
            }
        }

        // A type outside 0..7 leaves both the label and the image untouched, so the row keeps
        // whatever an earlier draw showed.
        when (deviceType) {
            0 -> {
                nameView.text = "未绑定"
                stateView.text = ""
                imgView.setImageResource(R.mipmap.img_device)
            }
            1 -> {
                nameView.text = "等待绑定"
                stateView.text = ""
                imgView.setImageResource(R.mipmap.img_device)
            }
            // Types 2, 4 and 5 set only the label, so the row keeps the image it showed before.
            2 -> {
                nameView.text = "心率带(" + deviceName + ")"
            }
            // The words in these labels are what initData's tap handlers search for, so changing
            // "窗帘", "灯泡" or "沙发" here changes which control screen a tap opens.
            3 -> {
                nameView.text = "窗帘(" + deviceName + ")"
                imgView.setImageResource(R.mipmap.img_curtains)
            }
            4 -> {
                nameView.text = "升降架(" + deviceName + ")"
            }
            5 -> {
                nameView.text = "遥控器(" + deviceName + ")"
            }
            6 -> {
                nameView.text = "灯泡(" + deviceName + ")"
                imgView.setImageResource(R.mipmap.img_bulb)
            }
            7 -> {
                nameView.text = "沙发(" + deviceName + ")"
                imgView.setImageResource(R.mipmap.img_sofa)
            }
        }
    }

    /**
     * Builds the label for the slot last copied by the polling thread from partType, partName and
     * partLineState. As a side effect it sets imageView's icon and the status text. It runs on the
     * main thread, called from MyHandler. Unlike setDevicePart, types 2, 4 and 5 get a plain name
     * with no brackets and the generic image, and type 1 falls to the else branch and reads "未绑定".
     */
    private fun devicePartType(): String {
        var deviceName: String
        when (partType) {
            0 -> {
                deviceName = "未绑定"
            }
            2 -> {
                deviceName = "心率带"
                imageView?.setImageResource(R.mipmap.img_device)
                // Any state other than 0 counts as online here, whereas setDevicePart writes
                // nothing for values other than 0 and 1.
                if (partLineState == 0) {
                    stateView?.text = "状态：离线"
                } else {
                    stateView?.text = "状态：在线"
                }
            }
            3 -> {
                // partName is concatenated as it is, so a null name appears as the text "null"
                // inside the brackets.
                deviceName = "窗帘(" + partName + ")"
                imageView?.setImageResource(R.mipmap.img_curtains)
                if (partLineState == 0) {
                    stateView?.text = "状态：离线"
                } else {
                    stateView?.text = "状态：在线"
                }
            }
            4 -> {
                deviceName = "升降架"
                imageView?.setImageResource(R.mipmap.img_device)
                if (partLineState == 0) {
                    stateView?.text = "状态：离线"
                } else {
                    stateView?.text = "状态：在线"
                }
            }
            5 -> {
                deviceName = "遥控器"
                imageView?.setImageResource(R.mipmap.img_device)
                if (partLineState == 0) {
                    stateView?.text = "状态：离线"
                } else {
                    stateView?.text = "状态：在线"
                }
            }
            6 -> {
                deviceName = "灯泡(" + partName + ")"
                imageView?.setImageResource(R.mipmap.img_bulb)
                if (partLineState == 0) {
                    stateView?.text = "状态：离线"
                } else {
                    stateView?.text = "状态：在线"
                }
            }
            7 -> {
                deviceName = "沙发(" + partName + ")"
                imageView?.setImageResource(R.mipmap.img_sofa)
                if (partLineState == 0) {
                    stateView?.text = "状态：离线"
                } else {
                    stateView?.text = "状态：在线"
                }
            }
            else -> {
                deviceName = "未绑定"
            }
        }
        return deviceName
    }

    /**
     * Sets up the status bar, the header and the two objects that later code relies on:
     * loadingDialog and mHandler. MyHandler's no-argument Handler constructor binds it to the
     * looper of the thread that creates it, which is the main thread here, so handleMessage can
     * update views even though its messages come from the polling thread.
     */
    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)

        var iv_back: ImageView = findViewById(R.id.iv_back)
        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        var tv_title: TextView = findViewById(R.id.tv_title)
        tv_title.text = "更多设备"
        var iv_menu: ImageView = findViewById(R.id.iv_menu)
        iv_menu.visibility = View.GONE

        //dialog
        loadingDialog = DialogHelper.getLoadingDialog(this, false)
        mHandler = MyHandler(this)
    }

    /**
     * Wires a tap handler on each of the eight rows. Each handler reads its row's current label,
     * which bleConEvent or a finished search wrote, and routes by substring. A label with "沙发",
     * "窗帘" or "灯泡" opens the sofa, curtain or bulb control screen with the slot index in the
     * "devicePart" extra. Any other label sends sendLinkPart(slot, 1) and starts a search.
     */
    override fun initData() {
        var ll_0: LinearLayout = findViewById(R.id.ll_0)
        ll_0.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var tv_deviceType0: TextView = findViewById(R.id.tv_deviceType0)
                // The first matching branch wins, so a label that holds more than one keyword,
                // such as "沙发(窗帘)", opens the sofa screen.
                if (tv_deviceType0.text.toString().contains("沙发")) {
                    var intent: Intent = Intent(this@MoreDeviceActivity, SofaControlActivity::class.java)
                    intent.putExtra("devicePart", 0)
                    startActivity(intent)
                } else if (tv_deviceType0.text.toString().contains("窗帘")) {
                    var intent: Intent = Intent(this@MoreDeviceActivity, CurtainControlActivity::class.java)
                    intent.putExtra("devicePart", 0)
                    startActivity(intent)
                } else if (tv_deviceType0.text.toString().contains("灯泡")) {
                    var intent: Intent = Intent(this@MoreDeviceActivity, BulbControlActivity::class.java)
                    intent.putExtra("devicePart", 0)
                    startActivity(intent)
                } else {
                    // Only the return value is checked. 500 and -1 each show their own toast and
                    // start nothing; any other value counts as sent and starts the search.
                    var flag = BleControlCenter.sendLinkPart(0, 1)
                    if (flag == 500) {
                        ToastUtil.showMessage("请先连接主机设备")
                    } else if (flag == -1) {
                        ToastUtil.showMessage("指令下发失败")
                    } else {
                        // devicePart and imageView tell the polling thread and the handler which
                        // row to update, so they are set before the dialog starts that thread.
                        devicePart = 0
                        imageView = findViewById(R.id.iv_device0)
                        showDialog("正在搜索附近设备...")
                    }
                }
            }
        })
        // Rows 1 to 7 repeat row 0's handler with their own view ids. For each row, the index
        // passed in the extra, to sendLinkPart and to devicePart must be the same number.
        var ll_1: LinearLayout = findViewById(R.id.ll_1)
        ll_1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var tv_deviceType1: TextView = findViewById(R.id.tv_deviceType1)
                if (tv_deviceType1.text.toString().contains("沙发")) {
                    var intent: Intent = Intent(this@MoreDeviceActivity, SofaControlActivity::class.java)
                    intent.putExtra("devicePart", 1)
                    startActivity(intent)
                } else if (tv_deviceType1.text.toString().contains("窗帘")) {
                    var intent: Intent = Intent(this@MoreDeviceActivity, CurtainControlActivity::class.java)
                    intent.putExtra("devicePart", 1)
                    startActivity(intent)
                } else if (tv_deviceType1.text.toString().contains("灯泡")) {
                    var intent: Intent = Intent(this@MoreDeviceActivity, BulbControlActivity::class.java)
                    intent.putExtra("devicePart", 1)
                    startActivity(intent)
                } else {
                    var flag = BleControlCenter.sendLinkPart(1, 1)
                    if (flag == 500) {
                        ToastUtil.showMessage("请先连接主机设备")
                    } else if (flag == -1) {
                        ToastUtil.showMessage("指令下发失败")
                    } else {
                        devicePart = 1
                        imageView = findViewById(R.id.iv_device1)
                        showDialog("正在搜索附近设备...")
                    }
                }
            }
        })
        var ll_2: LinearLayout = findViewById(R.id.ll_2)
        ll_2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var tv_deviceType2: TextView = findViewById(R.id.tv_deviceType2)
                if (tv_deviceType2.text.toString().contains("沙发")) {
                    var intent: Intent = Intent(this@MoreDeviceActivity, SofaControlActivity::class.java)
                    intent.putExtra("devicePart", 2)
                    startActivity(intent)
                } else if (tv_deviceType2.text.toString().contains("窗帘")) {
                    var intent: Intent = Intent(this@MoreDeviceActivity, CurtainControlActivity::class.java)
                    intent.putExtra("devicePart", 2)
                    startActivity(intent)
                } else if (tv_deviceType2.text.toString().contains("灯泡")) {
                    var intent: Intent = Intent(this@MoreDeviceActivity, BulbControlActivity::class.java)
                    intent.putExtra("devicePart", 2)
                    startActivity(intent)
                } else {
                    var flag = BleControlCenter.sendLinkPart(2, 1)
                    if (flag == 500) {
                        ToastUtil.showMessage("请先连接主机设备")
                    } else if (flag == -1) {
                        ToastUtil.showMessage("指令下发失败")
                    } else {
                        devicePart = 2
                        imageView = findViewById(R.id.iv_device2)
                        showDialog("正在搜索附近设备...")
                    }
                }
            }
        })
        var ll_3: LinearLayout = findViewById(R.id.ll_3)
        ll_3.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var tv_deviceType3: TextView = findViewById(R.id.tv_deviceType3)
                if (tv_deviceType3.text.toString().contains("沙发")) {
                    var intent: Intent = Intent(this@MoreDeviceActivity, SofaControlActivity::class.java)
                    intent.putExtra("devicePart", 3)
                    startActivity(intent)
                } else if (tv_deviceType3.text.toString().contains("窗帘")) {
                    var intent: Intent = Intent(this@MoreDeviceActivity, CurtainControlActivity::class.java)
                    intent.putExtra("devicePart", 3)
                    startActivity(intent)
                } else if (tv_deviceType3.text.toString().contains("灯泡")) {
                    var intent: Intent = Intent(this@MoreDeviceActivity, BulbControlActivity::class.java)
                    intent.putExtra("devicePart", 3)
                    startActivity(intent)
                } else {
                    var flag = BleControlCenter.sendLinkPart(3, 1)
                    if (flag == 500) {
                        ToastUtil.showMessage("请先连接主机设备")
                    } else if (flag == -1) {
                        ToastUtil.showMessage("指令下发失败")
                    } else {
                        devicePart = 3
                        imageView = findViewById(R.id.iv_device3)
                        showDialog("正在搜索附近设备...")
                    }
                }
            }
        })
        var ll_4: LinearLayout = findViewById(R.id.ll_4)
        ll_4.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var tv_deviceType4: TextView = findViewById(R.id.tv_deviceType4)
                if (tv_deviceType4.text.toString().contains("沙发")) {
                    var intent: Intent = Intent(this@MoreDeviceActivity, SofaControlActivity::class.java)
                    intent.putExtra("devicePart", 4)
                    startActivity(intent)
                } else if (tv_deviceType4.text.toString().contains("窗帘")) {
                    var intent: Intent = Intent(this@MoreDeviceActivity, CurtainControlActivity::class.java)
                    intent.putExtra("devicePart", 4)
                    startActivity(intent)
                } else if (tv_deviceType4.text.toString().contains("灯泡")) {
                    var intent: Intent = Intent(this@MoreDeviceActivity, BulbControlActivity::class.java)
                    intent.putExtra("devicePart", 4)
                    startActivity(intent)
                } else {
                    var flag = BleControlCenter.sendLinkPart(4, 1)
                    if (flag == 500) {
                        ToastUtil.showMessage("请先连接主机设备")
                    } else if (flag == -1) {
                        ToastUtil.showMessage("指令下发失败")
                    } else {
                        devicePart = 4
                        imageView = findViewById(R.id.iv_device4)
                        showDialog("正在搜索附近设备...")
                    }
                }
            }
        })
        var ll_5: LinearLayout = findViewById(R.id.ll_5)
        ll_5.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var tv_deviceType5: TextView = findViewById(R.id.tv_deviceType5)
                if (tv_deviceType5.text.toString().contains("沙发")) {
                    var intent: Intent = Intent(this@MoreDeviceActivity, SofaControlActivity::class.java)
                    intent.putExtra("devicePart", 5)
                    startActivity(intent)
                } else if (tv_deviceType5.text.toString().contains("窗帘")) {
                    var intent: Intent = Intent(this@MoreDeviceActivity, CurtainControlActivity::class.java)
                    intent.putExtra("devicePart", 5)
                    startActivity(intent)
                } else if (tv_deviceType5.text.toString().contains("灯泡")) {
                    var intent: Intent = Intent(this@MoreDeviceActivity, BulbControlActivity::class.java)
                    intent.putExtra("devicePart", 5)
                    startActivity(intent)
                } else {
                    var flag = BleControlCenter.sendLinkPart(5, 1)
                    if (flag == 500) {
                        ToastUtil.showMessage("请先连接主机设备")
                    } else if (flag == -1) {
                        ToastUtil.showMessage("指令下发失败")
                    } else {
                        devicePart = 5
                        imageView = findViewById(R.id.iv_device5)
                        showDialog("正在搜索附近设备...")
                    }
                }
            }
        })
        var ll_6: LinearLayout = findViewById(R.id.ll_6)
        ll_6.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var tv_deviceType6: TextView = findViewById(R.id.tv_deviceType6)
                if (tv_deviceType6.text.toString().contains("沙发")) {
                    var intent: Intent = Intent(this@MoreDeviceActivity, SofaControlActivity::class.java)
                    intent.putExtra("devicePart", 6)
                    startActivity(intent)
                } else if (tv_deviceType6.text.toString().contains("窗帘")) {
                    var intent: Intent = Intent(this@MoreDeviceActivity, CurtainControlActivity::class.java)
                    intent.putExtra("devicePart", 6)
                    startActivity(intent)
                } else if (tv_deviceType6.text.toString().contains("灯泡")) {
                    var intent: Intent = Intent(this@MoreDeviceActivity, BulbControlActivity::class.java)
                    intent.putExtra("devicePart", 6)
                    startActivity(intent)
                } else {
                    var flag = BleControlCenter.sendLinkPart(6, 1)
                    if (flag == 500) {
                        ToastUtil.showMessage("请先连接主机设备")
                    } else if (flag == -1) {
                        ToastUtil.showMessage("指令下发失败")
                    } else {
                        devicePart = 6
                        imageView = findViewById(R.id.iv_device6)
                        showDialog("正在搜索附近设备...")
                    }
                }
            }
        })
        // Row 7 is the last slot; neither the polling thread nor MyHandler handles an index above
        // 7.
        var ll_7: LinearLayout = findViewById(R.id.ll_7)
        ll_7.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var tv_deviceType7: TextView = findViewById(R.id.tv_deviceType7)
                if (tv_deviceType7.text.toString().contains("沙发")) {
                    var intent: Intent = Intent(this@MoreDeviceActivity, SofaControlActivity::class.java)
                    intent.putExtra("devicePart", 7)
                    startActivity(intent)
                } else if (tv_deviceType7.text.toString().contains("窗帘")) {
                    var intent: Intent = Intent(this@MoreDeviceActivity, CurtainControlActivity::class.java)
                    intent.putExtra("devicePart", 7)
                    startActivity(intent)
                } else if (tv_deviceType7.text.toString().contains("灯泡")) {
                    var intent: Intent = Intent(this@MoreDeviceActivity, BulbControlActivity::class.java)
                    intent.putExtra("devicePart", 7)
                    startActivity(intent)
                } else {
                    var flag = BleControlCenter.sendLinkPart(7, 1)
                    if (flag == 500) {
                        ToastUtil.showMessage("请先连接主机设备")
                    } else if (flag == -1) {
                        ToastUtil.showMessage("指令下发失败")
                    } else {
                        devicePart = 7
                        imageView = findViewById(R.id.iv_device7)
                        showDialog("正在搜索附近设备...")
                    }
                }
            }
        })
    }

    //显示dialog
    private fun showDialog(text: String?) {
        // The whole search depends on loadingDialog: while it is null, no dialog is shown and no
        // thread starts.
        if (loadingDialog != null) {
            var tv_load_dialog: TextView = loadingDialog!!.findViewById(R.id.tv_load_dialog)
            tv_load_dialog.text = text
            loadingDialog!!.show()
            // threadStart and timespan are set before the thread starts, so the first loop check
            // already sees a running search with a zero count.
            threadStart = true
            timespan = 0
            //每秒轮询一次设备类型，找到设备或约10秒后隐藏dialog
            var pollingThread: Thread = Thread(object : Runnable {
                override fun run() {
                    while (threadStart) {
                        try {
                            // devicePart picks which DeviceBean slot is copied. The copy goes into
                            // activity fields because MyHandler's message carries only the slot
                            // index, and devicePartType reads the values from those fields.
                            if (devicePart == 0) {
                                partType = DeviceBean.getInstance().devicePartType0
                                partLineState = DeviceBean.getInstance().devicePartLineState0
                                partName = DeviceBean.getInstance().devicePartName0
                            } else if (devicePart == 1) {
                                partType = DeviceBean.getInstance().devicePartType1
                                partLineState = DeviceBean.getInstance().devicePartLineState1
                                partName = DeviceBean.getInstance().devicePartName1
                            } else if (devicePart == 2) {
                                partType = DeviceBean.getInstance().devicePartType2
                                partLineState = DeviceBean.getInstance().devicePartLineState2
                                partName = DeviceBean.getInstance().devicePartName2
                            } else if (devicePart == 3) {
                                partType = DeviceBean.getInstance().devicePartType3
                                partLineState = DeviceBean.getInstance().devicePartLineState3
                                partName = DeviceBean.getInstance().devicePartName3
                            } else if (devicePart == 4) {
                                partType = DeviceBean.getInstance().devicePartType4
                                partLineState = DeviceBean.getInstance().devicePartLineState4
                                partName = DeviceBean.getInstance().devicePartName4
                            } else if (devicePart == 5) {
                                partType = DeviceBean.getInstance().devicePartType5
                                partLineState = DeviceBean.getInstance().devicePartLineState5
                                partName = DeviceBean.getInstance().devicePartName5
                            } else if (devicePart == 6) {
                                partType = DeviceBean.getInstance().devicePartType6
                                partLineState = DeviceBean.getInstance().devicePartLineState6
                                partName = DeviceBean.getInstance().devicePartName6
                            } else if (devicePart == 7) {
                                partType = DeviceBean.getInstance().devicePartType7
                                partLineState = DeviceBean.getInstance().devicePartLineState7
                                partName = DeviceBean.getInstance().devicePartName7
                            }
                            // Stop condition: any type other than 0 or 1. The current pass still
                            // finishes: the message below is sent, timespan becomes 1 and the
                            // thread sleeps once more before the loop check ends it.
                            if (partType != 0 && partType != 1) {
                                hideDialog()
                                timespan = 0
                                threadStart = false
                            }
                            // Posted on every pass, found or not, so the row shows each poll's
                            // value; the slot index picks the label view in MyHandler.
                            mHandler!!.sendEmptyMessage(devicePart)

                            timespan++
                            Log.v("搜索", timespan.toString())
                            // Trace for a slot that stays 0: passes 1 to 10 each post a redraw.
                            // The tenth increment makes timespan 10, the dialog closes, and the
                            // loop ends after the following sleep, about ten seconds after the
                            // tap.
                            if (timespan == 10) {
                                hideDialog()
                                timespan = 0
                                threadStart = false
                                Log.v("搜索", "隐藏-" + timespan)
                            }

                            // The sleep is what spaces the polls one second apart. It is the last
                            // step of a pass, so an interrupt only cuts it short, and the loop
                            // goes on while threadStart is true.
                            Thread.sleep(1000)
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }
                    }
                }
            })
            pollingThread.start()
        }
    }

    /**
     * Carries redraws from the polling thread to the main looper. It holds the activity only
     * through a WeakReference, so a queued message does not keep a finished activity reachable.
     */
    class MyHandler(activity: MoreDeviceActivity) :
        Handler() {
        private var cActivity: WeakReference<MoreDeviceActivity>? = null
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // The polling thread may still send one message after onDestroy removed the queued
            // ones; it is dropped if the activity is gone by then.
            val activity = cActivity!!.get() ?: return
            // msg.what is the slot index from the polling thread. Each case finds that row's label
            // and writes devicePartType's text into it, which also updates imageView. Indexes
            // outside 0..7 do nothing.
            when (msg.what) {
                0 -> {
                    var tv_deviceType0: TextView = activity.findViewById(R.id.tv_deviceType0)
                    tv_deviceType0.text = activity.devicePartType()
                }
                1 -> {
                    var tv_deviceType1: TextView = activity.findViewById(R.id.tv_deviceType1)
                    tv_deviceType1.text = activity.devicePartType()
                }
                2 -> {
                    var tv_deviceType2: TextView = activity.findViewById(R.id.tv_deviceType2)
                    tv_deviceType2.text = activity.devicePartType()
                }
                3 -> {
                    var tv_deviceType3: TextView = activity.findViewById(R.id.tv_deviceType3)
                    tv_deviceType3.text = activity.devicePartType()
                }
                4 -> {
                    var tv_deviceType4: TextView = activity.findViewById(R.id.tv_deviceType4)
                    tv_deviceType4.text = activity.devicePartType()
                }
                5 -> {
                    var tv_deviceType5: TextView = activity.findViewById(R.id.tv_deviceType5)
                    tv_deviceType5.text = activity.devicePartType()
                }
                6 -> {
                    var tv_deviceType6: TextView = activity.findViewById(R.id.tv_deviceType6)
                    tv_deviceType6.text = activity.devicePartType()
                }
                7 -> {
                    var tv_deviceType7: TextView = activity.findViewById(R.id.tv_deviceType7)
                    tv_deviceType7.text = activity.devicePartType()
                }
            }
        }

        /**
         * The reference is set at construction, so the !! on cActivity in handleMessage always
         * finds a WeakReference, though its target may be gone.
         */
        init {
            cActivity = WeakReference(activity)
        }
    }

    // 隐藏dialog
    private fun hideDialog() {
        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
            threadStart = false
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Undoes the EventBus registration made in getLayoutId so the bus no longer holds this
     * activity; mHandler must exist here, so initView has to have run.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        // Drops redraws still queued for this activity and closes a search dialog still shown.
        // The flag below ends the polling loop after its current sleep.
        mHandler!!.removeCallbacksAndMessages(null)
        loadingDialog?.dismiss()
        threadStart = false
    }
}
