/*
 * Hosts a four-tab bottom navigation and a push-to-talk voice assistant that turns recognized
 * speech into Bluetooth device commands. initView builds the fragment list, removes fragments left
 * under the same tags, adds the fourth tab's fragment, asks for permissions and wires the tab and
 * microphone touch listeners; initData creates the speech synthesizer, the recognizer and the
 * MyHandler that receives commands. Recognizer results arrive in onEvent, where the final text is
 * passed with that handler to VoiceAnalysis and the returned text is spoken. MyHandler maps each
 * message code to a lifting, hardness, curtain, sofa or bulb command, reading current values from
 * the shared DeviceBean singleton. onDestroy cancels recognition, drops Bluetooth connections when
 * a device is recorded, releases the synthesizer and empties the handler queue.
 */
package com.ixsania.sleepcloud.activity

import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.MotionEvent
import android.view.View

import androidx.fragment.app.Fragment

import com.baidu.speech.EventListener
import com.baidu.speech.EventManager
import com.baidu.speech.EventManagerFactory
import com.baidu.tts.client.SpeechSynthesizer
import com.baidu.tts.client.TtsMode
import com.clj.fastble.BleManager
import com.google.gson.Gson
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Rationale
import com.yanzhenjie.permission.RationaleListener
import com.ixsania.sleepcloud.R
import com.ixsania.sleepcloud.bean.VoiceBean
import com.ixsania.sleepcloud.ble.BleControlCenter
import com.ixsania.sleepcloud.contract.MainContract
import com.ixsania.sleepcloud.fragment.AlarmClockFragment
import com.ixsania.sleepcloud.fragment.CommunityFragment
import com.ixsania.sleepcloud.fragment.DeviceFragment
import com.ixsania.sleepcloud.fragment.HomepageFragment
import com.ixsania.sleepcloud.presenter.MainPresenter
import com.ixsania.sleepcloud.tts.TtsUtils
import com.ixsania.sleepcloud.utils.ShowVoiceDialog
import com.ixsania.sleepcloud.utils.VoiceAnalysis

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_main.*

import zzw.library.base.BaseMvpActivity
import zzw.library.bean.DeviceBean
import zzw.library.util.ToastUtil

/**
 * Serves as the presenter's view and as the recognizer's event listener, registered in initAsr.
 */
class MainActivity : BaseMvpActivity<MainPresenter>(), MainContract.MainView, EventListener {
    /**
     * frags and fragTag are parallel lists. The fragment at position i is added under the tag at
     * position i, and switchFragment finds fragments again only through that tag, so both lists
     * must keep the same order as the tab indices 0 to 3 used by switchTab and select.
     */
    private val frags = ArrayList<Fragment>()
    private val fragTag = ArrayList<String>()
    /**
     * Currently selected tab. It starts at 3 to match the fragment that initView adds first, so
     * tapping the fourth tab does nothing until another tab has been chosen.
     */
    private var index = 3
    private var appId = "YOUR_APP_ID"
    private var appKey = "YOUR_APP_KEY"
    private var secretKey = "YOUR_SECRET_KEY"
    private var ttsMode = TtsMode.ONLINE
    private var mainHandler: Handler? = null
    /**
     * Created in initData and passed to VoiceAnalysis from onEvent with a non-null assertion, so
     * it must exist before any recognition result is handled.
     */
    private var handler: MyHandler? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * Stores the shared TtsUtils instance and initializes it; onEvent and MyHandler's "not found"
     * replies speak through this synthesizer.
     */
    private fun initVoice() {
        synthesizer = TtsUtils.get()
        synthesizer!!.initTts()
    }

    /**
     * Creates the recognizer under the name "asr"; registering this activity is what routes every
     * recognizer event to onEvent.
     */
    private fun initAsr() {
        asr = EventManagerFactory.create(this, "asr")
        // 注册自己的输出事件类
        asr!!.registerListener(this)
    }

