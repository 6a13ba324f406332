/*
 * Controls up to three bulbs on one device part over BLE and mirrors their on/off state in an
 * image. Each request goes through BleControlCenter, and the screen reads the state back from the
 * shared DeviceBean singleton after a fixed delay, without waiting for a callback. currentBulb
 * picks which of bulbState1, bulbState2 or bulbState3 a tap on the image toggles, and the row
 * buttons ll_0 to ll_2 change that choice. A tap updates DeviceBean and the image at once, before
 * the device has confirmed anything.
 */
package com.ixsania.sleepcloud.activity

import android.os.Handler
import android.view.View

import com.ixsania.sleepcloud.R
import com.ixsania.sleepcloud.ble.BleControlCenter
import com.ixsania.sleepcloud.presenter.DevicePresenter

import kotlinx.android.synthetic.main.activity_bulb_control.*

import zzw.library.base.BaseMvpActivity
import zzw.library.bean.DeviceBean
import zzw.library.util.StatusBarUtil

class BulbControlActivity : BaseMvpActivity<DevicePresenter>() {
    /**
     * Target part for every BLE call; it stays 0 until initData reads the "devicePart" intent
     * extra, which also defaults to 0.
     */
    private var devicePart = 0
    override fun getLayoutId(): Int {
        return R.layout.activity_bulb_control
    }

    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)
        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        tv_title.text = "灯泡控制"
        iv_menu.visibility = View.GONE
        tv_next.visibility = View.VISIBLE
        tv_next.text = "解绑"
        tv_next.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Unbinding sends the link command with 0 for this part, then closes at once
                // without waiting for a reply.
                BleControlCenter.sendLinkPart(devicePart, 0)
                finish()
            }
        })
        // getBulbState uses whatever devicePart holds when initView runs, so the query targets
        // part 0 if initData has not run yet.
        getBulbState()


    }

    private fun getBulbState() {
        BleControlCenter.getDevicePartState(devicePart)
        // The state query gets no reply here, so after 500 ms the image is set from DeviceBean,
        // assuming the reply has arrived by then. Nothing changes when no BLE device is set, and
        // only bulbState1 is read, matching the default currentBulb of 0.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                if (DeviceBean.getInstance().bleDevice != null) {
                    if (DeviceBean.getInstance().bulbState1 == 0) {
                        iv_bulb.setImageResource(R.mipmap.bulb_close)
                    } else {
                        iv_bulb.setImageResource(R.mipmap.bulb_open)
                    }
                }
            }
        }, 500)
    }

    /**
     * Holds 0, 1 or 2, as set by ll_0 to ll_2; any other value makes a tap on the bulb image do
     * nothing.
     */
    private var currentBulb = 0 //当前灯泡
    override fun initData() {
        devicePart = intent.getIntExtra("devicePart", 0)
        iv_bulb.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The selected slot is sent as 100 to switch on or 0 to switch off, and the other
                // two slots are sent as 255. For example, with currentBulb 1 and bulbState2 0,
                // this sends setBulb(255, 100, 255, 255, part), shows the open image and stores
                // 100 in bulbState2.
                if (currentBulb == 0) {
                    if (DeviceBean.getInstance().bulbState1 == 0) {
                        BleControlCenter.setBulb(100, 255, 255, 255, devicePart)
                        iv_bulb.setImageResource(R.mipmap.bulb_open)
                        DeviceBean.getInstance().bulbState1 = 100
                    } else {
                        BleControlCenter.setBulb(0, 255, 255, 255, devicePart)
                        iv_bulb.setImageResource(R.mipmap.bulb_close)
                        DeviceBean.getInstance().bulbState1 = 0
                    }
                } else if (currentBulb == 1) {
                    if (DeviceBean.getInstance().bulbState2 == 0) {
                        BleControlCenter.setBulb(255, 100, 255, 255, devicePart)
                        iv_bulb.setImageResource(R.mipmap.bulb_open)
                        DeviceBean.getInstance().bulbState2 = 100
                    } else {
                        BleControlCenter.setBulb(255, 0, 255, 255, devicePart)
                        iv_bulb.setImageResource(R.mipmap.bulb_close)
                        DeviceBean.getInstance().bulbState2 = 0
                    }
                } else if (currentBulb == 2) {
                    if (DeviceBean.getInstance().bulbState3 == 0) {
                        BleControlCenter.setBulb(255, 255, 100, 255, devicePart)
                        iv_bulb.setImageResource(R.mipmap.bulb_open)
                        DeviceBean.getInstance().bulbState3 = 100
                    } else {
                        BleControlCenter.setBulb(255, 255, 0, 255, devicePart)
                        iv_bulb.setImageResource(R.mipmap.bulb_close)
                        DeviceBean.getInstance().bulbState3 = 0
                    }
                }

            }

        })

        ll_0.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                currentBulb = 0
                BleControlCenter.getDevicePartState(devicePart)
                // The selection is set before the query so the delayed check reads this bulb's
                // state; the wait is 250 ms here, against 500 ms on first load.
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        if (DeviceBean.getInstance().bleDevice != null) {
                            if (DeviceBean.getInstance().bulbState1 == 0) {
                                iv_bulb.setImageResource(R.mipmap.bulb_close)
                            } else {
                                iv_bulb.setImageResource(R.mipmap.bulb_open)
                            }
                        }
                    }
                }, 250)
                // The green circle marks the selected bulb, and the other two indicators are reset
                // to white.
                iv_0.setBackgroundResource(R.drawable.shape_circle_22cc62)
                iv_1.setBackgroundResource(R.drawable.shape_circle_ffffff)
                iv_2.setBackgroundResource(R.drawable.shape_circle_ffffff)
            }

        })

        ll_1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                currentBulb = 1
                BleControlCenter.getDevicePartState(devicePart)
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        if (DeviceBean.getInstance().bleDevice != null) {
                            if (DeviceBean.getInstance().bulbState2 == 0) {
                                iv_bulb.setImageResource(R.mipmap.bulb_close)
                            } else {
                                iv_bulb.setImageResource(R.mipmap.bulb_open)
                            }
                        }
                    }
                }, 250)
                iv_1.setBackgroundResource(R.drawable.shape_circle_22cc62)
                iv_0.setBackgroundResource(R.drawable.shape_circle_ffffff)
                iv_2.setBackgroundResource(R.drawable.shape_circle_ffffff)
            }

        })

        ll_2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                currentBulb = 2
                BleControlCenter.getDevicePartState(devicePart)
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        if (DeviceBean.getInstance().bleDevice != null) {
                            if (DeviceBean.getInstance().bulbState3 == 0) {
                                iv_bulb.setImageResource(R.mipmap.bulb_close)
                            } else {
                                iv_bulb.setImageResource(R.mipmap.bulb_open)
                            }
                        }
                    }
                }, 250)
                iv_2.setBackgroundResource(R.drawable.shape_circle_22cc62)
                iv_0.setBackgroundResource(R.drawable.shape_circle_ffffff)
                iv_1.setBackgroundResource(R.drawable.shape_circle_ffffff)
            }

        })

    }

    /**
     * Time of the last click that isFastClick let through; starting at 0 makes the first call
     * never count as fast.
     */
    private var lastClickTime: Long = 0

    /**
     * Returns true when less than 1000 ms have passed since the last accepted click and updates
     * lastClickTime only on accepted clicks. Calls at 5000, 5400 and 6000 ms return false, true
     * and false, because 5400 leaves the mark at 5000.
     */
    @Synchronized
    fun isFastClick(): Boolean {
        var flag = true
        val currentClickTime = System.currentTimeMillis()
        if ((currentClickTime - lastClickTime) >= 1000) {
            flag = false
            lastClickTime = currentClickTime
        }
        return flag
    }
}
