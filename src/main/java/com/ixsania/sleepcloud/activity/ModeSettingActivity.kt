/*
 * Provides a mode settings screen that sends device mode and snore settings through
 * BleControlCenter. initView wires the rows, checkboxes and the confirm button. The sensitivity
 * and gearSend fields hold the last snore choice: the dialog opens on them, edits them live, and
 * its confirm button sends them with setSnoreHeight. The setting button reads the three checkboxes
 * and sends one of four mode codes with setModel.
 */
package com.ixsania.sleepcloud.activity

import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.ixsania.sleepcloud.R
import com.ixsania.sleepcloud.ble.BleControlCenter
import com.ixsania.sleepcloud.contract.WifiCommandContract
import com.ixsania.sleepcloud.presenter.WifiCMDPresenter

import zzw.library.base.BaseMvpActivity
import zzw.library.util.StatusBarUtil
import zzw.library.util.ToastUtil

/**
 *
 * 模式设置界面
 */
class ModeSettingActivity : BaseMvpActivity<WifiCMDPresenter>(), WifiCommandContract.WifiCMDView {
    /**
     * 灵敏度
     */
    var sensitivity = 8
    /**
     * Only the radio clicks in showSnoreDialog set this, to 2, 5 or 7. Any other value would
     * reopen the dialog on the low button. Together with sensitivity (default 8), it starts at its
     * default every time the activity is created.
     */
    var gearSend = 2 // 当前选择的档位