    /**
     * Called right after each curtain, sofa or bulb command in MyHandler. The check runs on the
     * main thread 550 ms later, so it reports whatever DeviceBean.setting holds at that moment: 0
     * gives the failure toast and any other value the success toast.
     */
    private fun getSetState() {
        Handler().postDelayed({
            if (DeviceBean.getInstance().setting == 0) {
                ToastUtil.showMessage("设置失败")
            } else {
                ToastUtil.showMessage("设置成功")
            }
        }, 550)
    }

   private fun handle(msg: Message) {
        if (msg.what == 0) {
            System.out.print(msg)
        }
    }

    private fun getTtsParams(): Map<String, String>? {
        val params: MutableMap<String, String> = HashMap()
        params[SpeechSynthesizer.PARAM_SPEAKER] = "0"
        params[SpeechSynthesizer.PARAM_VOLUME] = "9"
        params[SpeechSynthesizer.PARAM_SPEED] = "4"
        params[SpeechSynthesizer.PARAM_PITCH] = "5"
        params[SpeechSynthesizer.PARAM_MIX_MODE] = SpeechSynthesizer.MIX_MODE_DEFAULT
        return params
    }

    /**
     * The list is rebuilt only when it does not hold exactly four fragments, so a repeated call
     * keeps the same fragment instances and tags.
     */
    override fun initView() {
        if (frags.size != 4) {
            frags.clear()
            fragTag.clear()
            frags.add(CommunityFragment())
            frags.add(HomepageFragment())
            frags.add(AlarmClockFragment())
            frags.add(DeviceFragment())
            fragTag.add("one")
            fragTag.add("two")
            fragTag.add("three")
            fragTag.add("four")
        }
        // Removes any fragment already registered under one of the four tags, such as one the
        // fragment manager restored, before frags[3] is added; otherwise two fragments could share
        // a tag and findFragmentByTag in switchFragment could return the wrong one.
        clearFragment()
        // Both transactions are committed in order, so the removal is applied before this add.
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.fl, frags[3], fragTag[3])
        transaction.commit()
        if (Build.VERSION.SDK_INT >= 23) {
            getLocationPermission()
        }
        // Each tab passes its own fixed index; switchTab ignores the view argument and does
        // nothing when that index is already selected.
        llMain.setOnClickListener {
            switchTab(0, llMain)
        }
        llKnowledge.setOnClickListener {
            switchTab(1, llKnowledge)
        }
        llExpert.setOnClickListener {
            switchTab(2, llExpert)
        }
        llMine.setOnClickListener {
            switchTab(3, llMine)
        }
        // The lambda reads asr when the touch happens, not when the listener is set, so it sees
        // the recognizer created in initData. Pressing opens the voice dialog with the recognizer
        // and releasing hides it; returning true consumes the event so the ACTION_UP that ends the
        // recording is delivered here.
        ivExperience2.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> ShowVoiceDialog.showVoiceDialog(this, null, "", asr)
                MotionEvent.ACTION_UP -> ShowVoiceDialog.hideVoiceDialog(asr)
            }
            true
        }
    }

    override fun initData() {
        initVoice()
        initAsr()
        handler = MyHandler(this@MainActivity)
    }

    override fun sendCmdSuccess() {

    }

    /**
     * 比对设备类型获取设备部位
     */
    private fun getDevicePart(deviceType: Int): Int {
        // Compares deviceType with the eight slot types in order 0 to 7 and returns the first
        // match, or -1 when no slot has that type. Example: if slots 2 and 5 both hold type 6, the
        // result is 2, so MyHandler's bulb commands only ever reach slot 2.
        return if (DeviceBean.getInstance().devicePartType0 == deviceType) {
            0
        } else if (DeviceBean.getInstance().devicePartType1 == deviceType) {
            1
        } else if (DeviceBean.getInstance().devicePartType2 == deviceType) {
            2
        } else if (DeviceBean.getInstance().devicePartType3 == deviceType) {
            3
        } else if (DeviceBean.getInstance().devicePartType4 == deviceType) {
            4
        } else if (DeviceBean.getInstance().devicePartType5 == deviceType) {
            5
        } else if (DeviceBean.getInstance().devicePartType6 == deviceType) {
            6
        } else if (DeviceBean.getInstance().devicePartType7 == deviceType) {
            7
        } else {
            -1
        }
    }

    private var touchTime: Long = 0
    private val waitTime: Long = 2000
    /**
     * Does not call super, so Back never finishes this activity. It starts the home screen in a
     * new task, which only moves the app to the background and keeps the recognizer, synthesizer
     * and Bluetooth connections alive.
     */
    override fun onBackPressed() {
        val intent = Intent(Intent.ACTION_MAIN)
        intent.flags =Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addCategory(Intent.CATEGORY_HOME)
        startActivity(intent)
    }

    /**
     * 6.0 以上动态获取定位权限
     */
    private fun getLocationPermission() {
        // Requests location, storage, microphone and network state permissions in one batch. This
        // activity is passed as the result callback object, and when the library asks for a
        // rationale its stock rationale dialog is shown.
        AndPermission.with(this)
                .permission("android.permission.ACCESS_COARSE_LOCATION",
                        "android.permission.ACCESS_FINE_LOCATION",
                        "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.RECORD_AUDIO",
                        "android.permission.ACCESS_NETWORK_STATE")
                .callback(this)
                .rationale(object : RationaleListener {
                    override fun showRequestPermissionRationale(requestCode: Int, rationale: Rationale?) {
                        AndPermission.rationaleDialog(this@MainActivity, rationale).show()
                    }
                })
                .start()
    }

    /**
     * Order matters: switchFragment must run before select, because select overwrites index with
     * the new tab and both calls take the old index as their from argument.
     */
    private fun switchTab(i: Int, iv: View?) {
        if (index != i) {
            switchFragment(index, i)
            select(index, i)
        }
    }

    /**
     * Looks up every tag and removes the fragments found in a single transaction; tags with no
     * fragment are skipped, so the first launch commits an empty transaction.
     */
    private fun clearFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        for (s in fragTag) {
            val fragment = supportFragmentManager.findFragmentByTag(s)
            if (fragment != null) {
                transaction.remove(fragment)
            }
        }
        transaction.commit()
    }

    /**
     * Hides the old tab and shows the new one, adding the new fragment only the first time it is
     * opened. Fragments are kept rather than replaced, so their state survives tab switches.
     * Example: the first switch from 3 to 0 hides the fragment tagged "four" and adds frags[0]
     * under "one"; switching back to 3 then only shows and hides.
     */
    private fun switchFragment(from: Int, to: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        val fragment = supportFragmentManager.findFragmentByTag(fragTag[from])
        if (fragment != null) {
            transaction.hide(fragment)
        }
        val toFragment = supportFragmentManager.findFragmentByTag(fragTag[to])
        if (toFragment != null) {
            transaction.show(toFragment)
        } else {
            transaction.add(R.id.fl, frags[to], fragTag[to])
        }
        transaction.commit()
    }

    /**
     * Gives the old tab its unchecked icon and text color and the new tab its checked ones, then
     * records the new tab in index. The tab numbers here follow the same order as frags: 0 is the
     * community icon and 3 is the device icon.
     */
    private fun select(from: Int, to: Int) {
        when (from) {
            0 -> {
                ivMain.setImageResource(R.mipmap.ic_community)
                tvMain.setTextColor(resources.getColor(R.color.bottomMenuFontUncheckColor, null))
            }
            1 -> {
                ivKnowledge.setImageResource(R.mipmap.ic_homepage)
                tvKnowledge.setTextColor(resources.getColor(R.color.bottomMenuFontUncheckColor, null))
            }
            2 -> {
                ivExpert.setImageResource(R.mipmap.ic_monitor)
                tvExpert.setTextColor(resources.getColor(R.color.bottomMenuFontUncheckColor, null))
            }
            3 -> {
                ivMine.setImageResource(R.mipmap.ic_device)
                tvMine.setTextColor(resources.getColor(R.color.bottomMenuFontUncheckColor, null))
            }
        }
        when (to) {
            0 -> {
                ivMain.setImageResource(R.mipmap.ic_community_check)
                tvMain.setTextColor(resources.getColor(R.color.bottomMenuFontCheckColor, null))
            }
            1 -> {
                ivKnowledge.setImageResource(R.mipmap.ic_homepage_check)
                tvKnowledge.setTextColor(resources.getColor(R.color.bottomMenuFontCheckColor, null))
            }
            2 -> {
                ivExpert.setImageResource(R.mipmap.ic_monitor_check)
                tvExpert.setTextColor(resources.getColor(R.color.bottomMenuFontCheckColor, null))
            }
            3 -> {
                ivMine.setImageResource(R.mipmap.ic_device_check)
                tvMine.setTextColor(resources.getColor(R.color.bottomMenuFontCheckColor, null))
            }
        }
        index = to
    }

    /**
     * Sends the recognizer's cancel command with empty JSON parameters before unregistering this
     * listener. Bluetooth is disconnected and destroyed only when DeviceBean records a device.
     * Clearing the handler's queue drops device commands still pending, so they do not run after
     * the activity has gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        asr!!.send("asr.cancel", "{}", null, 0, 0)
        if (DeviceBean.getInstance().bleDevice != null) {
            BleManager.getInstance().disconnectAllDevice()
            BleManager.getInstance().destroy()
        }
        asr!!.unregisterListener(this)
        if (synthesizer != null) {
            synthesizer!!.release()
        }
        handler?.removeCallbacksAndMessages(null)
    }

    /**
     * asr.partial: 识别过程结果
     * name 回调方法
     * data 回调数据
     */
    var synthesizer: TtsUtils? = null
    /**
     * Created in initAsr; onDestroy and the microphone touch listener rely on it being set.
     */
    private var asr: EventManager? = null
    /**
     * Only "asr.partial" events are handled; every other name is ignored. The params JSON is
     * classified by substring in a fixed order (nlu_result, then partial_result, then
     * final_result), so params that contain more than one key go to the first matching branch.
     * Null or empty params return at once.
     */
    override fun onEvent(name: String?, params: String?, data: ByteArray?, offset: Int, length: Int) {
        val logTxt = "name: $name"
        if (name == "asr.partial") {
            if (params == null || params.isEmpty()) {
                return
            }
            // For semantic results the payload is in the data bytes, not in params, so it is
            // decoded from offset and length and only logged.
            if (params.contains("\"nlu_result\"")) {
                if (length > 0) {
                    if (data!!.isNotEmpty()) {
                        Log.d("AutoCheck", "$logTxt, 语义解析结果：" + String(data, offset, length))
                    }
                }
            } else if (params.contains("\"partial_result\"")) {
                Log.d("AutoCheck", "$logTxt, 临时识别结果：$params")
            } else if (params.contains("\"final_result\"")) {
                // The final text comes from best_result in the parsed params. VoiceAnalysis gets
                // it together with the handler, and whatever string it returns is spoken.
                val voiceBean = Gson().fromJson(params, VoiceBean::class.java)
                val bestResult = voiceBean.best_result
                Log.d("AutoCheck", bestResult)
                synthesizer!!.speak(VoiceAnalysis.voiceAnalysis(bestResult!!, handler!!))
            } else {
                // Any other partial event still calls VoiceAnalysis, with an empty string, and
                // speaks its reply.
                synthesizer!!.speak(VoiceAnalysis.voiceAnalysis("", handler!!))
            }
        }
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates it, which
     * is the thread running initData. The activity is held through a WeakReference so queued
     * messages do not keep it alive; get() is asserted non-null when a message is handled. Codes
     * 0–3 and 34–35 send fixed lifting presets, 4–21 adjust lifting, 22–33 adjust hardness, and
     * 36–47 control the curtain, sofa and bulb slots.
     */
    private class MyHandler(activity: MainActivity) : Handler() {
        private val cActivity: WeakReference<MainActivity>
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val activity = cActivity.get()!!
            when (msg.what) {
                // sendLiftingByBle takes four heights in the order left header, right header, left
                // bottom, right bottom, as the adjusting cases below show by where they place the
                // new value.
                0 -> activity.presenter.sendLiftingByBle(20, 20, 0, 0)
                1 -> activity.presenter.sendLiftingByBle(20, 20, 10, 10)
                2 -> activity.presenter.sendLiftingByBle(20, 20, 10, 10)
                3 -> activity.presenter.sendLiftingByBle(0, 0, 0, 0)
                // Raises the left header by the "value" extra, caps it at 20 and resends the other
                // three heights unchanged. Example: current 15 plus 8 gives 23, so 20 is sent. A
                // missing extra reads as 0 through Bundle.getInt, so the current height is resent.
                4 -> {
                    var value = msg.data.getInt("value")
                    value += DeviceBean.getInstance().leftHeaderHeight
                    if (value > 20) {
                        value = 20
                    }
                    activity.presenter.sendLiftingByBle(value, DeviceBean.getInstance().rightHeaderHeight, DeviceBean.getInstance().leftBottomHeight, DeviceBean.getInstance().rightBottomHeight)
                }
                // Codes 5, 8 and 9 follow the same raise-and-cap-at-20 pattern for the right
                // header, left bottom and right bottom.
                5 -> {
                    var value = msg.data.getInt("value")
                    value += DeviceBean.getInstance().rightHeaderHeight
                    if (value > 20) {
                        value = 20
                    }
                    activity.presenter.sendLiftingByBle(DeviceBean.getInstance().leftHeaderHeight, value, DeviceBean.getInstance().leftBottomHeight, DeviceBean.getInstance().rightBottomHeight)
                }
                // Lowers the left header by the extra and floors the result at 0. Example: current
                // 3 minus 5 gives -2, so 0 is sent. Codes 7, 10 and 11 do the same for the right
                // header, left bottom and right bottom.
                6 -> {
                    var value = msg.data.getInt("value")
                    value = DeviceBean.getInstance().leftHeaderHeight - value
                    if (value < 0) {
                        value = 0
                    }
                    activity.presenter.sendLiftingByBle(value, DeviceBean.getInstance().rightHeaderHeight, DeviceBean.getInstance().leftBottomHeight, DeviceBean.getInstance().rightBottomHeight)
                }
                7 -> {
                    var value = msg.data.getInt("value")
                    value = DeviceBean.getInstance().rightHeaderHeight - value
                    if (value < 0) {
                        value = 0
                    }
                    activity.presenter.sendLiftingByBle(DeviceBean.getInstance().leftHeaderHeight, value, DeviceBean.getInstance().leftBottomHeight, DeviceBean.getInstance().rightBottomHeight)
                }
                8 -> {
                    var value = msg.data.getInt("value")
                    value += DeviceBean.getInstance().leftBottomHeight
                    if (value > 20) {
                        value = 20
                    }
                    activity.presenter.sendLiftingByBle(DeviceBean.getInstance().leftHeaderHeight, DeviceBean.getInstance().rightHeaderHeight, value, DeviceBean.getInstance().rightBottomHeight)
                }
                9 -> {
                    var value = msg.data.getInt("value")
                    value += DeviceBean.getInstance().rightBottomHeight
                    if (value > 20) {
                        value = 20
                    }
                    activity.presenter.sendLiftingByBle(DeviceBean.getInstance().leftHeaderHeight, DeviceBean.getInstance().rightHeaderHeight, DeviceBean.getInstance().leftBottomHeight, value)
                }
                10 -> {
                    var value = msg.data.getInt("value")
                    value = DeviceBean.getInstance().leftBottomHeight - value
                    if (value < 0) {
                        value = 0
                    }
                    activity.presenter.sendLiftingByBle(DeviceBean.getInstance().leftHeaderHeight, DeviceBean.getInstance().rightHeaderHeight, value, DeviceBean.getInstance().rightBottomHeight)
                }
                11 -> {
                    var value = msg.data.getInt("value")
                    value = DeviceBean.getInstance().rightBottomHeight - value
                    if (value < 0) {
                        value = 0
                    }
                    activity.presenter.sendLiftingByBle(DeviceBean.getInstance().leftHeaderHeight, DeviceBean.getInstance().rightHeaderHeight, DeviceBean.getInstance().leftBottomHeight, value)
                }
                // Sets both header sides to the left header plus the extra, capped at 20; the
                // current right header is ignored. Example: left 10, right 4 and extra 3 send 13
                // for both sides.
                12 -> {
                    var value = msg.data.getInt("value")
                    value += DeviceBean.getInstance().leftHeaderHeight
                    if (value > 20) {
                        value = 20
                    }
                    activity.presenter.sendLiftingByBle(value, value, DeviceBean.getInstance().leftBottomHeight, DeviceBean.getInstance().rightBottomHeight)
                }
                // The bottom counterpart of code 12: both bottom sides get the left bottom height
                // plus the extra, capped at 20.
                13 -> {
                    var value = msg.data.getInt("value")
                    value += DeviceBean.getInstance().leftBottomHeight
                    if (value > 20) {
                        value = 20
                    }
                    activity.presenter.sendLiftingByBle(DeviceBean.getInstance().leftHeaderHeight, DeviceBean.getInstance().rightHeaderHeight, value, value)
                }
                // Codes 14 and 15 lower both header or both bottom sides from the left side's
                // height, floored at 0.
                14 -> {
                    var value = msg.data.getInt("value")
                    value = DeviceBean.getInstance().leftHeaderHeight - value
                    if (value < 0) {
                        value = 0
                    }
                    activity.presenter.sendLiftingByBle(value, value, DeviceBean.getInstance().leftBottomHeight, DeviceBean.getInstance().rightBottomHeight)
                }
                15 -> {
                    var value = msg.data.getInt("value")
                    value = DeviceBean.getInstance().leftBottomHeight - value
                    if (value < 0) {
                        value = 0
                    }
                    activity.presenter.sendLiftingByBle(DeviceBean.getInstance().leftHeaderHeight, DeviceBean.getInstance().rightHeaderHeight, value, value)
                }
                // Codes 16 to 19 set one part directly to the extra, with no bounds applied; codes
                // 20 and 21 set both header or both bottom sides to it.
                16 -> {
                    val value = msg.data.getInt("value")
                    activity.presenter.sendLiftingByBle(value, DeviceBean.getInstance().rightHeaderHeight, DeviceBean.getInstance().leftBottomHeight, DeviceBean.getInstance().rightBottomHeight)
                }
                17 -> {
                    val value = msg.data.getInt("value")
                    activity.presenter.sendLiftingByBle(DeviceBean.getInstance().leftHeaderHeight, DeviceBean.getInstance().rightHeaderHeight, value, DeviceBean.getInstance().rightBottomHeight)
                }
                18 -> {
                    val value = msg.data.getInt("value")
                    activity.presenter.sendLiftingByBle(DeviceBean.getInstance().leftHeaderHeight, value, DeviceBean.getInstance().leftBottomHeight, DeviceBean.getInstance().rightBottomHeight)
                }
                19 -> {
                    val value = msg.data.getInt("value")
                    activity.presenter.sendLiftingByBle(DeviceBean.getInstance().leftHeaderHeight, DeviceBean.getInstance().rightHeaderHeight, DeviceBean.getInstance().leftBottomHeight, value)
                }
                20 -> {
                    val value = msg.data.getInt("value")
                    activity.presenter.sendLiftingByBle(value, value, DeviceBean.getInstance().leftBottomHeight, DeviceBean.getInstance().rightBottomHeight)
                }
                21 -> {
                    val value = msg.data.getInt("value")
                    activity.presenter.sendLiftingByBle(DeviceBean.getInstance().leftHeaderHeight, DeviceBean.getInstance().rightHeaderHeight, value, value)
                }
                // sendHardnessByBle takes left, right, left waist and right waist pressure in that
                // order. Codes 22 to 25 move one waist value by the extra, keep it within 5 to 100
                // and resend the other three stored pressures. Example: left waist 8 minus 6 gives
                // 2, so 5 is sent.
                22 -> {
                    var value = msg.data.getInt("value")
                    value = DeviceBean.getInstance().leftWaistPressure - value
                    if (value <= 5) {
                        value = 5
                    }
                    activity.presenter.sendHardnessByBle(DeviceBean.getInstance().leftPressure, DeviceBean.getInstance().rightPressure, value, DeviceBean.getInstance().rightWaistPressure)
                }
                23 -> {
                    var value = msg.data.getInt("value")
                    value = DeviceBean.getInstance().leftWaistPressure + value
                    if (value > 100) {
                        value = 100
                    }
                    activity.presenter.sendHardnessByBle(DeviceBean.getInstance().leftPressure, DeviceBean.getInstance().rightPressure, value, DeviceBean.getInstance().rightWaistPressure)
                }
                24 -> {
                    var value = msg.data.getInt("value")
                    value = DeviceBean.getInstance().rightWaistPressure - value
                    if (value < 5) {
                        value = 5
                    }
                    activity.presenter.sendHardnessByBle(DeviceBean.getInstance().leftPressure, DeviceBean.getInstance().rightPressure, DeviceBean.getInstance().leftWaistPressure, value)
                }
                25 -> {
                    var value = msg.data.getInt("value")
                    value = DeviceBean.getInstance().rightWaistPressure + value
                    if (value > 100) {
                        value = 100
                    }
                    activity.presenter.sendHardnessByBle(DeviceBean.getInstance().leftPressure, DeviceBean.getInstance().rightPressure, DeviceBean.getInstance().leftWaistPressure, value)
                }
                // Codes 26 to 29 move the left or right pressure within 5 to 100 in the same way,
                // but send 0 in both waist positions instead of the stored waist values.
                26 -> {
                    var value = msg.data.getInt("value")
                    value = DeviceBean.getInstance().leftPressure - value
                    if (value < 5) {
                        value = 5
                    }
                    activity.presenter.sendHardnessByBle(value, DeviceBean.getInstance().rightPressure, 0, 0)
                }
                27 -> {
                    var value = msg.data.getInt("value")
                    value = DeviceBean.getInstance().leftPressure + value
                    if (value > 100) {
                        value = 100
                    }
                    activity.presenter.sendHardnessByBle(value, DeviceBean.getInstance().rightPressure, 0, 0)
                }
                28 -> {
                    var value = msg.data.getInt("value")
                    value = DeviceBean.getInstance().rightPressure - value
                    if (value < 5) {
                        value = 5
                    }
                    activity.presenter.sendHardnessByBle(DeviceBean.getInstance().leftPressure, value, 0, 0)
                }
                29 -> {
                    var value = msg.data.getInt("value")
                    value = DeviceBean.getInstance().rightPressure + value
                    if (value > 100) {
                        value = 100
                    }
                    activity.presenter.sendHardnessByBle(DeviceBean.getInstance().leftPressure, value, 0, 0)
                }
                // Codes 30 to 33 set one pressure position to the extra directly and send 0 for
                // the other three.
                30 -> {
                    val value = msg.data.getInt("value")
                    activity.presenter.sendHardnessByBle(0, 0, value, 0)
                }
                31 -> {
                    val value = msg.data.getInt("value")
                    activity.presenter.sendHardnessByBle(0, 0, 0, value)
                }
                32 -> {
                    val value = msg.data.getInt("value")
                    activity.presenter.sendHardnessByBle(value, 0, 0, 0)
                }
                33 -> {
                    val value = msg.data.getInt("value")
                    activity.presenter.sendHardnessByBle(0, value, 0, 0)
                }
                // Fixed lifting presets, sent without reading the current heights.
                34 -> activity.presenter.sendLiftingByBle(20, 20, 0, 0)
                35 -> activity.presenter.sendLiftingByBle(10, 10, 20, 20)
                36 -> {
                    // 3: curtain device type
                    val part = activity.getDevicePart(3)
                    // When no slot holds a curtain, the spoken reply is the only effect: nothing
                    // is sent and getSetState is not scheduled. Every device case from 36 to 47
                    // follows this guard pattern.
                    if (part == -1) {
                        activity.synthesizer!!.speak("哎呀，没有你要控制的窗帘呢")
                        return
                    }
                    // Sends to the first matching slot found by getDevicePart; code 37 differs
                    // only in the first argument. getSetState then reports the outcome 550 ms
                    // later.
                    BleControlCenter.sendCurtain(201, part, 0)
                    activity.getSetState()
                }
                37 -> {
                    val part = activity.getDevicePart(3)
                    if (part == -1) {
                        activity.synthesizer!!.speak("哎呀，没有你要控制的窗帘呢")
                        return
                    }
                    BleControlCenter.sendCurtain(200, part, 0)
                    activity.getSetState()
                }
                38 -> {
                    // 7: sofa device type
                    val part = activity.getDevicePart(7)
                    // Same guard for the sofa type; codes 38 and 39 differ only in the value
                    // passed to setSofa.
                    if (part == -1) {
                        activity.synthesizer!!.speak("哎呀，暂时没找到你要控制的沙发呢")
                        return
                    }
                    BleControlCenter.setSofa(0x14, part)
                    activity.getSetState()
                }
                39 -> {
                    val part = activity.getDevicePart(7)
                    if (part == -1) {
                        activity.synthesizer!!.speak("哎呀，暂时没找到你要控制的沙发呢")
                        return
                    }
                    BleControlCenter.setSofa(0x00, part)
                    activity.getSetState()
                }
                40 -> {
                    // 6: bulb device type
                    val part = activity.getDevicePart(6)
                    // Same guard for the bulb type. Codes 40 through 47 differ only in the four
                    // leading arguments passed to setBulb, and each reaches only the lowest slot
                    // that holds a bulb.
                    if (part == -1) {
                        activity.synthesizer!!.speak("哎呀，暂时没找到你要控制的灯泡呢")
                        return
                    }
                    BleControlCenter.setBulb(100, 255, 255, 255, part)
                    activity.getSetState()
                }
                41 -> {
                    val part = activity.getDevicePart(6)
                    if (part == -1) {
                        activity.synthesizer!!.speak("哎呀，暂时没找到你要控制的灯泡呢")
                        return
                    }
                    BleControlCenter.setBulb(0x00, 255, 255, 255, part)
                    activity.getSetState()
                }
                42 -> {
                    val part = activity.getDevicePart(6)
                    if (part == -1) {
                        activity.synthesizer!!.speak("哎呀，暂时没找到你要控制的灯泡呢")
                        return
                    }
                    BleControlCenter.setBulb(255, 100, 255, 255, part)
                    activity.getSetState()
                }
                43 -> {
                    val part = activity.getDevicePart(6)
                    if (part == -1) {
                        activity.synthesizer!!.speak("哎呀，暂时没找到你要控制的灯泡呢")
                        return
                    }
                    BleControlCenter.setBulb(255, 0x00, 255, 255, part)
                    activity.getSetState()
                }
                44 -> {
                    val part = activity.getDevicePart(6)
                    if (part == -1) {
                        activity.synthesizer!!.speak("哎呀，暂时没找到你要控制的灯泡呢")
                        return
                    }
                    BleControlCenter.setBulb(255, 255, 100, 255, part)
                    activity.getSetState()
                }
                45 -> {
                    val part = activity.getDevicePart(6)
                    if (part == -1) {
                        activity.synthesizer!!.speak("哎呀，暂时没找到你要控制的灯泡呢")
                        return
                    }
                    BleControlCenter.setBulb(255, 255, 0, 255, part)
                    activity.getSetState()
                }
                46 -> {
                    val part = activity.getDevicePart(6)
                    if (part == -1) {
                        activity.synthesizer!!.speak("哎呀，暂时没找到你要控制的灯泡呢")
                        return
                    }
                    BleControlCenter.setBulb(0x64, 0x64, 0x64, 0x64, part)
                    activity.getSetState()
                }
                47 -> {
                    val part = activity.getDevicePart(6)
                    if (part == -1) {
                        activity.synthesizer!!.speak("哎呀，暂时没找到你要控制的灯泡呢")
                        return
                    }
                    BleControlCenter.setBulb(0x00, 0x00, 0x00, 0x00, part)
                    activity.getSetState()
                }
            }
        }

        /**
         * Keeps only a weak reference, so a message that arrives after the activity has been
         * collected would find get() returning null.
         */
        init {
            cActivity = WeakReference(activity)
        }
    }
}
