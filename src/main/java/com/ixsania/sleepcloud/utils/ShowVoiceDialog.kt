/*
 * Manages one shared dialog slot for a full-screen voice prompt and a centered rule popup, and
 * drives speech recognition through the EventManager it is given. showVoiceDialog shows a random
 * tip and then sends "asr.start". hideVoiceDialog dismisses whichever dialog was stored last and
 * sends "asr.stop", so the two calls are meant to be paired.
 */
package com.ixsania.sleepcloud.utils

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.baidu.speech.EventManager
import com.ixsania.sleepcloud.R
import com.ixsania.sleepcloud.enums.CmdExEnum
import com.ixsania.sleepcloud.tts.NonBlockSyntherizer

import java.util.concurrent.ThreadLocalRandom

import org.json.JSONObject

// 获取语音
object ShowVoiceDialog {
    private var view: View? = null
    private var dialog: Dialog? = null

    fun showVoiceDialog(context: Context?, synthesizer: NonBlockSyntherizer?, text: String?, asr: EventManager?){
        dialog = Dialog(context!!, R.style.DialogTheme)
        view = View.inflate(context, R.layout.dialog_voice, null)
        dialog!!.setContentView(view!!)
        val window = dialog!!.window
        window!!.setGravity(Gravity.BOTTOM)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog!!.show()
        // The upper bound is exclusive, so with five enum constants the index falls in 0 to 4; an
        // empty enum would make nextInt throw.
        val index :Int = ThreadLocalRandom.current().nextInt(0, CmdExEnum.values().size)
        val tipView: TextView = dialog!!.findViewById<TextView>(R.id.tv_tip_content)
        tipView.setText(CmdExEnum.values()[index].toString())
        start(asr)
    }

    fun showRuleDialog(context: Context?){
        // This replaces the shared dialog field, so a later hideVoiceDialog dismisses this rule
        // dialog.
        dialog = Dialog(context!!, R.style.DialogTheme)
        view = View.inflate(context, R.layout.dialog_rule, null)
        dialog!!.setContentView(view!!)
        dialog!!.setContentView(view!!)
        val window = dialog!!.window
        window!!.setGravity(Gravity.CENTER_VERTICAL)
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog!!.show()
        // The close button dismisses whatever dialog the shared field holds at the moment of the
        // click.
        dialog!!.findViewById<ImageView>(R.id.iv_close).setOnClickListener{
            dialog!!.dismiss()
        }
    }

    fun hideVoiceDialog(asr: EventManager?){
        dialog?.dismiss()
        stop(asr)
    }

    fun start(asr: EventManager?) {
            val params = LinkedHashMap<String, Any>()
        // 尽识别音频时不提示音量，仅识别模型起作用

        params["accept-audio-volume"] = false
        // 识别模型
        params["pid"] = 15374

        // The LinkedHashMap keeps insertion order, so the serialised string reads, for example,
        // {"accept-audio-volume":false,"pid":15374}.
        val json: String = JSONObject(params).toString()
        // A null asr throws here; the event is sent with no audio data, at offset 0 and length 0.
        asr!!.send("asr.start", json, null, 0, 0)
        println("输入参数：$json")
    }

    fun stop(asr: EventManager?) {
        // Stopping sends no parameters.
        asr!!.send("asr.stop", null, null, 0, 0)
    }
}
