/*
 * Drives a bed-control screen. It shows live heights and pressures from the shared DeviceBean
 * singleton, turns seek-bar and preset-button input into lift, hardness and mode commands, and
 * animates inflation icons while pressure changes. Connection changes arrive as BleEvent posts on
 * the main thread and re-arm one-shot sync flags, so the next setDeviceValue call copies device
 * values into the seek bars once and later calls only refresh the number labels. Seek-bar commands
 * go through sendElectricalCmd or sendHardnessCmd, which choose between a Bluetooth send through
 * the presenter and a cloud call, based on the connected device name and the bound UserDeviceBean.
 * A Timer started in onResume posts a tick every 600 ms to MyHandler, which runs a four-tick
 * reveal-and-hide cycle over nine icons while an animation flag is set. The presenter's list and
 * auto-adapt callbacks fill deviceData and autoAdaptId, and the two auto-adapt switches need
 * autoAdaptId before they send anything.
 */
package com.ixsania.sleepcloud.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import androidx.core.content.res.ResourcesCompat
import com.ixsania.sleepcloud.R
import com.ixsania.sleepcloud.activity.MoreDeviceActivity
import com.ixsania.sleepcloud.activity.NetConfigActivity
import com.ixsania.sleepcloud.activity.ScanBleActivity
import com.ixsania.sleepcloud.ble.BleControlCenter
import com.ixsania.sleepcloud.contract.DeviceControlContract
import com.ixsania.sleepcloud.presenter.DevicePresenter
import com.ixsania.sleepcloud.view.ExclamatorySeekBar
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask
import kotlinx.android.synthetic.main.fragment_device.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import zzw.library.App
import zzw.library.base.BaseMvpFragment
import zzw.library.bean.BleEvent
import zzw.library.bean.DeviceAutoAdaptBean
import zzw.library.bean.DeviceBean
import zzw.library.bean.UserDeviceBean
import zzw.library.constant.VariableName
import zzw.library.util.StatusBarUtil
import zzw.library.util.ToastUtil

/**
 * Implements DeviceView so the presenter can hand back device lists, auto-adapt settings and
 * command results. The presenter property used throughout is not declared here, so it is inherited
 * from BaseMvpFragment.
 */
class DeviceFragment : BaseMvpFragment<DevicePresenter>(), DeviceControlContract.DeviceView {

    internal var rightOffset = 0
    internal var offSet = 0
    /**
     * Last known pressures, filled by initDeviceValue. The Head fields hold the main pressures
     * (leftPressure/rightPressure or psbl/psbr) and the Bottom fields hold the waist pressures
     * (pswl/pswr). hardnessControl copies the three untouched values into each command.
     */
    private var leftBottomValue = 0
    private var leftHeadValue = 0
    private var rightBottomValue = 0
    private var rightHeadValue = 0
    /**
     * Seek-bar positions at the last stop in hardness mode, seeded in onResume. onProgressStop
     * compares each new stop with them to choose the inflate or deflate icon set. For example, a
     * baseline of 40 and a stop at 60 gives inflationType 0.
     */
    private var leftSeekBarValue = 0
    private var rightSeekBarValue = 0
    internal var mCurPosX: Float = 0f
    internal var mCurPosY: Float = 0f
    internal var mPosX: Float = 0f
    internal var mPosY: Float = 0f
    internal var isLeftScroll = true

    /**
     * Tick counter for MyHandler. It goes to 1, 2 and 3 on successive ticks and is reset to 0 on
     * the fourth, whether or not an animation flag is set.
     */
    var num = 0
    /**
     * Set by hardnessControl and cleared by a post 10000 ms later, and also cleared
     * (isStartAnimation only) in onResume. With 600 ms ticks that is about 16 ticks, four full
     * cycles. isStartAnimation drives the head icons 1 to 6 and isStartWaistAnimation the waist
     * icons 7 to 9.
     */
    var isStartAnimation = false
    var isStartWaistAnimation = false
    private var handler: MyHandler? = null
    /**
     * 0 when the last stop was above the baseline and 1 otherwise, including an equal value.
     * MyHandler uses it to pick the order in which icons appear.
     */
    var inflationType = 0
    var timer: Timer? = null
    /**
     * Motor heights in the slot order that sendElectricalCmd writes back: ms1 leftTop, ms2
     * leftBottom, ms3 rightTop, ms4 rightBottom. They keep their previous values whenever
     * initDeviceValue finds no source.
     */
    private var ms1 = 0
    private var ms2 = 0
    private var ms3 = 0
    private var ms4 = 0
    /**
     * Id from setDeviceAutoAdaptInfo. While it is null or empty, both auto-adapt switches snap
     * back off and send nothing.
     */
    private var autoAdaptId: String? = null

    /**
     * Bound device record that decides the command route. When it is null, Bluetooth is the only
     * route sendElectricalCmd and sendHardnessCmd can take.
     */
    internal var userDeviceBean: UserDeviceBean? = null
    /**
     * True while the left side tab is selected. liftControl, hardnessControl and setDeviceValue
     * read it to pick which pair of slots a bar controls.
     */
    private var isLeft = true
    //电动标记
    private var leftLift = true
    private var rightLift = true
    //硬度标记
    private var leftHardness = true
    private var rightHardness = true
    //当前模式
    private var currentType = 1
    /**
     * Emptied by getDeviceList and refilled by setUserDeviceList. It stays empty for visitors.
     */
    internal var deviceData = ArrayList<UserDeviceBean>()

    /**
     * Registers for BleEvent and creates handler as side effects of returning the layout.
     * inflationAnimation uses handler with !!, so this must run before the first onResume. The
     * isRegistered check prevents a second register call, which EventBus rejects for an
     * already-registered subscriber.
     */
    override fun getLayoutId(): Int {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        handler = MyHandler(this)
        return R.layout.fragment_device
    }

