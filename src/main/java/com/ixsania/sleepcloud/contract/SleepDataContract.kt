/*
 * Loads data for the sleep report screen: one report by date and device mac, the user's device
 * list, statistics for one report id, and a week of reports by date and device id. Each result
 * goes to its matching view setter.
 */
package com.ixsania.sleepcloud.contract

import zzw.library.base.BaseMvpPresenter
import zzw.library.base.BaseMvpView
import zzw.library.bean.AWeekReportBean
import zzw.library.bean.SleepReportBean
import zzw.library.bean.StatisticsDataBean
import zzw.library.bean.UserDeviceBean

interface SleepDataContract {

    interface SleepDataView : BaseMvpView {

        /**
         * The report and statistics setters accept null, so the view needs an empty state for when
         * nothing comes back.
         */
        fun setSleepReport(data: SleepReportBean?)

        fun setUserDeviceList(data: MutableList<UserDeviceBean>)

        fun setStatisticsData(data: StatisticsDataBean?)

        fun setAWeekReport(data: MutableList<AWeekReportBean>)

    }

    abstract class SleepDataPresenter : BaseMvpPresenter<SleepDataView>() {

        abstract fun getSleepReport(date: String, mac: String)

        abstract fun getUserDeviceList(userId: Long)

        abstract fun getStatisticsData(sleepReportId: Long)

        abstract fun getAWeekReport(date: String, deviceId: Long)

    }

}
