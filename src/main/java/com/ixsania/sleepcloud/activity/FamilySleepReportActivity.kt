/*
 * Shows a linked account's sleep report by chaining three presenter requests, each one started
 * from the callback of the one before. The device list for userId is fetched first, and the first
 * device's mac plus today's date is used to request the report. setSleepReport fills the text
 * fields and uses the left side's sleepReportId to request statistics, which setStatisticsData
 * turns into bar-chart segments. The steps pass data through the userDeviceBean, sleepReportBean
 * and date fields.
 */
package com.ixsania.sleepcloud.activity

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import com.ixsania.sleepcloud.R
import com.ixsania.sleepcloud.bean.SleepDataBean
import com.ixsania.sleepcloud.contract.SleepDataContract
import com.ixsania.sleepcloud.presenter.SleepDataPresenter
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_family_sleep_report.*
import zzw.library.base.BaseMvpActivity
import zzw.library.bean.AWeekReportBean
import zzw.library.bean.SleepReportBean
import zzw.library.bean.StatisticsDataBean
import zzw.library.bean.UserDeviceBean
import zzw.library.util.StatusBarUtil
import zzw.library.util.Utils

/**
 * 账号关联之后对方的报告
 */
class FamilySleepReportActivity : BaseMvpActivity<SleepDataPresenter>(), SleepDataContract.SleepDataView {
    /**
     * Holds the last report received; setSleepReportData reads only its left side.
     */
    private var sleepReportBean: SleepReportBean? = null
    private var userDeviceBean: UserDeviceBean? = null
    /**
     * Holds the account whose data is shown; it is 0 when the intent carries no userId extra.
     */
    private var userId: Long = 0
    private var title = "睡眠报告"
    /**
     * Holds today's date as year-month-day with no zero padding, which is sent with the mac when
     * the report is requested.
     */
    private var date = ""

    private val deviceData = arrayListOf<UserDeviceBean>()
    private val sleepData = arrayListOf<SleepDataBean>()

    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)
        tv_title.text = title
        iv_menu.visibility = View.GONE
        iv_back.setOnClickListener {
            finish()
        }
        // Starts the request chain, which relies on userId already having been read from the
        // intent.
        getDeviceList()
    }

    override fun initData() {
        val nickName = intent.getStringExtra("title")
        userId = intent.getLongExtra("userId", 0)
        if (!TextUtils.isEmpty(nickName)) {
            title = nickName + "的睡眠报告"
        }
        // Calendar.MONTH is zero-based, so 1 is added; the fifth day of March gives year-3-5 with
        // no leading zeros.
        date = "${Calendar.getInstance().get(Calendar.YEAR)}-${(Calendar.getInstance().get(Calendar.MONTH) + 1)}-${Calendar.getInstance().get(Calendar.DAY_OF_MONTH)}"
        tv_date.text = date

    }

    /**
     * 获取设备列表
     */
    private fun getDeviceList() {
        // The list is emptied first so that a repeated load does not keep devices from an earlier
        // result.
        deviceData.clear()
        presenter.getUserDeviceList(userId)
    }

    /**
     * 获取睡眠报告
     */
    private fun getSleepReport() {
        // Does nothing when no device was found, which ends the chain here.
        userDeviceBean?.let { data ->
            presenter.getSleepReport(date, data.mac)
        }
    }

    /**
     * 获取详情
     */
    private fun getStatisticsData(sleepReportId: Long) {
        presenter.getStatisticsData(sleepReportId)
    }

    override fun setSleepReport(data: SleepReportBean?) {
        data?.let {
            sleepReportBean = it
            setSleepReportData()
            // Statistics are requested only after a non-null report arrives, using the left side's
            // id.
            val sleepReportId = it.left.sleepReportId
            getStatisticsData(sleepReportId)
        }
    }

    override fun setStatisticsData(data: StatisticsDataBean?) {
        data?.let {
            sleepData.clear()
            for (period in it.leftTimePeriods) {
                // Each period becomes one bar, built from Utils.getMin of its begin and end times
                // together with its status.
                sleepData.add(SleepDataBean(Utils.getMin(period.beginTime, period.endTime), period.status))
            }
            barChart.setData(sleepData)
        }
    }

    /**
     * 设置数据
     */
    @SuppressLint("SetTextI18n")
    private fun setSleepReportData() {
        val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val outputFormat = SimpleDateFormat("HH:mm")
        sleepReportBean?.let { sleep ->
            if (!TextUtils.isEmpty(sleep.left.fallAsleepTime)) {
                // A value whose time part is 23:07:15 parses and is shown as 23:07; an empty time
                // leaves the earlier text in place.
                inputFormat.parse(sleep.left.fallAsleepTime)?.let { tv_sleepTime.text = outputFormat.format(it) }
            }
            tv_deepSleep.text = sleep.left.deepSleep
            tv_lightSleep.text = sleep.left.lightSleep
            tv_value6.text = sleep.left.soberTime
            // The total is deep plus light sleep, so "120" and "240" give 360; both strings must
            // hold integers.
            tv_sleepDuration.text = "${sleep.left.deepSleep.toInt() + sleep.left.lightSleep.toInt()}"
        }
    }

    override fun setUserDeviceList(data: MutableList<UserDeviceBean>) {
        if (data.isNotEmpty()) {
            deviceData.addAll(data)
            // Only the first device is used for the report.
            userDeviceBean = data[0]

            getSleepReport()
        } else {
            userDeviceBean = null
        }
    }


    override fun setAWeekReport(data: MutableList<AWeekReportBean>) {
        TODO("Not yet implemented")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_family_sleep_report
    }
}
