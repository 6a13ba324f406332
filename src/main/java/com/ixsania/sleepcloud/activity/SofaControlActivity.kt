/*
 * Controls one sofa part over BLE. The part index comes from the launching intent's "devicePart"
 * extra, and every change goes to BleControlCenter.setSofa as a gear value paired with that part.
 * The seek bar tracks the gear while it is dragged and sends it only when the touch ends. Two mode
 * buttons move the bar to 20 or 0, send that value at once and swap their filled and outlined
 * styles. The header's right button calls sendLinkPart with the part and 0, then closes the
 * screen.
 */
package com.ixsania.sleepcloud.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import com.ixsania.sleepcloud.R
import com.ixsania.sleepcloud.ble.BleControlCenter
import com.ixsania.sleepcloud.presenter.DevicePresenter

import zzw.library.base.BaseMvpActivity
import zzw.library.util.StatusBarUtil

class SofaControlActivity : BaseMvpActivity<DevicePresenter>() {
    /**
     * Index of the sofa part being controlled. It stays 0 when the intent has no "devicePart"
     * extra, and it is the second argument of every setSofa call.
     */
    private var devicePart = 0
    /**
     * Last progress the seek bar reported. It is held between onProgressChanged and
     * onStopTrackingTouch so that only the final drag value is sent.
     */
    private var gear = 0
    override fun getLayoutId(): Int {
        return R.layout.activity_sofa_control
    }

    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_title).text = "沙发控制"
        findViewById<ImageView>(R.id.iv_menu).visibility = View.GONE
        findViewById<TextView>(R.id.tv_next).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_next).text = "解绑"
        findViewById<TextView>(R.id.tv_next).setOnClickListener {
            BleControlCenter.sendLinkPart(devicePart, 0)
            this.finish()
        }
    }

    override fun initData() {
        // Read before any listener is attached, so every later send and the unbind call use the
        // passed part.
        devicePart = intent.getIntExtra("devicePart", 0)
        findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            @SuppressLint("SetTextI18n")
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                findViewById<TextView>(R.id.tv_value).text = progress.toString()
                gear = progress
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            // Sends once per drag. For example, dragging from 0 to 35 updates the label at each
            // step but transmits only setSofa(35, devicePart).
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                BleControlCenter.setSofa(gear,devicePart)
            }

        })
        findViewById<TextView>(R.id.tv_mode_1).setOnClickListener {
            findViewById<TextView>(R.id.tv_mode_1).setBackgroundResource(R.drawable.shape_frame_22cc62_10)
            findViewById<TextView>(R.id.tv_mode_1).setTextColor(Color.parseColor("#ffffff"))
            findViewById<TextView>(R.id.tv_mode_2).setBackgroundResource(R.drawable.shape_border_22cc62_10)
            findViewById<TextView>(R.id.tv_mode_2).setTextColor(Color.parseColor("#22cc62"))
            // When the value changes, setting progress fires onProgressChanged with fromUser
            // false, so tv_value and gear also become 20 before the explicit send below.
            findViewById<SeekBar>(R.id.seekBar).progress = 20
            BleControlCenter.setSofa(20,devicePart)
        }
        findViewById<TextView>(R.id.tv_mode_2).setOnClickListener {
            findViewById<TextView>(R.id.tv_mode_2).setBackgroundResource(R.drawable.shape_frame_22cc62_10)
            findViewById<TextView>(R.id.tv_mode_2).setTextColor(Color.parseColor("#ffffff"))
            findViewById<TextView>(R.id.tv_mode_1).setBackgroundResource(R.drawable.shape_border_22cc62_10)
            findViewById<TextView>(R.id.tv_mode_1).setTextColor(Color.parseColor("#22cc62"))
            // Same path as mode 1 with 0: the bar, label and gear reset to 0 and setSofa(0,
            // devicePart) is sent without waiting for a touch.
            findViewById<SeekBar>(R.id.seekBar).progress = 0
            BleControlCenter.setSofa(0,devicePart)
        }
    }
}
