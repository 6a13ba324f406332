/*
 * Shows a sleep summary for the left and right sides of a selected device, filled from presenter
 * callbacks or from random placeholder values when no real report exists. Loading runs as a chain:
 * initData asks for the user's devices, setUserDeviceList picks the first one and asks for today's
 * report, and setSleepReport sets the grades and star ratings and then asks for statistics, which
 * setStatisticsData draws in the bar chart. Choosing a device from the drop-down restarts the
 * chain at the report step. Bluetooth events arriving on the main thread separately update the
 * live heart and breath values, the status labels and the ECG animations. In visitor mode no
 * request is sent and the grade taps do nothing.
 */
package com.ixsania.sleepcloud.fragment

import android.util.Log
import android.view.View
import android.widget.RatingBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.ixsania.sleepcloud.R
import com.ixsania.sleepcloud.activity.SleepDataDetailActivity
import com.ixsania.sleepcloud.bean.SleepDataBean
import com.ixsania.sleepcloud.contract.SleepDataContract
import com.ixsania.sleepcloud.presenter.SleepDataPresenter
import com.ixsania.sleepcloud.view.DevicePopWindow
import com.ixsania.sleepcloud.view.EcgView
import com.ixsania.sleepcloud.view.MPBarChartView

import java.util.Calendar
import java.util.concurrent.ThreadLocalRandom

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import android.content.Intent

import zzw.library.App
import zzw.library.base.BaseMvpFragment
import zzw.library.bean.AWeekReportBean
import zzw.library.bean.BleEvent
import zzw.library.bean.DeviceBean
import zzw.library.bean.SleepReportBean
import zzw.library.bean.StatisticsDataBean
import zzw.library.bean.UserDeviceBean
import zzw.library.util.PreferenceUtils
import zzw.library.util.Utils

/**
 * Implements the view side of the sleep-data contract, so the presenter calls the set methods
 * below with the results of its requests.
 */
class SleepDataFragment : BaseMvpFragment<SleepDataPresenter>(), SleepDataContract.SleepDataView {

    /**
     * Tracks whether the left ECG view is animating, so startDraw runs once when heartbeats begin
     * rather than on every event.
     */
    private var islXinlv: Boolean = false
    private var isrXinlv: Boolean = false
    /**
     * Holds the last report that had both sides; the grade taps read it, and it is null while
     * placeholders are shown.
     */
    private var sleepReportBean: SleepReportBean? = null
    var userDeviceBean: UserDeviceBean? = null
    /**
     * The list shown in the device pop-up; cleared before each device request and filled by
     * setUserDeviceList.
     */
    var deviceData = ArrayList<UserDeviceBean>()
    private var sleepData: ArrayList<SleepDataBean> = arrayListOf()
    override fun getLayoutId(): Int {
        // Registration is checked first, so a second layout request cannot register this fragment
        // twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        return R.layout.fragment_sleep_data
    }

    override fun initView() {
        val context = requireContext()
        val typeface = ResourcesCompat.getFont(context,
            R.font.din_medium
        )
        // The six numeric text views share one font, loaded once from resources.
        requireView().findViewById<TextView>(R.id.tv_left_grade).typeface = typeface
        requireView().findViewById<TextView>(R.id.tv_right_grade).typeface = typeface
        requireView().findViewById<TextView>(R.id.tv_left_xl_value).typeface = typeface
        requireView().findViewById<TextView>(R.id.tv_left_hx_value).typeface = typeface
        requireView().findViewById<TextView>(R.id.tv_right_xl_value).typeface = typeface
        requireView().findViewById<TextView>(R.id.tv_right_hx_value).typeface = typeface
    }

    override fun initData() {
        initClick()
        getDeviceList()
    }

