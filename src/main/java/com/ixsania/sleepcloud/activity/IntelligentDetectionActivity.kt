/*
 * Runs a timed mattress-hardness test on one side of the bed and ends by announcing a recommended
 * hardness. The start button checks for a connected device and for filled-in height, weight and
 * age, then parses them, computes the target in setPressure, starts the scan animation and sends
 * the first hardness through the presenter. While isStop is false, a background thread posts an
 * empty message every 500 to 1999 ms. MyHandler turns each message into a one-percent step, sends
 * a new hardness at fixed percentages and finishes after 100. The click handlers, the ticker
 * thread and MyHandler all share percent, isStop, isStart, isLeft and pressure.
 */
package com.ixsania.sleepcloud.activity

import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.baidu.speech.EventListener
import com.baidu.speech.EventManager
import com.baidu.speech.EventManagerFactory
import com.ixsania.sleepcloud.R
import com.ixsania.sleepcloud.presenter.DevicePresenter
import com.ixsania.sleepcloud.tts.TtsUtils

import java.lang.ref.WeakReference
import java.util.concurrent.ThreadLocalRandom

import zzw.library.base.BaseMvpActivity
import zzw.library.bean.DeviceBean
import zzw.library.util.StatusBarUtil

/**
 * As an EventListener the activity is registered with the speech-recognition manager in initAsr
 * and unregistered in onDestroy.
 */
class IntelligentDetectionActivity : BaseMvpActivity<DevicePresenter>(), EventListener {

    /**
     * True while a run is in progress. startAnimation sets it, and both the stop branch and
     * MyHandler's completion clear it. It decides which branch the start button takes and whether
     * setViewEnable locks or unlocks the inputs.
     */
    private var isStart = false
    /**
     * Age, sex, height and weight keep these defaults only until setPersonalInfo overwrites them
     * from the form at the start of each run.
     */
    private var age = 18
    private var sex = 0
    private var height = 0
    private var weight = 0
    /**
     * Holds the recommended hardness from setPressure. MyHandler sends it at 95 percent and
     * announces it on completion. It starts at 5 and keeps its previous value when no weight band
     * matches.
     */
    private var pressure = 5
    /**
     * Chooses which bed side gets the test hardness. MyHandler reads it on every tick, so tapping
     * the other side during a run sends the later steps to that side.
     */
    private var isLeft = true


    /**
     * Progress from 0 to 100. MyHandler adds one per message, and stop or completion resets it to
     * 0.
     */
    private var percent = 0
    /**
     * Gates the ticker thread. While true, no messages are posted; it is set false on start and
     * true on stop or completion. Volatile, so the ticker thread sees each change.
     */
    @Volatile
    private var isStop = true
    /**
     * Ticker that drives the test. It never touches handler while isStop is true, and handler is
     * only set to false after initData has assigned it.
     */
    private val thread = Thread {
        while (true) {
            if (Thread.currentThread().isInterrupted) {
                break
            }
            try {
                if (!isStop) {
                    handler!!.sendEmptyMessage(0)
                    // nextInt's upper bound is exclusive, so each pause lasts 500 to 1999 ms.
                    // About 100 ticks therefore take roughly 50 to 200 seconds.
                    Thread.sleep(ThreadLocalRandom.current().nextInt(500, 2000).toLong())
                }
            } catch (e: InterruptedException) {
                e.printStackTrace()
                // Thread.sleep clears the interrupted flag when it throws. Setting the flag again
                // lets the check at the top of the loop end the thread after onDestroy interrupts
                // it.
                Thread.currentThread().interrupt()
            }
        }
    }
    /**
     * Assigned in initData. It is used both by the ticker thread and by onDestroy to drop pending
     * ticks.
     */
    private var handler: Handler? = null
    var synthesizer: TtsUtils? = null


