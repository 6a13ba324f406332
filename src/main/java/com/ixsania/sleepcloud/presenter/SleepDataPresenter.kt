/*
 * Loads sleep data for the view from App.app().bpService: a report for a date and MAC, statistics
 * for a report id, a user's devices, and a week of reports for a date and device. Each request
 * runs through RxUtil.io2main with a BaseObserver built on the shared mCompositeDisposable.
 * Responses go through check before the view sees their data. Failures are only logged under the
 * tag sleepData, so the view receives no call when a request errors.
 */
package com.ixsania.sleepcloud.presenter

import android.util.Log
import com.ixsania.sleepcloud.contract.SleepDataContract
import com.ixsania.sleepcloud.utils.BaseObserver
import zzw.library.App
import zzw.library.bean.AWeekReportBean
import zzw.library.bean.SleepReportBean
import zzw.library.bean.StatisticsDataBean
import zzw.library.bean.UserDeviceBean
import zzw.library.http.api.RowsWrapper
import zzw.library.http.api.RowsWrapperList
import zzw.library.util.RxUtil

class SleepDataPresenter : SleepDataContract.SleepDataPresenter() {

    private val tag = "sleepData"

    override fun getSleepReport(date: String, mac: String) {
        val mService = App.app().bpService

        mService.getSleepReport(date, mac)
            .compose(RxUtil.io2main())
            .subscribe(object : BaseObserver<RowsWrapper<SleepReportBean>>(mCompositeDisposable) {
                override fun onComplete() {
                    Log.v(tag, "onComplete")
                }

                override fun onNext(t: RowsWrapper<SleepReportBean>) {
                    // A response that check rejects reaches the view as no report.
                    mView.setSleepReport(if (check(t)) t.data else null)
                }

                override fun onError(e: Throwable) {
                    // e.message may be null; calling toString on it logs the text null rather than
                    // throwing, since Kotlin defines toString on nullable receivers.
                    Log.e(tag, e.message.toString())
                }
            })
    }

    override fun getStatisticsData(sleepReportId: Long) {
        val mService = App.app().bpService

        mService.getStatisticsData(sleepReportId)
            .compose(RxUtil.io2main())
            .subscribe(object : BaseObserver<RowsWrapper<StatisticsDataBean>>(mCompositeDisposable) {
                override fun onComplete() {
                    Log.v(tag, "onComplete")
                }

                override fun onNext(t: RowsWrapper<StatisticsDataBean>) {
                    // Unlike getSleepReport, a rejected response here and in the two list requests
                    // below leads to no setter call at all, rather than a call with null.
                    if (!check(t)) return

                    mView.setStatisticsData(t.data)
                }

                override fun onError(e: Throwable) {
                    Log.e(tag, e.message.toString())
                }
            })
    }

    /**
     * userId goes to the service unchanged, and the whole accepted device list is handed to the
     * view in one call.
     */
    override fun getUserDeviceList(userId: Long) {
        val mService = App.app().bpService

        mService.getUserDevices(userId)
            .compose(RxUtil.io2main())
            .subscribe(object : BaseObserver<RowsWrapperList<UserDeviceBean>>(mCompositeDisposable) {
                override fun onComplete() {
                    Log.v(tag, "onComplete")
                }

                override fun onNext(t: RowsWrapperList<UserDeviceBean>) {
                    if (!check(t)) return

                    mView.setUserDeviceList(t.data)
                }

                override fun onError(e: Throwable) {
                    Log.e(tag, e.message.toString())
                }
            })
    }

    /**
     * date and deviceId are passed to the service exactly as given; no format or range is checked
     * here.
     */
    override fun getAWeekReport(date: String, deviceId: Long) {
        val mService = App.app().bpService

        mService.getAWeekReport(date, deviceId)
            .compose(RxUtil.io2main())
            .subscribe(object : BaseObserver<RowsWrapperList<AWeekReportBean>>(mCompositeDisposable) {
                override fun onComplete() {
                    Log.v(tag, "onComplete")
                }

                override fun onNext(t: RowsWrapperList<AWeekReportBean>) {
                    if (!check(t)) return

                    mView.setAWeekReport(t.data)
                }

                override fun onError(e: Throwable) {
                    Log.e(tag, e.message.toString())
                }
            })
    }
}