    /**
     * Runs on the main thread for each connection change. On connect it shows the device name,
     * refreshes the values and picks the Wi-Fi icon from wifiState, where 1 selects the connected
     * icon. On disconnect it clears the shared bleDevice, which sends later commands down the
     * cloud path, sets a label by connectType, zeroes the labels and bars, and re-arms all four
     * sync flags.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun bleConEvent(conEvent: BleEvent) {
        val isConnect = conEvent.isConnect
        if (isConnect) {
            tv_device.text = DeviceBean.getInstance().bleDevice.name
            setDeviceValue()
            if (DeviceBean.getInstance().wifiState == 1) {
                iv_wifi.setImageResource(R.mipmap.ic_wifi_connect)
            } else {
                iv_wifi.setImageResource(R.mipmap.ic_wifi)
            }
        } else {
            DeviceBean.getInstance().bleDevice = null
            iv_wifi.setImageResource(R.mipmap.ic_wifi)
            val flag = conEvent.connectType
            // A connectType that matches none of the three constants leaves the previous label
            // text in place.
            if (flag == VariableName.CONNECT_FAILED) {
                tv_device.text = "蓝牙重连中"
            } else if (flag == VariableName.CONNECT_MANUAL_DISCONNECT) {
                tv_device.text = "暂无设备连接"
            } else if (flag == VariableName.CONNECT_AUTO_DISCONNECT) {
                tv_device.text = "蓝牙连接断开"
            }
            tv_left_curValue.text = "00"
            tv_right_curValue.text = "00"
            left_seekBar.setProgress(0)
            right_seekBar.setProgress(0)
            // Re-armed so the first status update after reconnecting moves the bars again.
            leftLift = true
            rightLift = true
            leftHardness = true
            rightHardness = true
        }
    }

    /**
     * Sets up the translucent status bar, the value font and the navigation listeners. The
     * device-control listeners are attached separately in initData.
     */
    override fun initView() {
        //设置状态栏透明
        StatusBarUtil.setRootViewFitsSystemWindows(activity as Activity, false)
        StatusBarUtil.setTranslucentStatus(activity as Activity)
        StatusBarUtil.setStatusBarDarkTheme(activity as Activity, false)


        val typeface = ResourcesCompat.getFont(context!!, R.font.din_medium)
        tv_left_curValue.typeface = typeface
        tv_right_curValue.typeface = typeface
        tv_tempValue.typeface = typeface

        //绑定设备
        btn_next.setOnClickListener {
            // The guide button is a two-step flow keyed on its own text. The first press changes
            // the step text and image and relabels the button; the second press hides the guide
            // and opens scanning.
            if (btn_next.text == "下一步") {
                tv_1.text = "接入设备床尾端口"
                iv_step.setImageResource(R.mipmap.img_step2)
                btn_next.text = "绑定设备"
            } else if (btn_next.text == "绑定设备") {
                cl_1.visibility = View.GONE
                val intent = Intent(activity, ScanBleActivity::class.java)
                startActivity(intent)
            }
        }
        //设备列表
        tv_device.setOnClickListener(DeviceClickListener(this))
        // The arrow forwards to the device label, so both share one DeviceClickListener.
        iv_drop.setOnClickListener { tv_device.callOnClick() }
        //跳过
        iv_skip.setOnClickListener {
            // Skipping hides the guide and opens scanning, the same as the second guide step.
            cl_1.visibility = View.GONE
            val intent = Intent(activity, ScanBleActivity::class.java)
            startActivity(intent)
        }
        //更多设备
        tv_deviceMore.setOnClickListener {
            val intent = Intent(activity, MoreDeviceActivity::class.java)
            startActivity(intent)
        }
        iv_bed.setOnTouchListener(BedTouchListener(this))
    }

    /**
     * Attaches the control and seek-bar listeners. They read presenter, currentType and the sync
     * flags when an event fires, not at setup time.
     */
    override fun initData() {
        initClick()
        initSeekBar()
    }

    /**
     * Runs on every return to the screen. It reloads the bound list, re-reads bedType from the
     * connected name, clears isStartAnimation and restarts the tick timer. For bed types 01 and
     * 03, both bars are set to the left and right pressures whatever mode is active. The resulting
     * positions become the baselines for the next direction check.
     */
    override fun onResume() {
        super.onResume()
        Log.d("device", "onResume")

        //获取设备
        getDeviceList()
        //判断是否显示模式二
        setDeviceType()
        //填充动画
        isStartAnimation = false
        inflationAnimation()
        if (bedType == "03" || bedType == "01") {
            left_seekBar.setProgress(DeviceBean.getInstance().leftPressure)
            right_seekBar.setProgress(DeviceBean.getInstance().rightPressure)
        }

        // Baselines are read back from the bars, so they match what is on screen for every bed
        // type, including types whose bars were not set above.
        leftSeekBarValue = left_seekBar.progress
        rightSeekBarValue = right_seekBar.progress
    }

    /**
     * Clears deviceData first, so entries from an earlier load never remain. Visitors get no
     * request and keep an empty list.
     */
    private fun getDeviceList() {
        deviceData.clear()
        if (!App.instance.visitor) {
            presenter.userDeviceList()
        }
    }

    /**
     * Two-character bed type from BleControlCenter.getBedType. It starts as 01 and keeps its last
     * value while no device is connected, because setDeviceType only updates it when bleDevice is
     * set.
     */
    private var bedType = "01"

    //判断设备显示模式二
    private fun setDeviceType() {
        if (DeviceBean.getInstance().bleDevice != null) {
            bedType = BleControlCenter.getBedType(DeviceBean.getInstance().bleDevice.name ?: "")
            when (bedType) {
                "01" -> tv_mode_tow.visibility = View.GONE
                "02" -> tv_mode_tow.visibility = View.GONE
                "03" -> tv_mode_tow.visibility = View.VISIBLE
                else -> tv_mode_tow.visibility = View.GONE
            }
        }
    }

    //填充
    private fun inflationAnimation() {
        // The TimerTask runs on the Timer's own thread, so it only posts to handler, which touches
        // views on the main thread. The first tick comes after 1000 ms, then one every 600 ms. A
        // new Timer is created on every onResume, replacing the previous one.
        timer?.cancel()
        timer = Timer()
        val timerTask = object : TimerTask() {
            override fun run() {
                handler!!.sendEmptyMessage(0)
            }
        }
        timer!!.schedule(timerTask, 1000, 600)
    }

