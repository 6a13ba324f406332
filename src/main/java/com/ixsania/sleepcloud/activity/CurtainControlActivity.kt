/*
 * Drives a curtain device over BLE while animating two curtain views (cvLeft and cvRight, progress
 * 0 to 1) and a slider (sbRight) to match. Open and close buttons, and slider releases, set gear
 * and call refreshCurtain, which moves the views and sends gear with devicePart through
 * BleControlCenter.sendCurtain. The pause button cancels any running animation and sends gear 202
 * directly. One animator field is shared by every path, so each path cancels the old animation
 * before starting a new one or before returning.
 */
package com.ixsania.sleepcloud.activity

import android.animation.ValueAnimator
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.SeekBar
import com.ixsania.sleepcloud.R
import com.ixsania.sleepcloud.ble.BleControlCenter
import com.ixsania.sleepcloud.presenter.DevicePresenter
import kotlinx.android.synthetic.main.activity_curtain_control.*
import zzw.library.base.BaseMvpActivity
import zzw.library.bean.DeviceBean
import zzw.library.util.StatusBarUtil

/**
 * 窗帘控制
 */

class CurtainControlActivity : BaseMvpActivity<DevicePresenter>() {

    /**
     * Full travel time in milliseconds; a move lasts in proportion to the distance left.
     */
    private val time = 10000

    // 0-100 为滑块位置，200 关闭，201 打开，202 暂停
    private var gear: Int = 0

    /**
     * Taken from the launching intent in initData and sent with every BLE command, so it must be
     * read before any button is pressed.
     */
    private var devicePart = 0

    var animator: ValueAnimator? = null

    var oldGear: Int = 0

    override fun getLayoutId() = R.layout.activity_curtain_control

    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)
        iv_back.setOnClickListener { finish() }
        tv_title.text = "窗帘控制"
        iv_menu.visibility = View.GONE
        tv_next.visibility = View.VISIBLE
        tv_next.text = "解绑"
        tv_next.setOnClickListener {
            // Sends the unlink command for this part and then closes the screen.
            BleControlCenter.sendLinkPart(devicePart, 0x00)
            finish()
        }
    }

    override fun initData() {

        devicePart = intent.getIntExtra("devicePart", 0)
        ivCurTainStart.isSelected = true

        ivCurTainClose.setOnClickListener {
            gear = 200
            refreshCurtain()

            // Logs the device setting 550 ms after the command is sent.
            Handler().postDelayed({
                Log.d("窗帘", "${DeviceBean.getInstance().setting}")
            }, 550)
        }
        ivCurTainOpen.setOnClickListener {
            gear = 201
            refreshCurtain()
            Handler().postDelayed({
                Log.d("窗帘", "${DeviceBean.getInstance().setting}")
            }, 550)
        }

        ivCurTainStart.setOnClickListener {
            // Cancelling stops the update listener from moving the views past the pause point.
            if (animator != null && animator!!.isRunning) {
                animator!!.cancel()
            }
            oldGear = gear
            gear = 202
            BleControlCenter.sendCurtain(gear, devicePart, 0x00)
        }

        sbRight.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // The slider value becomes a gear value the other way round: progress 30 gives
                // gear 70, which refreshCurtain turns back into view progress 0.3.
                gear = 100 - seekBar!!.progress
                // While an open or close animation runs, the new gear is stored but no view change
                // or command is sent.
                if (animator != null) {
                    if (animator!!.isRunning) {
                        return
                    }
                }
                refreshCurtain()
            }
        })
    }


    private fun refreshCurtain() {
        if (gear == 201) {
            // The old animation is cancelled first so that two listeners never write to the same
            // views.
            if (animator != null) {
                if (animator!!.isRunning) {
                    animator!!.cancel()
                    animator = null
                }
            }
            animator = ValueAnimator.ofFloat(cvRight.progress, 1f)
            // With progress 0.25 the open move lasts 10000 × 0.75 = 7500 ms.
            animator!!.duration = (time * (1 - cvRight.progress)).toLong()
            animator!!.addUpdateListener { valueAnimator ->
                val value = valueAnimator.animatedValue as Float
                cvRight.progress = value
                cvLeft.progress = value
                // This also moves the slider, but onProgressChanged does nothing, so no command is
                // sent.
                sbRight.progress = (value * 100).toInt()
            }
            animator!!.start()

        } else if (gear == 200) {
            if (animator != null) {
                if (animator!!.isRunning) {
                    animator!!.cancel()
                    animator = null
                }
            }
            animator = ValueAnimator.ofFloat(cvRight.progress, 0f)
            // With progress 0.25 the close move lasts 10000 × 0.25 = 2500 ms.
            animator!!.duration = (time * cvRight.progress).toLong()
            animator!!.addUpdateListener { valueAnimator ->
                val value = valueAnimator.animatedValue as Float
                cvRight.progress = value
                cvLeft.progress = value
                sbRight.progress = (value * 100).toInt()
            }
            animator!!.start()

        } else {
            // Slider gears jump straight to position: gear 70 gives (100 − 70) / 100 = 0.3.
            cvRight.progress = ((100 - gear) / 100.0).toFloat()
            cvLeft.progress = ((100 - gear) / 100.0).toFloat()
        }
        // Sent once for each refresh, when the animation starts and not when it ends.
        BleControlCenter.sendCurtain(gear, devicePart, 0x00)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops update callbacks from touching views after the screen is
        // destroyed.
        if (animator != null) {
            if (animator!!.isRunning)
                animator!!.cancel()
            animator = null
        }
    }
}