    private fun initClick() {
        requireView().findViewById<TextView>(R.id.tv_left_grade).setOnClickListener {
            // Visitors cannot open the detail screen; for other users the chosen side's report
            // goes along as Gson JSON, with its id, the device id and MAC, and a flag for the
            // side.
            if (!App.instance.visitor) {
                val intent = Intent(requireActivity(), SleepDataDetailActivity::class.java)
                val gson = Gson()
                val sleepReportBeanJson = gson.toJson(sleepReportBean?.left)
                intent.putExtra("sleepReportId", sleepReportBean?.left?.sleepReportId)
                intent.putExtra("sleepReportBean", sleepReportBeanJson)
                intent.putExtra("deviceId", userDeviceBean?.deviceId)
                intent.putExtra("deviceMac", userDeviceBean?.mac)
                intent.putExtra("isLeft", true)
                startActivity(intent)
            }
        }
        requireView().findViewById<TextView>(R.id.tv_right_grade).setOnClickListener {
            if (!App.instance.visitor) {
                val intent = Intent(requireActivity(), SleepDataDetailActivity::class.java)
                val gson = Gson()
                val sleepReportBeanJson = gson.toJson(sleepReportBean?.right)
                intent.putExtra("sleepReportId", sleepReportBean?.right?.sleepReportId)
                intent.putExtra("sleepReportBean", sleepReportBeanJson)
                intent.putExtra("deviceId", userDeviceBean?.deviceId)
                intent.putExtra("deviceMac", userDeviceBean?.mac)
                intent.putExtra("isLeft", false)
                startActivity(intent)
            }
        }
        // Taps on these two views reuse the grade handlers, so both paths open the same screen.
        requireView().findViewById<TextView>(R.id.tv_1).setOnClickListener {
            requireView().findViewById<TextView>(R.id.tv_left_grade).callOnClick()
        }
        requireView().findViewById<TextView>(R.id.tv_2).setOnClickListener {
            requireView().findViewById<TextView>(R.id.tv_right_grade).callOnClick()
        }
        requireView().findViewById<ConstraintLayout>(R.id.cl_device).setOnClickListener {
            // The pop-up is built on each tap from the current deviceData, so it lists the devices
            // from the latest response.
            val deviceWindow = DevicePopWindow(requireActivity(), deviceData, false)
            deviceWindow.setOnItemClickListener(object: BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(
                    adapter: BaseQuickAdapter<Any?, BaseViewHolder?>?,
                    view: View,
                    position: Int
                ) {
                    // Selecting an entry makes it the current device, updates the label and
                    // fetches that device's report for today.
                    userDeviceBean = deviceData[position]
                    requireView().findViewById<TextView>(R.id.tv_device).text =
                        deviceData[position].friendlyName
                    deviceWindow.dismiss()
                    getSleepReport()
                }
            })
            deviceWindow.showAsDropDown(requireView().findViewById<TextView>(R.id.tv_device))
        }
    }

    override fun onResume() {
        super.onResume()
    }

    private fun getDeviceList() {
        // Clearing here keeps setUserDeviceList, which appends, from adding duplicates when the
        // list is loaded again.
        deviceData.clear()
        if (!App.instance.visitor) {
            // The user id is read from preferences; the presenter answers through
            // setUserDeviceList.
            presenter.getUserDeviceList(PreferenceUtils.getLong("userId"))
        }
    }

    fun getSleepReport() {
        val year = Calendar.getInstance().get(Calendar.YEAR)
        val month: Int = Calendar.getInstance().get(Calendar.MONTH)
        val day: Int = Calendar.getInstance().get(Calendar.DATE)
        // Calendar months start at zero, so one is added, and no zero padding is used: month index
        // 2 and day 5 give "-3-5" after the year.
        val date = year.toString() + "-" + (month + 1).toString() + "-" + day.toString()
        // Without a selected device, or in visitor mode, no request is made and the screen keeps
        // its current content.
        if (userDeviceBean != null) {
            if (!App.instance.visitor) {
                presenter.getSleepReport(date,userDeviceBean!!.mac)
            }
        }
    }

    /**
     * Runs on the main thread because it writes to views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun bleConEvent(conEvent: BleEvent) {
        // On connect, the numbers come from the DeviceBean singleton, so each event shows that
        // object's latest values, not data carried by the event.
        if (conEvent.isConnect) {
            requireView().findViewById<TextView>(R.id.tv_left_xl_value)?.text = DeviceBean.getInstance().lHeartBeat.toString()
            requireView().findViewById<TextView>(R.id.tv_left_hx_value)?.text = DeviceBean.getInstance().lBreathFreq.toString()
            requireView().findViewById<TextView>(R.id.tv_right_xl_value)?.text = DeviceBean.getInstance().rHeartBeat.toString()
            requireView().findViewById<TextView>(R.id.tv_right_hx_value)?.text = DeviceBean.getInstance().rBreathFreq.toString()
            // For device type 0 the snore sign picks one of five status labels per side; values 0
            // to 3 and 5 are mapped, and any other value leaves the previous text.
            if (DeviceBean.getInstance().heartDeviceType == 0) {
                when (DeviceBean.getInstance().lSnoreSign) {
                    0 -> requireView().findViewById<TextView>(R.id.tv_left_move)?.text="左侧实时（在床）"
                    1 -> requireView().findViewById<TextView>(R.id.tv_left_move)?.text="左侧实时（离床）"
                    2 -> requireView().findViewById<TextView>(R.id.tv_left_move)?.text="左侧实时（体动）"
                    3 -> requireView().findViewById<TextView>(R.id.tv_left_move)?.text="左侧实时（弱呼吸）"
                    5 -> requireView().findViewById<TextView>(R.id.tv_left_move)?.text="左侧实时（打鼾）"
                }
                when (DeviceBean.getInstance().rSnoreSign) {
                    0 -> requireView().findViewById<TextView>(R.id.tv_right_move)?.text="右侧实时（在床）"
                    1 -> requireView().findViewById<TextView>(R.id.tv_right_move)?.text="右侧实时（离床）"
                    2 -> requireView().findViewById<TextView>(R.id.tv_right_move)?.text="右侧实时（体动）"
                    3 -> requireView().findViewById<TextView>(R.id.tv_right_move)?.text="右侧实时（弱呼吸）"
                    5 -> requireView().findViewById<TextView>(R.id.tv_right_move)?.text="右侧实时（打鼾）"
                }
            } else {
                // For other device types, a heartbeat above zero counts as in bed, and then a
                // snore sign of zero shows in bed while any other value shows snoring; otherwise
                // out of bed.
                if (DeviceBean.getInstance().lHeartBeat > 0) {
                    requireView().findViewById<TextView>(R.id.tv_left_move)?.text="左侧实时（在床）"
                    requireView().findViewById<TextView>(R.id.tv_left_move)?.text = if (DeviceBean.getInstance().lSnoreSign == 0) "左侧实时（在床）" else "左侧实时（打鼾）"
                } else {
                    requireView().findViewById<TextView>(R.id.tv_left_move)?.text="左侧实时（离床）"
                }
                if (DeviceBean.getInstance().rHeartBeat > 0) {
                    requireView().findViewById<TextView>(R.id.tv_right_move)?.text="右侧实时（在床）"
                    requireView().findViewById<TextView>(R.id.tv_right_move)?.text = if (DeviceBean.getInstance().rSnoreSign == 0) "右侧实时（在床）" else "右侧实时（打鼾）"
                } else {
                    requireView().findViewById<TextView>(R.id.tv_right_move)?.text="右侧实时（离床）"
                }
            }
            // The ECG starts only on the change from not drawing to a positive heartbeat, and a
            // heartbeat of zero or less stops it and clears the flag so the next beat restarts it.
            if (DeviceBean.getInstance().lHeartBeat > 0) {
                if (!islXinlv) {
                    requireView().findViewById<EcgView>(R.id.left_heart)?.startDraw()
                    islXinlv = true
                }
            } else {
                requireView().findViewById<EcgView>(R.id.left_heart)?.stop()
                islXinlv = false
            }
            if (DeviceBean.getInstance().rHeartBeat > 0) {
                if (!isrXinlv) {
                    requireView().findViewById<EcgView>(R.id.right_heart)?.startDraw()
                    isrXinlv = true
                }
            } else {
                requireView().findViewById<EcgView>(R.id.right_heart)?.stop()
                isrXinlv = false
            }
        } else {
            // On disconnect the singleton's device is cleared, both animations stop, both labels
            // show the unknown state, and the flags are reset so drawing resumes after
            // reconnecting.
            DeviceBean.getInstance().bleDevice = null
            requireView().findViewById<EcgView>(R.id.left_heart)?.stop()
            requireView().findViewById<EcgView>(R.id.right_heart)?.stop()
            requireView().findViewById<TextView>(R.id.tv_left_move)?.text="左侧实时（未知）"
            requireView().findViewById<TextView>(R.id.tv_right_move)?.text="右侧实时（未知）"
            isrXinlv = false
            islXinlv = false
        }
    }

    private fun getStatisticsData(sleepReportId: Long) {
        presenter.getStatisticsData(sleepReportId)
    }

    override fun setSleepReport(data: SleepReportBean?) {
        Log.d("睡眠报告", (data == null).toString())
        // A report is used only when both sides are present; a null report or a missing side falls
        // back to placeholders.
        if (data != null) {
            if (data.left != null && data.right != null) {
                sleepReportBean = data
                requireView().findViewById<TextView>(R.id.tv_VirtualData).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_left_grade).text= data.left.grade
                requireView().findViewById<TextView>(R.id.tv_right_grade).text= data.right.grade
                // Each grade is converted with toInt, so it must be a numeric string. The ranges
                // overlap at their ends and the first match wins, so 20 gives one star, 21 gives
                // two, and 100 gives five; 0, values above 100 or a null grade leave the rating
                // unchanged.
                if ((1..20).contains(data.left?.grade?.toInt())) {
                    requireView().findViewById<RatingBar>(R.id.ratingBar).rating =
                        1f
                } else if ((20..40).contains(data.left?.grade?.toInt())) {
                    requireView().findViewById<RatingBar>(R.id.ratingBar).rating =
                        2f
                } else if ((40..60).contains(data.left?.grade?.toInt())) {
                    requireView().findViewById<RatingBar>(R.id.ratingBar).rating =
                        3f
                } else if ((60..80).contains(data.left?.grade?.toInt())) {
                    requireView().findViewById<RatingBar>(R.id.ratingBar).rating =
                        4f
                } else if ((80..100).contains(data.left?.grade?.toInt())) {
                    requireView().findViewById<RatingBar>(R.id.ratingBar).rating =
                        5f
                }
                if ((1..20).contains(data.right?.grade?.toInt())) {
                    requireView().findViewById<RatingBar>(R.id.ratingBarRight).rating =
                        1f
                } else if ((20..40).contains(data.right?.grade?.toInt())) {
                    requireView().findViewById<RatingBar>(R.id.ratingBarRight).rating =
                        2f
                } else if ((40..60).contains(data.right?.grade?.toInt())) {
                    requireView().findViewById<RatingBar>(R.id.ratingBarRight).rating =
                        3f
                } else if ((60..80).contains(data.right?.grade?.toInt())) {
                    requireView().findViewById<RatingBar>(R.id.ratingBarRight).rating =
                        4f
                } else if ((80..100).contains(data.right?.grade?.toInt())) {
                    requireView().findViewById<RatingBar>(R.id.ratingBarRight).rating =
                        5f
                }
                // Statistics are requested with the left report's id, which must not be null; the
                // chart only ever shows left-side periods.
                getStatisticsData(data.left.sleepReportId!!)
            } else {
                setVirtualData()
            }
        } else {
            setVirtualData()
        }
    }

    override fun setStatisticsData(data: StatisticsDataBean?) {
        if (data != null) {
            sleepData.clear()
            // Each left time period becomes one bar whose value comes from Utils.getMin on its
            // begin and end times and whose status is the period's status, so the chart follows
            // the order of the periods.
            data.leftTimePeriods.forEach() {
                sleepData.add(
                    SleepDataBean(
                        Utils.getMin(it.beginTime, it.endTime),
                        it.status
                    )
                )
            }
            requireView().findViewById<MPBarChartView>(R.id.barChart).setData(sleepData)
        } else {
            // A null statistics result replaces the report grades that were already shown with
            // placeholders.
            setVirtualData()
        }
    }

    override fun setUserDeviceList(data: MutableList<UserDeviceBean>) {
        Log.d("睡眠报告", data.isNotEmpty().toString())
        // The first device in the response becomes the current one, and its report is requested
        // right away.
        if (data.isNotEmpty()) {
            deviceData.addAll(data)
            userDeviceBean = data[0]
            requireView().findViewById<TextView>(R.id.tv_device).text = userDeviceBean?.friendlyName
            getSleepReport()
        } else {
            // With no devices, the current device is cleared, so later getSleepReport calls send
            // nothing.
            userDeviceBean = null
            setVirtualData()
        }
    }

    override fun setAWeekReport(data: MutableList<AWeekReportBean>) {
    }

    // Fills the grades, ratings and chart with random placeholder values when no report is available
    private fun setVirtualData() {
        // The previous device's report must not open from the placeholder grades.
        sleepReportBean = null
        // nextInt takes an exclusive upper bound, so each placeholder grade falls between 80 and
        // 95, and both ratings are fixed at five stars to match.
        requireView().findViewById<TextView>(R.id.tv_left_grade).setText(ThreadLocalRandom.current().nextInt(80, 96).toString())
        requireView().findViewById<TextView>(R.id.tv_right_grade).setText(ThreadLocalRandom.current().nextInt(80, 96).toString())
        requireView().findViewById<RatingBar>(R.id.ratingBar).setRating(5f)
        requireView().findViewById<RatingBar>(R.id.ratingBarRight).setRating(5f)
        sleepData.clear()
        // The inclusive range makes 73 bars, each with a value from 1 to 17 and a status string
        // from "1" to "3".
        for (x in 0..72) {
            sleepData.add(
                SleepDataBean(
                    ThreadLocalRandom.current().nextLong(1, 18),
                    ThreadLocalRandom.current().nextInt(1, 4).toString()
                )
            )
        }
        requireView().findViewById<MPBarChartView>(R.id.barChart).setData(sleepData)
        // The notice is shown last; setSleepReport hides it again when a full report arrives.
        requireView().findViewById<TextView>(R.id.tv_VirtualData).visibility = View.VISIBLE
    }
}