    /**
     * Attaches all control listeners. Tab handlers restyle their group so only the pressed entry
     * is highlighted, then change the mode state. Preset handlers send a fixed command and move
     * the bars to match.
     */
    private fun initClick() {
        //WiFi
        iv_wifi.setOnClickListener {
            val intent = Intent(activity, NetConfigActivity::class.java)
            intent.putExtra("type", 1)
            startActivity(intent)
        }
        //蓝牙
        iv_bind.setOnClickListener {
            val intent = Intent(activity, ScanBleActivity::class.java)
            startActivity(intent)
        }

        /**左右侧*/
        tv_left.setOnClickListener {
            // Switching sides re-arms all four sync flags, so the next status update loads the
            // newly selected side into the bars.
            tv_left.setTextColor(Color.parseColor("#ffffff"))
            tv_right.setTextColor(Color.parseColor("#80ffffff"))
            isLeft = true
            leftLift = true
            rightLift = true
            leftHardness = true
            rightHardness = true
        }

        tv_right.setOnClickListener {
            tv_right.setTextColor(Color.parseColor("#ffffff"))
            tv_left.setTextColor(Color.parseColor("#80ffffff"))
            isLeft = false
            leftLift = true
            rightLift = true
            leftHardness = true
            rightHardness = true
        }

        //电动
        tv_lift.setOnClickListener {
            tv_lift.setBackgroundResource(R.drawable.shape_frame_22cc62_10)
            tv_hard.setBackgroundResource(R.drawable.shape_border_22cc62_10)
            tv_hot.setBackgroundResource(R.drawable.shape_border_22cc62_10)
            tv_lift.setTextColor(Color.parseColor("#ffffff"))
            tv_hard.setTextColor(Color.parseColor("#22cc62"))
            tv_hot.setTextColor(Color.parseColor("#22cc62"))

            // Lift mode gives both bars display multiple 5, integral multiple 1 and minimum 0. The
            // 5 lines up with setDeviceValue, which multiplies heights by 5 before setting
            // progress; for example, height 12 becomes progress 60.
            left_seekBar.setDisplayMultiple(5)
            right_seekBar.setDisplayMultiple(5)
            left_seekBar.setIntegralMultiple(1)
            right_seekBar.setIntegralMultiple(1)
            left_seekBar.setMinProgress(0)
            right_seekBar.setMinProgress(0)
            // currentType is set before enableView, and the flags are re-armed so the next status
            // update loads the bars for this mode.
            currentType = 1
            enableView(currentType)
            leftLift = true
            rightLift = true
            leftHardness = true
            rightHardness = true
        }
        //硬度
        tv_hard.setOnClickListener {
            tv_hard.setBackgroundResource(R.drawable.shape_frame_22cc62_10)
            tv_lift.setBackgroundResource(R.drawable.shape_border_22cc62_10)
            tv_hot.setBackgroundResource(R.drawable.shape_border_22cc62_10)
            tv_hard.setTextColor(Color.parseColor("#ffffff"))
            tv_lift.setTextColor(Color.parseColor("#22cc62"))
            tv_hot.setTextColor(Color.parseColor("#22cc62"))

            // Hardness mode swaps the factors to display 1 and integral 5 and raises the minimum
            // to 5. For bed types 01 and 03, the bars then jump to the stored left and right
            // pressures.
            left_seekBar.setDisplayMultiple(1)
            right_seekBar.setDisplayMultiple(1)
            left_seekBar.setIntegralMultiple(5)
            right_seekBar.setIntegralMultiple(5)
            left_seekBar.setMinProgress(5)
            right_seekBar.setMinProgress(5)
            currentType = 2
            enableView(currentType)
            if (bedType == "01" || bedType == "03") {
                left_seekBar.setProgress(DeviceBean.getInstance().leftPressure)
                right_seekBar.setProgress(DeviceBean.getInstance().rightPressure)
            }
            leftLift = true
            rightLift = true
            leftHardness = true
            rightHardness = true
        }
        //加热
        tv_hot.setOnClickListener {
            tv_hot.setBackgroundResource(R.drawable.shape_frame_22cc62_10)
            tv_hard.setBackgroundResource(R.drawable.shape_border_22cc62_10)
            tv_lift.setBackgroundResource(R.drawable.shape_border_22cc62_10)
            tv_hot.setTextColor(Color.parseColor("#ffffff"))
            tv_hard.setTextColor(Color.parseColor("#22cc62"))
            tv_lift.setTextColor(Color.parseColor("#22cc62"))

            // Heating only changes the tabs and panels. It re-arms no sync flags and sends
            // nothing.
            currentType = 3
            enableView(currentType)
        }
        /**模式一*/
        //电视模式
        tv_mode_tv.setOnClickListener {
            tv_mode_tv.setBackgroundResource(R.drawable.shape_frame_22cc62_16)
            tv_mode_yoga.setBackgroundResource(R.drawable.shape_border_22cc62_16)
            tv_mode_phone.setBackgroundResource(R.drawable.shape_border_22cc62_16)
            tv_mode_relax.setBackgroundResource(R.drawable.shape_border_22cc62_16)
            tv_mode_flat.setBackgroundResource(R.drawable.shape_border_22cc62_16)

            tv_mode_tv.setTextColor(Color.parseColor("#ffffff"))
            tv_mode_yoga.setTextColor(Color.parseColor("#22cc62"))
            tv_mode_phone.setTextColor(Color.parseColor("#22cc62"))
            tv_mode_relax.setTextColor(Color.parseColor("#22cc62"))
            tv_mode_flat.setTextColor(Color.parseColor("#22cc62"))

            // Arguments follow the order sendElectricalCmd uses (leftTop, rightTop, leftBottom,
            // rightBottom), so both heads go to 20 and both feet to 10, and the bars show 20 × 5 =
            // 100 and 10 × 5 = 50. Presets call the Bluetooth send directly, outside the routing
            // in sendElectricalCmd, so they neither check userDeviceBean nor update its state.
            presenter.sendLiftingByBle(20, 20, 10, 10)
            left_seekBar.setProgress(100)
            right_seekBar.setProgress(50)
        }
        //瑜伽模式
        tv_mode_yoga.setOnClickListener {
            tv_mode_yoga.setBackgroundResource(R.drawable.shape_frame_22cc62_16)
            tv_mode_tv.setBackgroundResource(R.drawable.shape_border_22cc62_16)
            tv_mode_phone.setBackgroundResource(R.drawable.shape_border_22cc62_16)
            tv_mode_relax.setBackgroundResource(R.drawable.shape_border_22cc62_16)
            tv_mode_flat.setBackgroundResource(R.drawable.shape_border_22cc62_16)

            tv_mode_yoga.setTextColor(Color.parseColor("#ffffff"))
            tv_mode_tv.setTextColor(Color.parseColor("#22cc62"))
            tv_mode_phone.setTextColor(Color.parseColor("#22cc62"))
            tv_mode_relax.setTextColor(Color.parseColor("#22cc62"))
            tv_mode_flat.setTextColor(Color.parseColor("#22cc62"))

            // The reverse of the previous preset: heads 10 and feet 20, shown as bars 50 and 100.
            presenter.sendLiftingByBle(10, 10, 20, 20)
            left_seekBar.setProgress(50)
            right_seekBar.setProgress(100)
        }
        //玩手机
        tv_mode_phone.setOnClickListener {
            tv_mode_phone.setBackgroundResource(R.drawable.shape_frame_22cc62_16)
            tv_mode_tv.setBackgroundResource(R.drawable.shape_border_22cc62_16)
            tv_mode_yoga.setBackgroundResource(R.drawable.shape_border_22cc62_16)
            tv_mode_relax.setBackgroundResource(R.drawable.shape_border_22cc62_16)
            tv_mode_flat.setBackgroundResource(R.drawable.shape_border_22cc62_16)

            tv_mode_phone.setTextColor(Color.parseColor("#ffffff"))
            tv_mode_tv.setTextColor(Color.parseColor("#22cc62"))
            tv_mode_yoga.setTextColor(Color.parseColor("#22cc62"))
            tv_mode_relax.setTextColor(Color.parseColor("#22cc62"))
            tv_mode_flat.setTextColor(Color.parseColor("#22cc62"))

            // Heads 18 become bar 90 and feet 10 become bar 50.
            presenter.sendLiftingByBle(18, 18, 10, 10)
            left_seekBar.setProgress(90)
            right_seekBar.setProgress(50)
        }
        //放松模式
        tv_mode_relax.setOnClickListener {
            tv_mode_relax.setBackgroundResource(R.drawable.shape_frame_22cc62_16)
            tv_mode_tv.setBackgroundResource(R.drawable.shape_border_22cc62_16)
            tv_mode_yoga.setBackgroundResource(R.drawable.shape_border_22cc62_16)
            tv_mode_phone.setBackgroundResource(R.drawable.shape_border_22cc62_16)
            tv_mode_flat.setBackgroundResource(R.drawable.shape_border_22cc62_16)

            tv_mode_relax.setTextColor(Color.parseColor("#ffffff"))
            tv_mode_tv.setTextColor(Color.parseColor("#22cc62"))
            tv_mode_yoga.setTextColor(Color.parseColor("#22cc62"))
            tv_mode_phone.setTextColor(Color.parseColor("#22cc62"))
            tv_mode_flat.setTextColor(Color.parseColor("#22cc62"))

            // Heads 10 become bar 50 and feet 5 become bar 25.
            presenter.sendLiftingByBle(10, 10, 5, 5)
            left_seekBar.setProgress(50)
            right_seekBar.setProgress(25)
        }
        //平躺模式
        tv_mode_flat.setOnClickListener {
            tv_mode_flat.setBackgroundResource(R.drawable.shape_frame_22cc62_16)
            tv_mode_tv.setBackgroundResource(R.drawable.shape_border_22cc62_16)
            tv_mode_yoga.setBackgroundResource(R.drawable.shape_border_22cc62_16)
            tv_mode_phone.setBackgroundResource(R.drawable.shape_border_22cc62_16)
            tv_mode_relax.setBackgroundResource(R.drawable.shape_border_22cc62_16)

            tv_mode_flat.setTextColor(Color.parseColor("#ffffff"))
            tv_mode_tv.setTextColor(Color.parseColor("#22cc62"))
            tv_mode_yoga.setTextColor(Color.parseColor("#22cc62"))
            tv_mode_phone.setTextColor(Color.parseColor("#22cc62"))
            tv_mode_relax.setTextColor(Color.parseColor("#22cc62"))
            // All four slots are 0 and both bars return to 0.
            presenter.sendLiftingByBle(0, 0, 0, 0)
            left_seekBar.setProgress(0)
            right_seekBar.setProgress(0)
        }
        /**新模式*/
        tv_mode_tow.setOnClickListener {
            // Replaces the lift, preset and hardness panels with the cl_10 panel. enableView
            // brings them back on the next lift or hardness tab press.
            cl_6.visibility = View.GONE
            cl_7.visibility = View.GONE
            cl_9.visibility = View.GONE
            cl_10.visibility = View.VISIBLE
        }
        //左头硬
        tv_leftTow_start.setOnClickListener {
            // Each of these four buttons sends one nonzero value to sendHardnessByBle and 0 in the
            // other slots. This one sends 20 in the third slot and the next sends 10 there; the
            // two right buttons send 20 and 10 in the fourth slot.
            tv_leftTow_start.setBackgroundResource(R.drawable.shape_frame_22cc62_16)
            tv_leftTow_end.setBackgroundResource(R.drawable.shape_border_22cc62_16)
            tv_rightTow_start.setBackgroundResource(R.drawable.shape_border_22cc62_16)
            tv_rightTow_end.setBackgroundResource(R.drawable.shape_border_22cc62_16)

            tv_leftTow_start.setTextColor(Color.parseColor("#ffffff"))
            tv_leftTow_end.setTextColor(Color.parseColor("#22cc62"))
            tv_rightTow_start.setTextColor(Color.parseColor("#22cc62"))
            tv_rightTow_end.setTextColor(Color.parseColor("#22cc62"))
            presenter.sendHardnessByBle(0, 0, 20, 0)
        }
        //左头软
        tv_leftTow_end.setOnClickListener {
            tv_leftTow_end.setBackgroundResource(R.drawable.shape_frame_22cc62_16)
            tv_leftTow_start.setBackgroundResource(R.drawable.shape_border_22cc62_16)
            tv_rightTow_start.setBackgroundResource(R.drawable.shape_border_22cc62_16)
            tv_rightTow_end.setBackgroundResource(R.drawable.shape_border_22cc62_16)

            tv_leftTow_end.setTextColor(Color.parseColor("#ffffff"))
            tv_leftTow_start.setTextColor(Color.parseColor("#22cc62"))
            tv_rightTow_start.setTextColor(Color.parseColor("#22cc62"))
            tv_rightTow_end.setTextColor(Color.parseColor("#22cc62"))
            presenter.sendHardnessByBle(0, 0, 10, 0)
        }
        //右头硬
        tv_rightTow_start.setOnClickListener {
            tv_rightTow_start.setBackgroundResource(R.drawable.shape_frame_22cc62_16)
            tv_leftTow_end.setBackgroundResource(R.drawable.shape_border_22cc62_16)
            tv_leftTow_start.setBackgroundResource(R.drawable.shape_border_22cc62_16)
            tv_rightTow_end.setBackgroundResource(R.drawable.shape_border_22cc62_16)

            tv_rightTow_start.setTextColor(Color.parseColor("#ffffff"))
            tv_leftTow_start.setTextColor(Color.parseColor("#22cc62"))
            tv_leftTow_end.setTextColor(Color.parseColor("#22cc62"))
            tv_rightTow_end.setTextColor(Color.parseColor("#22cc62"))
            presenter.sendHardnessByBle(0, 0, 0, 20)
        }
        //右头软
        tv_rightTow_end.setOnClickListener {
            tv_rightTow_end.setBackgroundResource(R.drawable.shape_frame_22cc62_16)
            tv_leftTow_end.setBackgroundResource(R.drawable.shape_border_22cc62_16)
            tv_leftTow_start.setBackgroundResource(R.drawable.shape_border_22cc62_16)
            tv_rightTow_start.setBackgroundResource(R.drawable.shape_border_22cc62_16)

            tv_rightTow_end.setTextColor(Color.parseColor("#ffffff"))
            tv_leftTow_start.setTextColor(Color.parseColor("#22cc62"))
            tv_leftTow_end.setTextColor(Color.parseColor("#22cc62"))
            tv_rightTow_start.setTextColor(Color.parseColor("#22cc62"))
            presenter.sendHardnessByBle(0, 0, 0, 10)
        }
        /**绑定设备开关*/
        up_switch.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                // isPressed is true only for a user touch. The setChecked calls in
                // setDeviceAutoAdaptInfo and in the other switch's listener therefore return here
                // without sending a request.
                if (!buttonView.isPressed) return
                // Without an id from setDeviceAutoAdaptInfo, the switch is forced back off and a
                // toast is shown.
                if (TextUtils.isEmpty(autoAdaptId)) {
                    up_switch.isChecked = false
                    ToastUtil.showMessage("请先绑定设备")
                    return
                }
                val open = if (isChecked) "Y" else "N"
                // The two switches are exclusive. Turning this one on turns the other off locally,
                // and only this switch's request is sent.
                if (isChecked) {
                    sleep_switch.isChecked = false
                }
                // Sends Y or N with mode A. sleep_switch uses mode B, the same codes
                // setDeviceAutoAdaptInfo reads back.
                autoAdaptId?.let { presenter.updateDeviceAutoAdaptInfo(it, open, "A") }
            }
        })
        sleep_switch.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                // Mirrors up_switch, using mode B and unchecking up_switch when turned on.
                if (!buttonView.isPressed) return
                if (TextUtils.isEmpty(autoAdaptId)) {
                    sleep_switch.isChecked = false
                    ToastUtil.showMessage("请先绑定设备")
                    return
                }
                val open = if (isChecked) "Y" else "N"
                if (isChecked) {
                    up_switch.isChecked = false
                }
                autoAdaptId?.let { presenter.updateDeviceAutoAdaptInfo(it, open, "B") }
            }
        })

    }

    /**
     * Refreshes labels from the singleton on each connect event. In lift mode the labels show the
     * selected side's head and foot height, and once per arming the bars move to height × 5
     * (height 12 gives 60). In hardness mode, types 01 and 03 only show left and right bed
     * pressure. Other types show the side's main and waist pressure and load the bars once.
     * Heating mode changes nothing.
     */
    private fun setDeviceValue() {
        if (currentType == 1) {
            if (isLeft) {
                tv_left_curValue.text = "${DeviceBean.getInstance().leftHeaderHeight}"
                tv_right_curValue.text = "${DeviceBean.getInstance().leftBottomHeight}"

                if (leftLift) {
                    left_seekBar.setProgress(DeviceBean.getInstance().leftHeaderHeight * 5)
                    right_seekBar.setProgress(DeviceBean.getInstance().leftBottomHeight * 5)
                    // Cleared so later status updates leave the bar where the user moved it.
                    leftLift = false
                }
            } else {
                tv_left_curValue.text = "${DeviceBean.getInstance().rightHeaderHeight}"
                tv_right_curValue.text = "${DeviceBean.getInstance().rightBottomHeight}"

                if (rightLift) {
                    left_seekBar.setProgress(DeviceBean.getInstance().rightHeaderHeight * 5)
                    right_seekBar.setProgress(DeviceBean.getInstance().rightBottomHeight * 5)
                    rightLift = false
                }
            }
        } else if (currentType == 2) {
            if (bedType == "01" || bedType == "03") {
                tv_left_curValue.text = "${DeviceBean.getInstance().leftNowPressure}"
                tv_right_curValue.text = "${DeviceBean.getInstance().rightNowPressure}"
            } else {
                if (isLeft) {
                    tv_left_curValue.text = "${DeviceBean.getInstance().leftNowPressure}"
                    tv_right_curValue.text = "${DeviceBean.getInstance().leftWaistNowPressure}"
                    if (leftHardness) {
                        left_seekBar.setProgress(DeviceBean.getInstance().leftPressure)
                        right_seekBar.setProgress(DeviceBean.getInstance().leftWaistPressure)
                        leftHardness = false
                    }
                } else {
                    tv_left_curValue.text = "${DeviceBean.getInstance().rightNowPressure}"
                    tv_right_curValue.text = "${DeviceBean.getInstance().rightWaistNowPressure}"
                    if (rightHardness) {
                        left_seekBar.setProgress(DeviceBean.getInstance().rightPressure)
                        right_seekBar.setProgress(DeviceBean.getInstance().rightWaistPressure)
                        rightHardness = false
                    }
                }
            }
        }
    }

    /**
     * Only the stop event acts; sliding does nothing. A stop in lift mode sends a height. A stop
     * in hardness mode sends a pressure and picks an icon set by comparing the stop with the last
     * baseline. Mode 3 ignores stops.
     */
    private fun initSeekBar() {
        left_seekBar.setOnIndicatorChangeListener(object : ExclamatorySeekBar.onIndicatorChangeListener {
            override fun onProgressSlide(p: Int) {
            }

            override fun onProgressStop(p: Int) {
                Log.v("当前进度", "$p")
                if (currentType == 1) {
                    // True marks the left bar, which feeds the head slot, or the left bed slot for
                    // types 01 and 03.
                    liftControl(p, true)
                } else if (currentType == 2) {
                    hardnessControl(p, true)
                    // Only a strictly higher value counts as inflating: icons ordered 3, 2, 1 and
                    // turned to 180°. Equal or lower values use 1, 2, 3 and 360°. For example,
                    // with baseline 50 a stop at 50 takes the deflate branch.
                    if (p > leftSeekBarValue) {
                        inflationType = 0
                        iv_inflation.setImageResource(R.mipmap.inflation_step3)
                        iv_inflation2.setImageResource(R.mipmap.inflation_step2)
                        iv_inflation3.setImageResource(R.mipmap.inflation_step1)
                        iv_inflation4.setImageResource(R.mipmap.inflation_step3)
                        iv_inflation5.setImageResource(R.mipmap.inflation_step2)
                        iv_inflation6.setImageResource(R.mipmap.inflation_step1)
                        iv_inflation7.setImageResource(R.mipmap.inflation_step3)
                        iv_inflation8.setImageResource(R.mipmap.inflation_step2)
                        iv_inflation9.setImageResource(R.mipmap.inflation_step1)
                        iv_inflation.animate().rotation(180F)
                        iv_inflation2.animate().rotation(180F)
                        iv_inflation3.animate().rotation(180F)
                        iv_inflation4.animate().rotation(180F)
                        iv_inflation5.animate().rotation(180F)
                        iv_inflation6.animate().rotation(180F)
                        iv_inflation7.animate().rotation(180F)
                        iv_inflation8.animate().rotation(180F)
                        iv_inflation9.animate().rotation(180F)
                    } else {
                        inflationType = 1
                        iv_inflation.setImageResource(R.mipmap.inflation_step1)
                        iv_inflation2.setImageResource(R.mipmap.inflation_step2)
                        iv_inflation3.setImageResource(R.mipmap.inflation_step3)
                        iv_inflation4.setImageResource(R.mipmap.inflation_step1)
                        iv_inflation5.setImageResource(R.mipmap.inflation_step2)
                        iv_inflation6.setImageResource(R.mipmap.inflation_step3)
                        iv_inflation7.setImageResource(R.mipmap.inflation_step1)
                        iv_inflation8.setImageResource(R.mipmap.inflation_step2)
                        iv_inflation9.setImageResource(R.mipmap.inflation_step3)
                        iv_inflation.animate().rotation(360F)
                        iv_inflation2.animate().rotation(360F)
                        iv_inflation3.animate().rotation(360F)
                        iv_inflation4.animate().rotation(360F)
                        iv_inflation5.animate().rotation(360F)
                        iv_inflation6.animate().rotation(360F)
                        iv_inflation7.animate().rotation(360F)
                        iv_inflation8.animate().rotation(360F)
                        iv_inflation9.animate().rotation(360F)
                    }
                    // The stop becomes the new baseline only in hardness mode; lift-mode stops
                    // leave it unchanged.
                    leftSeekBarValue = p
                }
            }
        })
        right_seekBar.setOnIndicatorChangeListener(object : ExclamatorySeekBar.onIndicatorChangeListener {
            override fun onProgressSlide(p: Int) {
            }

            // Same as the left bar, but with isHead false and its own baseline, rightSeekBarValue.
            override fun onProgressStop(p: Int) {
                Log.v("当前进度", "$p")
                if (currentType == 1) {
                    liftControl(p, false)
                } else if (currentType == 2) {
                    hardnessControl(p, false)
                    if (p > rightSeekBarValue) {
                        inflationType = 0
                        iv_inflation.setImageResource(R.mipmap.inflation_step3)
                        iv_inflation2.setImageResource(R.mipmap.inflation_step2)
                        iv_inflation3.setImageResource(R.mipmap.inflation_step1)
                        iv_inflation4.setImageResource(R.mipmap.inflation_step3)
                        iv_inflation5.setImageResource(R.mipmap.inflation_step2)
                        iv_inflation6.setImageResource(R.mipmap.inflation_step1)
                        iv_inflation7.setImageResource(R.mipmap.inflation_step3)
                        iv_inflation8.setImageResource(R.mipmap.inflation_step2)
                        iv_inflation9.setImageResource(R.mipmap.inflation_step1)
                        iv_inflation.animate().rotation(180F)
                        iv_inflation2.animate().rotation(180F)
                        iv_inflation3.animate().rotation(180F)
                        iv_inflation4.animate().rotation(180F)
                        iv_inflation5.animate().rotation(180F)
                        iv_inflation6.animate().rotation(180F)
                        iv_inflation7.animate().rotation(180F)
                        iv_inflation8.animate().rotation(180F)
                        iv_inflation9.animate().rotation(180F)
                    } else {
                        inflationType = 1
                        iv_inflation.setImageResource(R.mipmap.inflation_step1)
                        iv_inflation2.setImageResource(R.mipmap.inflation_step2)
                        iv_inflation3.setImageResource(R.mipmap.inflation_step3)
                        iv_inflation4.setImageResource(R.mipmap.inflation_step1)
                        iv_inflation5.setImageResource(R.mipmap.inflation_step2)
                        iv_inflation6.setImageResource(R.mipmap.inflation_step3)
                        iv_inflation7.setImageResource(R.mipmap.inflation_step1)
                        iv_inflation8.setImageResource(R.mipmap.inflation_step2)
                        iv_inflation9.setImageResource(R.mipmap.inflation_step3)
                        iv_inflation.animate().rotation(360F)
                        iv_inflation2.animate().rotation(360F)
                        iv_inflation3.animate().rotation(360F)
                        iv_inflation4.animate().rotation(360F)
                        iv_inflation5.animate().rotation(360F)
                        iv_inflation6.animate().rotation(360F)
                        iv_inflation7.animate().rotation(360F)
                        iv_inflation8.animate().rotation(360F)
                        iv_inflation9.animate().rotation(360F)
                    }
                    rightSeekBarValue = p
                }
            }
        })
    }

    /**
     * Loads ms1 to ms4 and the four pressures from one source. With no bound record it uses live
     * values if connected. With a record and no Bluetooth it uses the record's state, and with the
     * same-named device connected it uses live values. With a different device connected it uses
     * the record's state again. With no source, or a null state, the fields keep their last
     * values.
     */
    private fun initDeviceValue() {
        if (userDeviceBean == null) {
            if (DeviceBean.getInstance().bleDevice != null) {
                ms1 = DeviceBean.getInstance().leftHeaderHeight
                ms2 = DeviceBean.getInstance().leftBottomHeight
                ms3 = DeviceBean.getInstance().rightHeaderHeight
                ms4 = DeviceBean.getInstance().rightBottomHeight

                leftHeadValue = DeviceBean.getInstance().leftPressure
                leftBottomValue = DeviceBean.getInstance().leftWaistPressure
                rightHeadValue = DeviceBean.getInstance().rightPressure
                rightBottomValue = DeviceBean.getInstance().rightWaistPressure
            }
        } else {
            if (DeviceBean.getInstance().bleDevice == null) {
                if (userDeviceBean!!.state != null) {
                    // The state fields are strings. toInt throws NumberFormatException on a
                    // non-numeric value, and nothing in this method catches it.
                    ms1 = userDeviceBean!!.state.ms1.toInt()
                    ms2 = userDeviceBean!!.state.ms2.toInt()
                    ms3 = userDeviceBean!!.state.ms3.toInt()
                    ms4 = userDeviceBean!!.state.ms4.toInt()

                    leftHeadValue = userDeviceBean!!.state.psbl.toInt()
                    leftBottomValue = userDeviceBean!!.state.pswl.toInt()
                    rightHeadValue = userDeviceBean!!.state.psbr.toInt()
                    rightBottomValue = userDeviceBean!!.state.pswr.toInt()
                }
            } else {
                if (userDeviceBean!!.blueName == DeviceBean.getInstance().bleDevice.name) {
                    ms1 = DeviceBean.getInstance().leftHeaderHeight
                    ms2 = DeviceBean.getInstance().leftBottomHeight
                    ms3 = DeviceBean.getInstance().rightHeaderHeight
                    ms4 = DeviceBean.getInstance().rightBottomHeight

                    leftHeadValue = DeviceBean.getInstance().leftPressure
                    leftBottomValue = DeviceBean.getInstance().leftWaistPressure
                    rightHeadValue = DeviceBean.getInstance().rightPressure
                    rightBottomValue = DeviceBean.getInstance().rightWaistPressure
                } else {
                    if (userDeviceBean!!.state != null) {
                        ms1 = userDeviceBean!!.state.ms1.toInt()
                        ms2 = userDeviceBean!!.state.ms2.toInt()
                        ms3 = userDeviceBean!!.state.ms3.toInt()
                        ms4 = userDeviceBean!!.state.ms4.toInt()

                        leftHeadValue = userDeviceBean!!.state.psbl.toInt()
                        leftBottomValue = userDeviceBean!!.state.pswl.toInt()
                        rightHeadValue = userDeviceBean!!.state.psbr.toInt()
                        rightBottomValue = userDeviceBean!!.state.pswr.toInt()
                    }
                }
            }
        }
    }

    /**
     * Sends all four heights with the touched slot replaced by p. On the left side the head bar
     * sets leftTop and the foot bar leftBottom; on the right side they set rightTop and
     * rightBottom. Example: right side, foot bar stopped at 40, ms1=10, ms2=12, ms3=8 gives (10,
     * 8, 12, 40).
     */
    private fun liftControl(p: Int, isHead: Boolean) {
        initDeviceValue()
        Log.v("111", "${ms1},${ms2},${ms3},${ms4}")
        if (isLeft) {
            if (isHead) {
                sendElectricalCmd(p.toString(), ms3.toString(), ms2.toString(), ms4.toString())
            } else {
                sendElectricalCmd(ms1.toString(), ms3.toString(), p.toString(), ms4.toString())
            }
        } else {
            if (isHead) {
                sendElectricalCmd(ms1.toString(), p.toString(), ms2.toString(), ms4.toString())
            } else {
                sendElectricalCmd(ms1.toString(), ms3.toString(), ms2.toString(), p.toString())
            }
        }
    }

    /**
     * Uses the same replace-one-slot rule for pressures. For types 01 and 03, the left bar sets
     * leftTop and the right bar sets rightTop, one value per bed. Otherwise the side and bar
     * together pick one of the four slots. Head-slot changes set isStartAnimation and waist-slot
     * changes set isStartWaistAnimation.
     */
    private fun hardnessControl(p: Int, isHead: Boolean) {
        initDeviceValue()
        Log.v("111", "${leftHeadValue},${leftBottomValue},${rightHeadValue},${rightBottomValue}")
        if (bedType == "01" || bedType == "03") {
            if (isHead) {
                sendHardnessCmd(p.toString(), rightHeadValue.toString(), leftBottomValue.toString(), rightBottomValue.toString())
            } else {
                sendHardnessCmd(leftHeadValue.toString(), p.toString(), leftBottomValue.toString(), rightBottomValue.toString())
            }
            isStartAnimation = true
            // Handler() uses the calling thread's looper. A second stop within 10 s posts another
            // clear without removing the first, so the flag drops 10 s after the earlier stop.
            Handler().postDelayed(Runnable { isStartAnimation = false }, 10000)
        } else {
            if (isLeft) {
                if (isHead) {
                    sendHardnessCmd(p.toString(), rightHeadValue.toString(), leftBottomValue.toString(), rightBottomValue.toString())
                    isStartAnimation = true
                    Handler().postDelayed(Runnable { isStartAnimation = false }, 10000)
                } else {
                    sendHardnessCmd(leftHeadValue.toString(), rightHeadValue.toString(), p.toString(), rightBottomValue.toString())
                    isStartWaistAnimation = true
                    Handler().postDelayed(Runnable { isStartWaistAnimation = false }, 10000)
                }
            } else {
                if (isHead) {
                    sendHardnessCmd(leftHeadValue.toString(), p.toString(), leftBottomValue.toString(), rightBottomValue.toString())
                    isStartAnimation = true
                    Handler().postDelayed(Runnable { isStartAnimation = false }, 10000)
                } else {
                    sendHardnessCmd(leftHeadValue.toString(), rightHeadValue.toString(), leftBottomValue.toString(), p.toString())
                    isStartWaistAnimation = true
                    Handler().postDelayed(Runnable { isStartWaistAnimation = false }, 10000)
                }
            }
        }
    }

    /**
     * Routes a lift command. If the connected device has the bound record's name, it goes over
     * Bluetooth only. If another device is connected, a cloud call is made only when isReachable
     * is "1", and the cached state is updated either way. Connected with no record, it goes over
     * Bluetooth. Not connected, the cloud call and cache update happen only when reachable; with
     * no record nothing is sent.
     */
    private fun sendElectricalCmd(leftTop: String?, rightTop: String?, leftBottom: String?, rightBottom: String?) {
        if (DeviceBean.getInstance().bleDevice != null) {
            //蓝牙连接
            if (userDeviceBean != null) {
                if (DeviceBean.getInstance().bleDevice.name == userDeviceBean!!.blueName) {
                    //绑定设备等(排除WiFi连接)
                    presenter.sendLiftingByBle(leftTop!!.toInt(), rightTop!!.toInt(), leftBottom!!.toInt(), rightBottom!!.toInt())
                } else {
                    //蓝牙+云同步
                    if (userDeviceBean!!.isReachable == "1") {
                        // The cloud call gets the record's deviceId and the same slot order as the
                        // Bluetooth call.
                        presenter.setMotorStrength(leftTop, rightTop, leftBottom, rightBottom, userDeviceBean!!.deviceId)
                    }
                    // Writes the values into the record so a later initDeviceValue on a state path
                    // reads them back: ms1 leftTop, ms2 leftBottom, ms3 rightTop, ms4 rightBottom.
                    // The state?. calls skip this when the record has no state.
                    userDeviceBean!!.state?.setMs1(leftTop)
                    userDeviceBean!!.state?.setMs2(leftBottom)
                    userDeviceBean!!.state?.setMs3(rightTop)
                    userDeviceBean!!.state?.setMs4(rightBottom)
                }
            } else {
                //无绑定信息时直接蓝牙发送
                presenter.sendLiftingByBle(leftTop!!.toInt(), rightTop!!.toInt(), leftBottom!!.toInt(), rightBottom!!.toInt())
            }
        } else {
            //云
            if (userDeviceBean != null) {
                if (userDeviceBean!!.isReachable == "1") {
                    presenter.setMotorStrength(leftTop, rightTop, leftBottom, rightBottom, userDeviceBean!!.deviceId)
                    userDeviceBean!!.state?.setMs1(leftTop)
                    userDeviceBean!!.state?.setMs2(leftBottom)
                    userDeviceBean!!.state?.setMs3(rightTop)
                    userDeviceBean!!.state?.setMs4(rightBottom)
                }
            }
        }
    }

    /**
     * Same routing as sendElectricalCmd, except the cloud call does not check isReachable. After
     * each cloud call the cached pressures are updated in the order initDeviceValue reads: psbl
     * leftTop, pswl leftBottom, psbr rightTop, pswr rightBottom.
     */
    private fun sendHardnessCmd(leftTop: String?, rightTop: String?, leftBottom: String?, rightBottom: String?) {
        if (DeviceBean.getInstance().bleDevice != null) {
            //蓝牙连接
            if (userDeviceBean != null) {
                if (DeviceBean.getInstance().bleDevice.name == userDeviceBean!!.blueName) {
                    //绑定设备等(排除WiFi连接)
                    presenter.sendHardnessByBle(leftTop!!.toInt(), rightTop!!.toInt(), leftBottom!!.toInt(), rightBottom!!.toInt())
                } else {
                    //蓝牙+云同步
                    presenter.setPressure(leftTop, rightTop, leftBottom, rightBottom, userDeviceBean!!.deviceId)
                    userDeviceBean!!.state?.setPsbl(leftTop)
                    userDeviceBean!!.state?.setPswl(leftBottom)
                    userDeviceBean!!.state?.setPsbr(rightTop)
                    userDeviceBean!!.state?.setPswr(rightBottom)
                }
            } else {
                //无绑定信息时直接蓝牙发送
                presenter.sendHardnessByBle(leftTop!!.toInt(), rightTop!!.toInt(), leftBottom!!.toInt(), rightBottom!!.toInt())
            }
        } else {
            //云
            if (userDeviceBean != null) {
                // With no Bluetooth and no record, nothing is sent and nothing is cached.
                presenter.setPressure(leftTop, rightTop, leftBottom, rightBottom, userDeviceBean!!.deviceId)
                userDeviceBean!!.state?.setPsbl(leftTop)
                userDeviceBean!!.state?.setPswl(leftBottom)
                userDeviceBean!!.state?.setPsbr(rightTop)
                userDeviceBean!!.state?.setPswr(rightBottom)
            }
        }
    }

    /**
     * Shows the panels for mode 1, 2 or 3; any other value changes nothing. Mode 1 also restores
     * the side tabs that mode 2 hides for types 01 and 03. Mode 3 leaves the side tabs and labels
     * as they were.
     */
    private fun enableView(type: Int) {
        when (type) {
            1 -> {
                //电动
                cl_8.visibility = View.VISIBLE
                cl_6.visibility = View.VISIBLE
                cl_7.visibility = View.VISIBLE
                cl_9.visibility = View.GONE
                cl_10.visibility = View.GONE
                cl_11.visibility = View.GONE
                //左右侧
                tv_left.visibility = View.VISIBLE
                tv_right.visibility = View.VISIBLE
                v1.visibility = View.VISIBLE
                //头脚尾腰
                tv_left_top.text = "头"
                tv_right_bottom.text = "脚"
            }
            2 -> {
                //硬度
                cl_8.visibility = View.GONE
                cl_6.visibility = View.VISIBLE
                cl_7.visibility = View.VISIBLE
                cl_9.visibility = View.VISIBLE
                cl_10.visibility = View.GONE
                cl_11.visibility = View.GONE
                //头脚尾腰
                tv_left_top.text = "头脚"
                tv_right_bottom.text = "腰部"
                // The left/right bed layout applies only while a device is connected. With no
                // device, the labels set just above stay in place.
                if (DeviceBean.getInstance().bleDevice != null) {
                    if (bedType == "01" || bedType == "03") {
                        //按左右床调节
                        tv_left.visibility = View.GONE
                        tv_right.visibility = View.GONE
                        v1.visibility = View.GONE
                        tv_left_top.text = "左床"
                        tv_right_bottom.text = "右床"
                    }
                }
            }
            3 -> {
                //加热
                cl_8.visibility = View.GONE
                cl_6.visibility = View.GONE
                cl_7.visibility = View.GONE
                cl_9.visibility = View.GONE
                cl_10.visibility = View.GONE

                cl_11.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Receives the Timer's ticks. The no-argument Handler() constructor binds it to the looper of
     * the thread that creates it, which here is the one calling getLayoutId. The WeakReference
     * means a pending message does not hold the fragment strongly.
     */
    class MyHandler(fragment: DeviceFragment) : Handler() {
        private var mFragment: WeakReference<DeviceFragment> = WeakReference(fragment)

        /**
         * Ticks 1 to 3 reveal icons, and tick 4 hides all nine and resets num. Head cycle for
         * inflationType 0: tick 1 shows icons 3 and 6, tick 2 shows 2 and 5, tick 3 shows 1 and 4.
         * Type 1 swaps ticks 1 and 3. Waist icons follow the same pattern with 9, 8 and 7.
         * Exceptions are printed, not rethrown, so a tick after the views are gone does not crash.
         */
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            try {
                if (mFragment.get() != null) {
                    // num advances even when no flag is set, so an animation starts at whatever
                    // tick the counter is on.
                    mFragment.get()!!.num++
                    if (mFragment.get()!!.isStartAnimation) {
                        if (mFragment.get()!!.num == 1) {
                            if (mFragment.get()!!.inflationType == 0) {
                                mFragment.get()!!.iv_inflation3.visibility = View.VISIBLE
                                mFragment.get()!!.iv_inflation6.visibility = View.VISIBLE
                            } else {
                                mFragment.get()!!.iv_inflation.visibility = View.VISIBLE
                                mFragment.get()!!.iv_inflation4.visibility = View.VISIBLE
                            }
                        }
                        if (mFragment.get()!!.num == 2) {
                            mFragment.get()!!.iv_inflation2.visibility = View.VISIBLE
                            mFragment.get()!!.iv_inflation5.visibility = View.VISIBLE
                        }
                        if (mFragment.get()!!.num == 3) {
                            if (mFragment.get()!!.inflationType == 0) {
                                mFragment.get()!!.iv_inflation.visibility = View.VISIBLE
                                mFragment.get()!!.iv_inflation4.visibility = View.VISIBLE
                            } else {
                                mFragment.get()!!.iv_inflation3.visibility = View.VISIBLE
                                mFragment.get()!!.iv_inflation6.visibility = View.VISIBLE
                            }
                        }
                    }
                    if (mFragment.get()!!.isStartWaistAnimation) {
                        if (mFragment.get()!!.num == 1) {
                            if (mFragment.get()!!.inflationType == 0) {
                                mFragment.get()!!.iv_inflation9.visibility = View.VISIBLE
                            } else {
                                mFragment.get()!!.iv_inflation7.visibility = View.VISIBLE
                            }
                        }
                        if (mFragment.get()!!.num == 2) {
                            mFragment.get()!!.iv_inflation8.visibility = View.VISIBLE
                        }
                        if (mFragment.get()!!.num == 3) {
                            if (mFragment.get()!!.inflationType == 0) {
                                mFragment.get()!!.iv_inflation7.visibility = View.VISIBLE
                            } else {
                                mFragment.get()!!.iv_inflation9.visibility = View.VISIBLE
                            }
                        }
                    }

                    if (mFragment.get()!!.num == 4) {
                        mFragment.get()!!.num = 0
                        mFragment.get()!!.iv_inflation.visibility = View.GONE
                        mFragment.get()!!.iv_inflation2.visibility = View.GONE
                        mFragment.get()!!.iv_inflation3.visibility = View.GONE
                        mFragment.get()!!.iv_inflation4.visibility = View.GONE
                        mFragment.get()!!.iv_inflation5.visibility = View.GONE
                        mFragment.get()!!.iv_inflation6.visibility = View.GONE
                        mFragment.get()!!.iv_inflation7.visibility = View.GONE
                        mFragment.get()!!.iv_inflation8.visibility = View.GONE
                        mFragment.get()!!.iv_inflation9.visibility = View.GONE
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /*Msg*/
    override fun success() {
        // A successful presenter operation reloads the bound list, which also requests the
        // auto-adapt settings again.
        getDeviceList()
    }

    /**
     * Appends to the list that getDeviceList emptied, then requests auto-adapt settings for one
     * device. That is the first entry whose blueName equals the connected name, or the first entry
     * when nothing is connected. If a device is connected but matches no entry, no request is made
     * and autoAdaptId keeps its old value. An empty list does nothing.
     */
    override fun setUserDeviceList(data: MutableList<UserDeviceBean>) {
        if (data.isNotEmpty()) {
            deviceData.addAll(data)
            if (DeviceBean.getInstance().bleDevice != null) {
                deviceData.firstOrNull { it.blueName == DeviceBean.getInstance().bleDevice.name }?.let {
                    presenter.getDeviceAutoAdaptInfo(it.mac)
                }
            } else {
                presenter.getDeviceAutoAdaptInfo(deviceData[0].mac)
            }
        }
    }

    /**
     * Mode B is shown on sleep_switch; any other mode, including a null record or null mode, goes
     * to up_switch, and the other switch is unchecked. A null record unchecks both and clears
     * autoAdaptId, which then blocks both switches. The up_switch null check skips the view update
     * when the view is gone, but autoAdaptId is stored either way.
     */
    override fun setDeviceAutoAdaptInfo(data: DeviceAutoAdaptBean?) {
        if (up_switch != null) {
            when (data?.mode) {
                "B" -> {
                    sleep_switch.isChecked = data?.open == "Y"
                    up_switch.isChecked = false
                }
                else -> {
                    up_switch.isChecked = data?.open == "Y"
                    sleep_switch.isChecked = false
                }
            }
        }
        autoAdaptId = data?.autoAdaptId
    }

    /**
     * Undoes what getLayoutId and onResume set up: unregisters from EventBus, drops pending ticks
     * and stops the timer, so no further ticks are scheduled.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        if (handler != null) {
            handler!!.removeCallbacksAndMessages(null)
        }
        if (timer != null) timer!!.cancel()
    }

    /**
     * A successful command needs no screen change; labels refresh through BleEvent instead.
     */
    override fun sendCmdSuccess() {

    }
}