    /**
     * Speech-recognition event manager created in initAsr. onDestroy cancels it and unregisters
     * this activity from it.
     */
    private var asr: EventManager? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_intelligent_detection
    }

    /**
     * Styles the status bar and percent labels, speaks the welcome prompt and starts the ticker.
     * The ticker stays idle until isStop turns false.
     */
    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)
        val typeface = ResourcesCompat.getFont(this, R.font.din_medium)
        val tvPercent = findViewById<TextView>(R.id.tvPresenterValue)
        tvPercent.typeface = typeface
        val tvPercentSign = findViewById<TextView>(R.id.tv_presenter)
        tvPercentSign.typeface = typeface
        // Requires synthesizer to be set already. It is assigned only in initData.
        synthesizer!!.speak("欢迎体验云智眠智能检测系统")
        // A Thread can be started only once, so initView must run no more than once per instance.
        thread.start()
        if (DeviceBean.getInstance().bleDevice != null) {
            val tvPressure = findViewById<TextView>(R.id.tvPressure)
            // Shows the left reading because isLeft starts as true.
            tvPressure.text = "当前气压值：" + DeviceBean.getInstance().leftNowPressure.toString()
        }
    }

    override fun initData() {
        // Assigns synthesizer and handler, which initView, the click handlers and onDestroy
        // dereference with !!.
        synthesizer = TtsUtils.get()
        initAsr()
        // The no-argument Handler constructor binds to the Looper of the current thread, so every
        // tick runs handleMessage on this thread.
        handler = MyHandler(this)
        val title = findViewById<TextView>(R.id.tv_title)
        title.text = "智能检测"
        val iv_back = findViewById<ImageView>(R.id.iv_back)
        iv_back.setOnClickListener {
            finish()
        }
        val iv_menu = findViewById<ImageView>(R.id.iv_menu)
        iv_menu.visibility = View.GONE
        val btn_start = findViewById<Button>(R.id.btn_start)
        // The same button both starts and stops a run, depending on isStart.
        btn_start.setOnClickListener {
            // The checks run in this order, and only the first failure is spoken, so an empty age
            // is reported only after the device, height and weight checks pass.
            if (DeviceBean.getInstance().bleDevice == null) {
                synthesizer!!.speak("请先连接设备")
                return@setOnClickListener
            }
            val et_height = findViewById<EditText>(R.id.et_height)
            if (TextUtils.isEmpty(et_height.text.toString())) {
                synthesizer!!.speak("请填写您的身高信息")
                return@setOnClickListener
            }
            val et_weight = findViewById<EditText>(R.id.et_weight)
            if (TextUtils.isEmpty(et_weight.text.toString())) {
                synthesizer!!.speak("请填写您的体重信息")
                return@setOnClickListener
            }
            val et_age = findViewById<EditText>(R.id.et_age)
            if (TextUtils.isEmpty(et_age.text.toString())) {
                synthesizer!!.speak("请填写您的年龄信息")
                return@setOnClickListener
            }
            // isStart is still false here on a start, because startAnimation is what sets it to
            // true.
            if (!isStart) {
                // setPersonalInfo has to run before setPressure, because setPressure reads sex,
                // weight and age.
                setPersonalInfo()
                startAnimation()
                val btn_start = findViewById<Button>(R.id.btn_start)
                btn_start.text = "停止检测"
                // Clearing isStop lets the ticker begin posting messages. The first tick can
                // arrive soon after this listener returns.
                isStop = false
                setPressure()
                if (isLeft) {
                    synthesizer!!.speak("检测开始，现在请你保持左边平躺姿势")
                    // The first step sends 100 to the chosen side. The other side keeps its stored
                    // pressure from DeviceBean, and both remaining values are passed through
                    // unchanged.
                    presenter.sendHardnessByBle(100,
                        DeviceBean.getInstance().rightPressure,
                        DeviceBean.getInstance().leftWaistPressure,
                        DeviceBean.getInstance().rightWaistPressure
                    )
                } else {
                    synthesizer!!.speak("检测开始，现在请你保持右边平躺姿势")
                    presenter.sendHardnessByBle(DeviceBean.getInstance().leftPressure,
                        100,
                        DeviceBean.getInstance().leftWaistPressure,
                        DeviceBean.getInstance().rightWaistPressure
                    )
                }
            } else {
                // The stop branch resets the animation, label and progress and parks the ticker.
                // It sends no hardness, so the bed keeps the last step that was sent.
                val btn_start = findViewById<Button>(R.id.btn_start)
                val ll_scan = findViewById<LinearLayout>(R.id.ll_scan)
                ll_scan.clearAnimation()
                btn_start.text = "开始检测"
                isStart = false
                percent = 0
                val tvPercent = findViewById<TextView>(R.id.tvPresenterValue)
                tvPercent.text = "00"
                isStop = true
            }
            // Runs after either branch and reads the isStart value just set. A start locks the
            // inputs and a stop unlocks them.
            setViewEnable()
        }
        val tvLeft = findViewById<TextView>(R.id.tv_left)
        tvLeft.setOnClickListener {
            // Selects the left side. It highlights the label in opaque white, dims the other to
            // translucent white, and shows that side's live pressure when a device is connected.
            isLeft = true
            findViewById<TextView>(R.id.tv_left).setTextColor(Color.parseColor("#ffffff"))
            findViewById<TextView>(R.id.tv_right).setTextColor(Color.parseColor("#33ffffff"))
            if (DeviceBean.getInstance().bleDevice != null) {
                val tvPressure = findViewById<TextView>(R.id.tvPressure)
                tvPressure.text = "当前气压值：" + DeviceBean.getInstance().leftNowPressure.toString()
            }
        }
        val tvRight = findViewById<TextView>(R.id.tv_right)
        tvRight.setOnClickListener {
            // Same as the left handler, but for the right side and rightNowPressure.
            isLeft = false
            findViewById<TextView>(R.id.tv_right).setTextColor(Color.parseColor("#ffffff"))
            findViewById<TextView>(R.id.tv_left).setTextColor(Color.parseColor("#33ffffff"))
            if (DeviceBean.getInstance().bleDevice != null) {
                val tvPressure = findViewById<TextView>(R.id.tvPressure)
                tvPressure.text = "当前气压值：" + DeviceBean.getInstance().rightNowPressure.toString()
            }
        }
    }

    private fun setPersonalInfo() {
        val et_height = findViewById<EditText>(R.id.et_height)
        // toInt throws NumberFormatException for text that is not a plain integer or that
        // overflows Int. The earlier checks only reject empty fields.
        height = et_height.text.toString().toInt()
        val et_weight = findViewById<EditText>(R.id.et_weight)
        weight = et_weight.text.toString().toInt()
        val et_age = findViewById<EditText>(R.id.et_age)
        age = et_age.text.toString().toInt()
        val rbMale = findViewById<RadioButton>(R.id.r1)
        // sex is 0 when rbMale is checked, otherwise 1. setPressure branches on this value.
        sex = if (rbMale.isChecked) 0 else 1
    }

    /**
     * Marks the run as started and loops the scan bar vertically across ll_view without end until
     * clearAnimation is called.
     */
    private fun startAnimation() {
        isStart = true
        val ll_view = findViewById<LinearLayout>(R.id.ll_view)
        // Example: if ll_view is 600 px tall, distance is 300. The bar moves from y 285 to y -320
        // over 3000 ms and then reverses. If the view has no height yet, the distance and duration
        // are both 0.
        val distance = ll_view.height / 2
        val animation = TranslateAnimation(
            0f, 0f, (distance - 15).toFloat(),
            -distance.toFloat() - 20
        )
        animation.duration = (distance * 10).toLong()
        animation.repeatCount = Animation.INFINITE
        animation.repeatMode = Animation.REVERSE
        animation.interpolator = DecelerateInterpolator()
        val ll_scan = findViewById<LinearLayout>(R.id.ll_scan)
        ll_scan.startAnimation(animation)
    }

    /**
     * Locks the form, the sex buttons and the three posture buttons while isStart is true, and
     * unlocks the same eight controls otherwise.
     */
    private fun setViewEnable() {
        if (isStart) {
            val et_height = findViewById<EditText>(R.id.et_height)
            et_height.isEnabled = false
            val et_weight = findViewById<EditText>(R.id.et_weight)
            et_weight.isEnabled = false
            val et_age = findViewById<EditText>(R.id.et_age)
            et_age.isEnabled = false
            val rbMale = findViewById<RadioButton>(R.id.r1)
            rbMale.isEnabled = false
            val rbFemale = findViewById<RadioButton>(R.id.r2)
            rbFemale.isEnabled = false
            val lieSupine = findViewById<RadioButton>(R.id.lieSupine)
            lieSupine.isEnabled = false
            val lieSide = findViewById<RadioButton>(R.id.lieSide)
            lieSide.isEnabled = false
            val prostrate = findViewById<RadioButton>(R.id.prostrate)
            prostrate.isEnabled = false
        } else {
            val et_height = findViewById<EditText>(R.id.et_height)
            et_height.isEnabled = true
            val et_weight = findViewById<EditText>(R.id.et_weight)
            et_weight.isEnabled = true
            val et_age = findViewById<EditText>(R.id.et_age)
            et_age.isEnabled = true
            val rbMale = findViewById<RadioButton>(R.id.r1)
            rbMale.isEnabled = true
            val rbFemale = findViewById<RadioButton>(R.id.r2)
            rbFemale.isEnabled = true
            val lieSupine = findViewById<RadioButton>(R.id.lieSupine)
            lieSupine.isEnabled = true
            val lieSide = findViewById<RadioButton>(R.id.lieSide)
            lieSide.isEnabled = true
            val prostrate = findViewById<RadioButton>(R.id.prostrate)
            prostrate.isEnabled = true
        }
    }

    // Picks the recommended hardness from sex, weight band and age band
    private fun setPressure() {
        // Weight bands are 10–39, 40–59, 60–69, 70–79 and 80 or more. Age bands are 5–11, 12–18,
        // 19–50, and everything else, which includes ages under 5. Example: sex 0, weight 65, age
        // 30 gives 70. A weight under 10 matches no band and leaves pressure unchanged.
        if (sex == 0) {
            if (10 <= weight && 39 >= weight
            ) {
                if (5 <= age && 11 >= age
                ) {
                    pressure = 30
                } else if (12 <= age && 18 >= age
                ) {
                    pressure = 40
                } else if (19 <= age && 50 >= age
                ) {
                    pressure = 80
                } else {
                    pressure = 80
                }
            } else if (40 <= weight && 59 >= weight
            ) {
                if (5 <= age && 11 >= age
                ) {
                    pressure = 90
                } else if (12 <= age && 18 >= age
                ) {
                    pressure = 80
                } else if (19 <= age && 50 >= age
                ) {
                    pressure = 60
                } else {
                    pressure = 80
                }
            } else if (60 <= weight && 69 >= weight
            ) {
                if (5 <= age && 11 >= age
                ) {
                    pressure = 95
                } else if (12 <= age && 18 >= age
                ) {
                    pressure = 80
                } else if (19 <= age && 50 >= age
                ) {
                    pressure = 70
                } else {
                    pressure = 80
                }
            } else if (70 <= weight && 79 >= weight
            ) {
                if (5 <= age && 11 >= age
                ) {
                    pressure = 55
                } else if (12 <= age && 18 >= age
                ) {
                    pressure = 70
                } else if (19 <= age && 50 >= age
                ) {
                    pressure = 65
                } else {
                    pressure = 80
                }
            }
            // This is a separate if rather than an else-if, but its range does not overlap the
            // bands above, so at most one band assigns pressure.
            if (80 <= weight) {
                if (5 <= age && 11 >= age
                ) {
                    pressure = 90
                } else if (12 <= age && 18 >= age
                ) {
                    pressure = 85
                } else if (19 <= age && 50 >= age
                ) {
                    pressure = 80
                } else {
                    pressure = 80
                }
            }
        } else {
            // This branch is for sex 1, which means r1 was not checked. Example: weight 45, age 15
            // gives 40. Weight 90, age 60 gives 90.
            if (10 <= weight && 39 >= weight
            ) {
                if (5 <= age && 11 >= age
                ) {
                    pressure = 80
                } else if (12 <= age && 18 >= age
                ) {
                    pressure = 70
                } else if (19 <= age && 50 >= age
                ) {
                    pressure = 85
                } else {
                    pressure = 90
                }
            } else if (40 <= weight && 59 >= weight
            ) {
                if (5 <= age && 11 >= age
                ) {
                    pressure = 30
                } else if (12 <= age && 18 >= age
                ) {
                    pressure = 40
                } else if (19 <= age && 50 >= age
                ) {
                    pressure = 50
                } else {
                    pressure = 90
                }
            } else if (60 <= weight && 69 >= weight
            ) {
                if (5 <= age && 11 >= age
                ) {
                    pressure = 65
                } else if (12 <= age && 18 >= age
                ) {
                    pressure = 75
                } else if (19 <= age && 50 >= age
                ) {
                    pressure = 85
                } else {
                    pressure = 90
                }
            } else if (70 <= weight && 79 >= weight
            ) {
                if (5 <= age && 11 >= age
                ) {
                    pressure = 95
                } else if (12 <= age && 18 >= age
                ) {
                    pressure = 90
                } else if (19 <= age && 50 >= age
                ) {
                    pressure = 85
                } else {
                    pressure = 90
                }
            }
            if (80 <= weight) {
                if (5 <= age && 11 >= age
                ) {
                    pressure = 90
                } else if (12 <= age && 18 >= age
                ) {
                    pressure = 85
                } else if (19 <= age && 50 >= age
                ) {
                    pressure = 80
                } else {
                    pressure = 90
                }
            }
        }
    }

    // Advances the detection progress and drives the bed hardness at fixed steps
    private class MyHandler(activity: IntelligentDetectionActivity) : Handler() {
        /**
         * The weak reference is read only once, at construction, into cActivity. Every later
         * access goes through cActivity.
         */
        private val mActivity: WeakReference<IntelligentDetectionActivity> =
            WeakReference<IntelligentDetectionActivity>(activity)
        private var cActivity: IntelligentDetectionActivity? = mActivity.get()

        /**
         * Each message advances progress by one and refreshes the live pressure label. It also
         * sends a hardness step when percent reaches a listed value. Messages 1 to 100 raise
         * percent to 100, and the next message completes the run.
         */
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (cActivity!!.percent < 100) {
                cActivity!!.percent= cActivity!!.percent + 1
                val tvPercent =
                    cActivity!!.findViewById<TextView>(R.id.tvPresenterValue)
                tvPercent.text = cActivity!!.percent.toString()
                // Hardness steps and pressure readings depend on a connected device, but progress
                // keeps advancing without one.
                if (DeviceBean.getInstance().bleDevice != null) {
                    if (cActivity!!.isLeft) {
                        val tvPressure = cActivity!!.findViewById<TextView>(R.id.tvPressure)
                        tvPressure.text = "当前气压值：" + DeviceBean.getInstance().leftNowPressure.toString()
                    } else {
                        val tvPressure = cActivity!!.findViewById<TextView>(R.id.tvPressure)
                        tvPressure.text = "当前气压值：" + DeviceBean.getInstance().rightNowPressure.toString()
                    }
                    // The chosen side goes through 100 at start, then 50 at 20, 80 at 30, 20 at
                    // 40, 60 at 50 with a side-lying prompt, 15 at 60, 50 at 70, and 100 at 80
                    // with a lying-flat prompt. Percentages not listed send nothing.
                    when (cActivity!!.percent) {
                        20 -> if (cActivity!!.isLeft) {
                            cActivity!!.presenter.sendHardnessByBle(50,
                                DeviceBean.getInstance().rightPressure,
                                DeviceBean.getInstance().leftWaistPressure,
                                DeviceBean.getInstance().rightWaistPressure
                            )
                        } else {
                            cActivity!!.presenter.sendHardnessByBle(DeviceBean.getInstance().leftPressure, 50, DeviceBean.getInstance().leftWaistPressure, DeviceBean.getInstance().rightWaistPressure)
                        }
                        30 -> if (cActivity!!.isLeft) {
                            cActivity!!.presenter.sendHardnessByBle(80,
                                DeviceBean.getInstance().rightPressure,
                                DeviceBean.getInstance().leftWaistPressure,
                                DeviceBean.getInstance().rightWaistPressure
                            )
                        } else {
                            cActivity!!.presenter.sendHardnessByBle(DeviceBean.getInstance().leftPressure,
                                80,
                                DeviceBean.getInstance().leftWaistPressure,
                                DeviceBean.getInstance().rightWaistPressure
                            )
                        }
                        40 -> if (cActivity!!.isLeft) {
                            cActivity!!.presenter.sendHardnessByBle(20,
                                DeviceBean.getInstance().rightPressure,
                                DeviceBean.getInstance().leftWaistPressure,
                                DeviceBean.getInstance().rightWaistPressure
                            )
                        } else {
                            cActivity!!.presenter.sendHardnessByBle(DeviceBean.getInstance().leftPressure,
                                20,
                                DeviceBean.getInstance().leftWaistPressure,
                                DeviceBean.getInstance().rightWaistPressure
                            )
                        }
                        50 -> if (cActivity!!.isLeft) {
                            cActivity!!.synthesizer!!.speak("请保持左床侧卧姿势躺好")
                            cActivity!!.presenter.sendHardnessByBle(60,
                                DeviceBean.getInstance().rightPressure,
                                DeviceBean.getInstance().leftWaistPressure,
                                DeviceBean.getInstance().rightWaistPressure
                            )
                        } else {
                            cActivity!!.synthesizer!!.speak("请保持右床侧卧姿势躺好")
                            cActivity!!.presenter.sendHardnessByBle(DeviceBean.getInstance().leftPressure,
                                60,
                                DeviceBean.getInstance().leftWaistPressure,
                                DeviceBean.getInstance().rightWaistPressure
                            )
                        }
                        60 -> if (cActivity!!.isLeft) {
                            cActivity!!.presenter.sendHardnessByBle(15,
                                DeviceBean.getInstance().rightPressure,
                                DeviceBean.getInstance().leftWaistPressure,
                                DeviceBean.getInstance().rightWaistPressure
                            )
                        } else {
                            cActivity!!.presenter.sendHardnessByBle(DeviceBean.getInstance().leftPressure,
                                15,
                                DeviceBean.getInstance().leftWaistPressure,
                                DeviceBean.getInstance().rightWaistPressure
                            )
                        }
                        70 -> if (cActivity!!.isLeft) {
                            cActivity!!.presenter.sendHardnessByBle(50,
                                DeviceBean.getInstance().rightPressure,
                                DeviceBean.getInstance().leftWaistPressure,
                                DeviceBean.getInstance().rightWaistPressure
                            )
                        } else {
                            cActivity!!.presenter.sendHardnessByBle(DeviceBean.getInstance().leftPressure,
                                50,
                                DeviceBean.getInstance().leftWaistPressure,
                                DeviceBean.getInstance().rightWaistPressure
                            )
                        }
                        80 -> if (cActivity!!.isLeft) {
                            cActivity!!.synthesizer!!.speak("请保持左床平躺姿势躺好")
                            cActivity!!.presenter.sendHardnessByBle(100,
                                DeviceBean.getInstance().rightPressure,
                                DeviceBean.getInstance().leftWaistPressure,
                                DeviceBean.getInstance().rightWaistPressure
                            )
                        } else {
                            cActivity!!.synthesizer!!.speak("请保持右床平躺姿势躺好")
                            cActivity!!.presenter.sendHardnessByBle(DeviceBean.getInstance().leftPressure,
                                100,
                                DeviceBean.getInstance().leftWaistPressure,
                                DeviceBean.getInstance().rightWaistPressure
                            )
                        }
                        // At 95 the computed pressure from setPressure is sent. It remains the
                        // final setting for the rest of the run.
                        95 -> if (cActivity!!.isLeft) {
                            cActivity!!.presenter.sendHardnessByBle(cActivity!!.pressure,
                                DeviceBean.getInstance().rightPressure,
                                DeviceBean.getInstance().leftWaistPressure,
                                DeviceBean.getInstance().rightWaistPressure
                            )
                        } else {
                            cActivity!!.presenter.sendHardnessByBle(DeviceBean.getInstance().leftPressure,
                                cActivity!!.pressure,
                                DeviceBean.getInstance().leftWaistPressure,
                                DeviceBean.getInstance().rightWaistPressure
                            )
                        }
                    }
                }
            } else {
                // Completion resets progress, stops the ticker and unlocks the inputs as the stop
                // button does. It then shows and speaks the computed pressure rather than the live
                // device reading.
                cActivity!!.percent = 0
                // Setting isStop stops the ticker from posting further messages. isStart is
                // cleared before setViewEnable so that the call unlocks the inputs.
                cActivity!!.isStop = true
                cActivity!!.isStart = false
                cActivity!!.setViewEnable()
                // Both sides show the same computed pressure text.
                if (cActivity!!.isLeft) {
                    val tvPressure = cActivity!!.findViewById<TextView>(R.id.tvPressure)
                    tvPressure.text = "当前气压值：${cActivity!!.pressure}"
                } else {
                    val tvPressure = cActivity!!.findViewById<TextView>(R.id.tvPressure)
                    tvPressure.text = "当前气压值：${cActivity!!.pressure}"
                }
                cActivity!!.synthesizer!!.speak("检测结束，您最适合的软硬度为${cActivity!!.pressure}")
                val ll_scan = cActivity!!.findViewById<LinearLayout>(R.id.ll_scan)
                ll_scan.clearAnimation()
                val btn_start = cActivity!!.findViewById<Button>(R.id.btn_start)
                btn_start.text = "开始检测"
            }
        }
    }

    /**
     * Cancels recognition and unregisters the listener. It then ends the ticker and drops ticks
     * still queued, so MyHandler does not run after the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        asr!!.send("asr.cancel", "{}", null, 0, 0)
        asr!!.unregisterListener(this)

        // The interrupt ends the loop both while the thread is sleeping, through the re-set flag
        // in the catch block, and while it is idle, through the check at the top of the loop.
        thread.interrupt()
        // Passing null removes every pending message and callback on this handler.
        handler!!.removeCallbacksAndMessages(null)
    }

    private fun initAsr() {
        // Creates the speech-recognition manager with this activity as context. This must happen
        // before onDestroy, which dereferences asr with !!.
        asr = EventManagerFactory.create(this, "asr")
        //注册自己的输出事件类。
        asr!!.registerListener(this) //  EventListener 中 onEvent方法
    }


    override fun onEvent(name: String?, params: String?, data: ByteArray?, offset: Int, length: Int) {
        TODO("Not yet implemented")
    }

}
