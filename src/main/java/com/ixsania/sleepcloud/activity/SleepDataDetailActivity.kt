/*
 * Shows the sleep detail for one bed side: a segment chart of one night's sleep stages, summary
 * figures, and a seven-bar weekly chart that can switch between total sleep, time to fall asleep
 * and deep sleep. Launch extras supply the report id, report summary JSON, device id, MAC and
 * side, and a report id of 0 makes the screen fill itself with random placeholder data instead of
 * asking the presenter. The presenter answers through setSleepReport, setStatisticsData and
 * setAWeekReport, and each answer reads only the left or right half of its payload, as chosen by
 * isLeft. Picking a day in the calendar popup changes date, which then drives both getSleepReport
 * and getAWeekReport.
 */
package com.ixsania.sleepcloud.activity

import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.google.gson.Gson
import com.haibin.calendarview.CalendarView
import com.ixsania.sleepcloud.R
import com.ixsania.sleepcloud.bean.SleepDataBean
import com.ixsania.sleepcloud.contract.SleepDataContract
import com.ixsania.sleepcloud.presenter.SleepDataPresenter
import com.ixsania.sleepcloud.view.MPBarChartView

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.ThreadLocalRandom

import zzw.library.base.BaseMvpActivity
import zzw.library.bean.AWeekReportBean
import zzw.library.bean.SleepReportBean
import zzw.library.bean.StatisticsDataBean
import zzw.library.bean.UserDeviceBean
import zzw.library.util.StatusBarUtil
import zzw.library.util.ToastUtil
import zzw.library.util.Utils

/**
 * 用户睡眠数据详情页
 */