    override fun getLayoutId(): Int {
        return R.layout.activity_mode_setting
    }

    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)
        val tv_title:TextView = findViewById(R.id.tv_title)
        tv_title.setText("模式设置")
        val iv_menu:ImageView = findViewById(R.id.iv_menu)
        iv_menu.visibility = View.GONE
        val iv_back:ImageView = findViewById(R.id.iv_back)
        iv_back.setOnClickListener {
            finish()
        }

        val rl_1:RelativeLayout = findViewById(R.id.rl_1)
        // Toggling the box from the row also fires the checkbox1 listener below, so tapping this
        // row to check the box opens the snore dialog.
        rl_1.setOnClickListener {
            val checkbox1:CheckBox = findViewById(R.id.checkbox1)
            checkbox1.isChecked = !checkbox1.isChecked
        }
        val checkbox1:CheckBox = findViewById(R.id.checkbox1)
        // The dialog opens only when the box becomes checked, not when it is unchecked.
        checkbox1.setOnCheckedChangeListener { buttonView, isChecked ->
            if(isChecked){
                showSnoreDialog()
            }
        }
        val rl_2:RelativeLayout = findViewById(R.id.rl_2)
        rl_2.setOnClickListener {
            val checkbox2:CheckBox = findViewById(R.id.checkbox2)
            checkbox2.isChecked = !checkbox2.isChecked
        }
        val rl_3:RelativeLayout = findViewById(R.id.rl_3)
        rl_3.setOnClickListener {
            val checkbox3:CheckBox = findViewById(R.id.checkbox3)
            checkbox3.isChecked = !checkbox3.isChecked
        }
        val rl_4:RelativeLayout = findViewById(R.id.rl_4)
        rl_4.setOnClickListener {
            // Starts AutoInflation2Activity without waiting for a result, so nothing comes back to
            // this screen.
            val intent:Intent = Intent(this,AutoInflation2Activity::class.java)
            startActivity(intent)
        }

        val btn_setting:Button = findViewById(R.id.btn_setting)
        btn_setting.setOnClickListener{
            val checkbox1:CheckBox = findViewById(R.id.checkbox1)
            val checkbox2:CheckBox = findViewById(R.id.checkbox2)
            val checkbox3:CheckBox = findViewById(R.id.checkbox3)
            // 只有以下四种勾选组合对应设备模式
            if(checkbox1.isChecked&&!checkbox2.isChecked&&!checkbox3.isChecked){
                // Mapping: box 1 alone sends 01, box 2 alone sends 04, boxes 2 and 3 send 02, and
                // boxes 1 and 3 send 03. No boxes, all three, box 3 alone, or boxes 1 and 2 only
                // show the unsupported toast and send nothing.
                BleControlCenter.setModel("01")
                ToastUtil.showMessage("设置成功")
            }else if(!checkbox1.isChecked&&checkbox2.isChecked&&!checkbox3.isChecked){
                BleControlCenter.setModel("04")
                ToastUtil.showMessage("设置成功")
            }else if(!checkbox1.isChecked&&checkbox2.isChecked&&checkbox3.isChecked){
                BleControlCenter.setModel("02")
                ToastUtil.showMessage("设置成功")
            }else if(checkbox1.isChecked&&!checkbox2.isChecked && checkbox3.isChecked){
                BleControlCenter.setModel("03")
                ToastUtil.showMessage("设置成功")
            }else {
                ToastUtil.showMessage("不支持当前模式组合设置")
            }

        }
    }

    private fun showSnoreDialog() {
        // Declared before the dialog exists so the button listeners can capture it. It is assigned
        // at create() before any click can happen.
        var dialog: AlertDialog? = null
        val builder = AlertDialog.Builder(this)
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_snore_setting, null)
        builder.setView(view)

        val rbLow = view.findViewById<RadioButton>(R.id.rbLow)
        val rbMid = view.findViewById<RadioButton>(R.id.rbMid)
        val rbHigh = view.findViewById<RadioButton>(R.id.rbHigh)
        val sensValue = view.findViewById<TextView>(R.id.tvSensValue)
        val seekBar = view.findViewById<SeekBar>(R.id.sbSens)
        val positiveBtn = view.findViewById<TextView>(R.id.positiveBtn)
        val negativeBtn = view.findViewById<TextView>(R.id.negativeBtn)
        // The dialog opens on the last choice, the values that confirm sends.
        when (gearSend) {
            5 -> rbMid.isChecked = true
            7 -> rbHigh.isChecked = true
            else -> rbLow.isChecked = true
        }
        // The seek bar's maximum comes from the dialog layout, not from this code.
        seekBar.progress = sensitivity
        sensValue.text = sensitivity.toString()

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                //进度最小为2
                var newProgress = progress
                // Odd positions are ignored, so the label and the field keep the last even value.
                // For example, dragging to 7 leaves 6 shown, and 0 is stored as 2.
                if (newProgress % 2 == 0) {
                    when (newProgress) {
                        0 -> newProgress = 2
                    }
                    sensValue.text = newProgress.toString()
                    sensitivity = newProgress
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        // These listeners fire on user clicks only. The programmatic check above does not change
        // gearSend.
        rbLow.setOnClickListener {
            gearSend = 2
        }
        rbMid.setOnClickListener {
            gearSend = 5
        }
        rbHigh.setOnClickListener {
            gearSend = 7
        }

        positiveBtn.setOnClickListener {
            // A gear other than 2, 5 or 7 leaves the label unchanged but is still sent below.
            when (gearSend) {
                2 -> {
                    val tvSnore:TextView = findViewById(R.id.tvSnore)
                    tvSnore.setText("止鼾模式（低档，灵敏度$sensitivity）")
                }
                5 -> {
                    val tvSnore:TextView = findViewById(R.id.tvSnore)
                    tvSnore.setText("止鼾模式（中档，灵敏度$sensitivity）")
                }
                7 -> {
                    val tvSnore:TextView = findViewById(R.id.tvSnore)
                    tvSnore.setText("止鼾模式（高档，灵敏度$sensitivity）")
                }
            }

            // The same gear and sensitivity fill both argument groups, each paired with a fixed
            // 30.
            BleControlCenter.setSnoreHeight(gearSend,sensitivity,30,gearSend,sensitivity,30)
            dialog?.dismiss()
        }

        // Cancel does not restore the old values. Radio and seek bar changes have already been
        // written to the fields, and checkbox1 stays checked.
        negativeBtn.setOnClickListener {
            dialog?.dismiss()
        }
        dialog = builder.create()
        dialog!!.show()
        // The window is sized after show(). For example, a 1080-pixel-wide display gives a
        // 1026-pixel dialog.
        val window = dialog.window
        val m = windowManager
        val d = m.defaultDisplay  //为获取屏幕宽、高
        val p = window!!.attributes  //获取对话框当前的参数值
        p.width = (d.width * 0.95).toInt() //宽度设置为屏幕的0.95
        p.gravity = Gravity.CENTER
        window.attributes = p
    }

    /**
     * Nothing is loaded here, so the screen always opens with the defaults held in the fields.
     */
    override fun initData() {

    }
}