class SleepDataDetailActivity : BaseMvpActivity<SleepDataPresenter>(),
    SleepDataContract.SleepDataView {
    /**
     * Segments for the MPBarChartView stage chart; setStatisticsData clears and refills it, while
     * setVirtualData appends to it.
     */
    private val sleepData = ArrayList<SleepDataBean>()
    /**
     * A value of 0 means no report; initData uses it to choose real statistics or placeholders,
     * and setSleepReport replaces it with the id of the chosen side.
     */
    private var sleepReportId: Long? = null
    private var deviceId: Long? = null
    private var sleepReportBean: SleepReportBean.LeftDataBean? = null
    private var deviceMac: String? = null
    /**
     * Chooses the left or right half of every report, weekly entry and time-period list the
     * presenter returns.
     */
    private var isLeft: Boolean = true
    private val year = Calendar.getInstance().get(Calendar.YEAR)
    /**
     * Calendar.MONTH counts from zero, so one is added to get the month number used in date
     * strings.
     */
    private val month = Calendar.getInstance().get(Calendar.MONTH) + 1
    private val day = Calendar.getInstance().get(Calendar.DATE)
    /**
     * Built without zero padding, so month 3 and day 5 give "year-3-5"; the calendar popup
     * rebuilds it in the same form before refetching.
     */
    private var date: String = "$year-$month-$day"
    /**
     * Keeps the last non-empty weekly result so the three metric tabs can redraw the weekly chart
     * without a new request.
     */
    private var aWeekData: ArrayList<AWeekReportBean> = ArrayList()
    /**
     * Non-null only while the calendar popup is showing; its dismiss listener clears it so the
     * next tap builds a new popup.
     */
    private var popCv: PopupWindow? = null
    /**
     * Day the calendar popup scrolls to when it opens; getTime sets these fields to the creation
     * day.
     */
    private var selectYear = 0
    private var selectMonth = 0
    private var selectDay = 0
    /**
     * The calendar click handler sets this to the picked day at 21:00 and sets startTime to 21:00
     * on the day number one lower.
     */
    private var endTime: String? = null
    private var startTime: String? = null
    /**
     * Sets up the title bar, the weekly chart's look and the tab and date listeners, then shows
     * the summary and asks for the week's data for the current date.
     */
    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)
        findViewById<TextView>(R.id.tv_title).text = "睡眠数据"
        findViewById<ImageView>(R.id.iv_menu).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        initBarChart()
        setSleepReportData()
        getAWeekReport()
        initClick()
        findViewById<TextView>(R.id.tv_date).text = date
        endTime = date
    }

    override fun initData() {
        findViewById<MPBarChartView>(R.id.barChart).setData(sleepData)
        // getLongExtra returns 0 when the extra is absent, and that 0 later selects the
        // placeholder path.
        sleepReportId = intent.getLongExtra("sleepReportId", 0)
        val s = intent.getStringExtra("sleepReportBean")
        // Gson returns null for a null string, so a missing extra leaves sleepReportBean null,
        // which setSleepReportData skips and setVirtualData replaces with sample text.
        sleepReportBean = Gson().fromJson(s, SleepReportBean.LeftDataBean::class.java)
        deviceId = intent.getLongExtra("deviceId", 0)
        deviceMac = intent.getStringExtra("deviceMac")
        isLeft = intent.getBooleanExtra("isLeft", true)
        // With a real report id the stage chart waits for setStatisticsData; otherwise 73 random
        // segments are drawn at once.
        if (sleepReportId != 0L) {
            getStatisticsData()
        } else {
            setVirtualData()
        }
    }

    /**
     * 获取睡眠报告，里面包含当天的睡眠报告数据
     */
    private fun getSleepReport() {
        // With no MAC the daily report is never requested, so choosing a new day refreshes only
        // the weekly chart.
        if (deviceMac != null) {
            presenter.getSleepReport(date, deviceMac!!)
        }
    }

    private fun getAWeekReport() {
        presenter.getAWeekReport(date, deviceId!!)
    }

    /**
     * 获取指定睡眠的数据
     */
    private fun getStatisticsData() {
        // The 0 placeholder value still passes this check; only a null id shows the "no report"
        // toast.
        if (sleepReportId != null) {
            presenter.getStatisticsData(sleepReportId!!)
        } else {
            ToastUtil.showMessage("当前日期没有睡眠报告")
        }
    }

    /**
     * Fills the summary text views from sleepReportBean and does nothing while it is null.
     */
    private fun setSleepReportData() {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val timeFormat = SimpleDateFormat("HH:mm")
        sleepReportBean?.let {
            // fallAsleepTime arrives as "yyyy-MM-dd HH:mm:ss" and is shown as hours and minutes
            // only.
            if (!TextUtils.isEmpty(it.fallAsleepTime)) {
                val fallAsleepTime = format.parse(it.fallAsleepTime)
                findViewById<TextView>(R.id.tv_sleepTime).text =
                    timeFormat.format(fallAsleepTime)
            }
            findViewById<TextView>(R.id.tv_deepSleep).text = it.deepSleep
            findViewById<TextView>(R.id.tv_lightSleep).text = it.lightSleep
            findViewById<TextView>(R.id.tv_value6).text = it.soberTime
            // The duration shown is deep plus light sleep, with both strings parsed as integers
            // before they are added.
            findViewById<TextView>(R.id.tv_sleepDuration).text =
                (it.deepSleep.toInt() + it.lightSleep.toInt()).toString()
        }
    }

    /**
     * 初始化柱状图
     */
    private fun initBarChart() {
        // Sets up the weekly chart once: no description, no legend, no side axes, and touch kept
        // on while dragging and scaling are off.
        val description: Description = findViewById<BarChart>(R.id.bar_chart).description
        description.isEnabled = false
        findViewById<BarChart>(R.id.bar_chart).setExtraOffsets(20f, 20f, 20f, 20f)
        findViewById<BarChart>(R.id.bar_chart).setTouchEnabled(true)
        findViewById<BarChart>(R.id.bar_chart).isDragEnabled = false
        findViewById<BarChart>(R.id.bar_chart).setScaleEnabled(false)
        findViewById<BarChart>(R.id.bar_chart).setNoDataText("暂无数据")
        setAxis()
        setLegend()
    }

    /**
     * Each metric tab gives itself the bordered background, clears the other two, and redraws the
     * weekly chart from aWeekData for the current side.
     */
    private fun initClick() {
        findViewById<TextView>(R.id.tv_sleepLength).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<TextView>(R.id.tv_sleepLength).setBackgroundResource(R.drawable.shape_border_ffffff_11)
                findViewById<TextView>(R.id.tv_fallInSleepTimeLength).setBackgroundColor(Color.TRANSPARENT)
                findViewById<TextView>(R.id.tv_deepSleepTimeLength).setBackgroundColor(Color.TRANSPARENT)
                val list = ArrayList<Float>()
                aWeekData.forEach {
                    if (isLeft) {
                        list.add(it.left.deepSleep.toFloat() + it.left.lightSleep.toFloat())
                    } else {
                        list.add(it.right.deepSleep.toFloat() + it.right.lightSleep.toFloat())
                    }
                }
                // The list is empty only when aWeekData is empty, which means no weekly result has
                // arrived yet, so random bars are drawn instead.
                if (list.size == 0) {
                    setAWeekVirtualData()
                } else {
                    setData(list)
                }
            }

        })
        findViewById<TextView>(R.id.tv_fallInSleepTimeLength).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<TextView>(R.id.tv_fallInSleepTimeLength).setBackgroundResource(R.drawable.shape_border_ffffff_11)
                findViewById<TextView>(R.id.tv_sleepLength).setBackgroundColor(Color.TRANSPARENT)
                findViewById<TextView>(R.id.tv_deepSleepTimeLength).setBackgroundColor(Color.TRANSPARENT)
                val list = ArrayList<Float>()
                aWeekData.forEach {
                    if (isLeft) {
                        // Days missing either time plot as 0, so every day still keeps its own bar
                        // position.
                        if (it.left.toBedtime != null && it.left.fallAsleepTime != null) {
                            // The bar height is whatever Utils.getMin returns for the bed time and
                            // fall-asleep time, converted to a float.
                            list.add(Utils.getMin(it.left.toBedtime, it.left.fallAsleepTime).toFloat())
                        } else {
                            list.add(0f)
                        }
                    } else {
                        if (it.right.toBedtime != null && it.right.fallAsleepTime != null) {
                            list.add(
                                Utils.getMin(
                                    it.right.toBedtime,
                                    it.right.fallAsleepTime
                                ).toFloat()
                            )
                        } else {
                            list.add(0f)
                        }
                    }
                }
                if (list.size == 0) {
                    setAWeekVirtualData()
                } else {
                    setData(list)
                }
            }

        })
        findViewById<TextView>(R.id.tv_deepSleepTimeLength).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<TextView>(R.id.tv_deepSleepTimeLength).setBackgroundResource(R.drawable.shape_border_ffffff_11)
                findViewById<TextView>(R.id.tv_sleepLength).setBackgroundColor(Color.TRANSPARENT)
                findViewById<TextView>(R.id.tv_fallInSleepTimeLength).setBackgroundColor(Color.TRANSPARENT)
                val list = ArrayList<Float>()
                aWeekData.forEach {
                    if (isLeft) {
                        // Only deep sleep is plotted here, while the first tab adds light sleep to
                        // it.
                        list.add(it.left.deepSleep.toFloat())
                    } else {
                        list.add(it.right.deepSleep.toFloat())
                    }
                }
                if (list.size == 0) {
                    setAWeekVirtualData()
                } else {
                    setData(list)
                }
            }

        })
        findViewById<TextView>(R.id.tv_date).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Any ParseException thrown while building the calendar popup is only printed, and
                // no popup appears.
                try {
                    showCalenderPop()
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
        })
    }

    private fun setAxis() {
        val xAxis: XAxis = findViewById<BarChart>(R.id.bar_chart).xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(false)
        xAxis.labelCount = 7
        xAxis.textSize = 12f
        xAxis.textColor = Color.WHITE
        val weekDays = arrayListOf("一", "二", "三", "四", "五", "六", "日")
        // Bar x values are indexes, so index 0 shows the Monday label and index 6 the Sunday
        // label; any index of 7 or more shows an empty label.
        xAxis.valueFormatter = object : IndexAxisValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                val i = value.toInt()
                if (i < weekDays.size) {
                    return weekDays[i]
                } else {
                    return ""
                }
            }
        }
        xAxis.yOffset = 9f
        findViewById<BarChart>(R.id.bar_chart).axisRight.isEnabled = false
        findViewById<BarChart>(R.id.bar_chart).axisLeft.isEnabled = false
    }

    private fun setLegend() {
        findViewById<BarChart>(R.id.bar_chart).legend.isEnabled = false
    }

    /**
     * Always builds entries at x = 0 through 7, padding with zero height when the list is shorter;
     * a seven-value week fills 0–6 and leaves bar 7 empty and unlabeled.
     */
    private fun setData(sleepData: ArrayList<Float>) {
        val dataSets: MutableList<IBarDataSet> = ArrayList()
        val yVal: MutableList<BarEntry> = ArrayList()
        for (i in 0..7) {
            if (i < sleepData.size) {
                yVal.add(BarEntry(i.toFloat(), sleepData[i]))
            } else {
                yVal.add(BarEntry(i.toFloat(), 0.0f))
            }
        }
        val barDataSet = BarDataSet(yVal, "")
        barDataSet.valueTextSize = 12f
        barDataSet.setDrawValues(false)
        // The bars use a translucent shade of the same green that a highlighted bar shows at full
        // alpha.
        barDataSet.color = Color.parseColor("#6E22CC62")
        barDataSet.highLightColor = Color.parseColor("#22CC62")
        barDataSet.highLightAlpha = 255
        dataSets.add(barDataSet)
        val data = BarData(dataSets)
        // Each bar takes 0.4 of the one-unit space between x indexes, leaving gaps between bars.
        data.barWidth = 0.4f
        findViewById<BarChart>(R.id.bar_chart).data = data
        findViewById<BarChart>(R.id.bar_chart).animateY(800)
    }

    /**
     * Takes the chosen side's summary and id, redraws the summary views, then asks for that
     * report's per-period statistics.
     */
    override fun setSleepReport(data: SleepReportBean?) {
        if (data != null) {
            if (isLeft) {
                sleepReportBean = data.left
                sleepReportId = data.left.sleepReportId
            } else {
                sleepReportBean = data.right
                sleepReportId = data.right.sleepReportId
            }
            setSleepReportData()
            getStatisticsData()
        }
    }

    /**
     * Turns each time period of the chosen side into a SleepDataBean holding the Utils.getMin
     * value for its begin and end times and its status, then hands the list to the stage chart.
     */
    override fun setStatisticsData(data: StatisticsDataBean?) {
        if (data != null) {
            // The list is cleared first so placeholder segments or a previous day's segments do
            // not remain in the chart.
            sleepData.clear()
            if (isLeft) {
                for (origin in data.leftTimePeriods) {
                    sleepData.add(
                        SleepDataBean(
                            Utils.getMin(
                                origin.beginTime,
                                origin.endTime
                            ), origin.status
                        )
                    )
                }
            } else {
                for (origin in data.rightTimePeriods) {
                    sleepData.add(
                        SleepDataBean(
                            Utils.getMin(
                                origin.beginTime,
                                origin.endTime
                            ), origin.status
                        )
                    )
                }
            }
            findViewById<MPBarChartView>(R.id.barChart).setData(sleepData)
        }
    }

    /**
     * A non-empty result is cached for the tabs and drawn as deep plus light sleep per day; an
     * empty result draws random bars but leaves the old cache in place.
     */
    override fun setAWeekReport(data: MutableList<AWeekReportBean>) {
        if (!data.isNullOrEmpty()) {
            aWeekData.clear()
            aWeekData.addAll(data)
            val list = ArrayList<Float>()
            data.forEach {
                if (isLeft) {
                    list.add(it.left.deepSleep.toFloat() + it.left.lightSleep.toFloat())
                } else {
                    list.add(it.right.deepSleep.toFloat() + it.right.lightSleep.toFloat())
                }
            }
            setData(list)
        } else {
            setAWeekVirtualData()
        }
    }

    /**
     * Builds and shows the calendar popup only when none is open, so repeated taps while it is
     * visible do nothing.
     */
    private fun showCalenderPop() {
        if (popCv == null) {
            val inflate = LayoutInflater.from(this).inflate(R.layout.calender_pop, null)
            // Resets the selection to the creation day, so the calendar always opens there and not
            // on the last day picked.
            getTime()
            val cv = inflate.findViewById<CalendarView>(R.id.cvSleep)
            val tvYear = inflate.findViewById<TextView>(R.id.tv_year)
            val tvDate = inflate.findViewById<TextView>(R.id.tv_month_day)
            val tvLunar = inflate.findViewById<TextView>(R.id.tv_lunar)
            val tvCurrentDay = inflate.findViewById<TextView>(R.id.tv_current_day)
            cv.setMonthViewScrollable(true)
            cv.scrollToCalendar(selectYear, selectMonth, selectDay)
            tvYear.text = selectYear.toString() + ""
            tvDate.text = String.format(
                resources.getString(R.string.text_calendar_title),
                selectMonth, selectDay
            )
            tvCurrentDay.text = cv.curDay.toString() + ""
            val selectedCalendar = cv.selectedCalendar
            tvLunar.text = selectedCalendar.lunar

            cv.setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener {
                override fun onCalendarSelect(calendar: com.haibin.calendarview.Calendar?, isClick: Boolean) {
                    tvLunar.text = calendar!!.lunar
                    tvYear.text = calendar.year.toString() + ""
                    tvDate.text =
                        String.format(
                            resources
                                .getString(R.string.text_calendar_title),
                            calendar.month, calendar.day
                        )
                    // Scrolling the calendar changes only the popup header; a tap also closes the
                    // popup, stores the new date and refetches the daily report and the week.
                    if (isClick) {
                        endTime = calendar.year.toString() + "-" + calendar.month + "-" + calendar.day + " 21:00"
                        startTime =
                            calendar.year.toString() + "-" + calendar.month + "-" + (calendar.day - 1) + " 21:00"
                        findViewById<TextView>(R.id.tv_date).text =
                            calendar.year.toString() + "-" + calendar.month + "-" + calendar.day
                        popCv!!.dismiss()
                        date =
                            calendar.year.toString() + "-" + calendar.month + "-" + calendar.day

                        getSleepReport()
                        getAWeekReport()
                    }
                }

                override fun onCalendarOutOfRange(calendar: com.haibin.calendarview.Calendar?) {

                }
            })
            // The popup is 90 percent of the screen width, so a 1080-pixel screen gives 972
            // pixels, and it is centered over the scroll view.
            val pxW = resources.displayMetrics.widthPixels
            val v = pxW * 0.9
            popCv = PopupWindow(inflate, v.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT, true)
            popCv!!.showAtLocation(findViewById<ScrollView>(R.id.scrollView), Gravity.CENTER, 0, 0)
            popCv!!.setOnDismissListener {
                if (popCv != null) {
                    popCv = null
                }
            }
        }
    }

    private fun getTime() {
        selectYear = year
        selectMonth = month
        selectDay = day
    }

    private fun timeExChange(time: String) {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val to = format.parse(time)
        endTime = format.format(to)
    }

    /**
     * 设置柱状图虚拟数据
     */
    private fun setVirtualData() {
        // Adds 73 segments, because 0..72 is inclusive, each with a duration from 1 to 17 and a
        // status of "1", "2" or "3"; the upper bounds are exclusive.
        for (i in 0..72) {
            sleepData.add(
                SleepDataBean(
                    ThreadLocalRandom.current().nextLong(1, 18),
                    ThreadLocalRandom.current().nextInt(1, 4).toString()
                )
            )
        }
        findViewById<MPBarChartView>(R.id.barChart).setData(sleepData)

        // Sample summary text is used only when no summary came with the intent, but the
        // heart-rate sample values below are always written.
        if (sleepReportBean == null) {
            findViewById<TextView>(R.id.tv_sleepTime).text = "23:03"
            findViewById<TextView>(R.id.tv_deepSleep).text = "95"
            findViewById<TextView>(R.id.tv_value6).text = "10"
            findViewById<TextView>(R.id.tv_sleepDuration).text = "7"
            findViewById<TextView>(R.id.tv_lightSleep).text = "405"
        }
        findViewById<TextView>(R.id.tv_hart).text = "57"
        findViewById<TextView>(R.id.tv_hart_highest).text = "110"
    }

    /**
     * Produces seven random values from 0 to 479 so the weekly chart is never blank when real data
     * is missing.
     */
    private fun setAWeekVirtualData() {
        val list = ArrayList<Float>()
        for (i in 0..6) {
            list.add(ThreadLocalRandom.current().nextInt(0, 480).toFloat())
        }
        setData(list)
    }

    override fun setUserDeviceList(data: MutableList<UserDeviceBean>) {
        TODO("Not yet implemented")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_sleep_data_detail
    }

}
