/*
 * Handles device control for the device screen. Four methods pass their values to BleControlCenter
 * and return its Int result unchanged. The others each call App.app().bpService, compose the call
 * with RxUtil.io2main() and subscribe a BaseObserver built on the shared mCompositeDisposable. In
 * onNext, either a code of exactly 200 or a passing check(t) decides whether mView gets a callback
 * or data. Errors are only logged under tag, and each request stands alone, so no call order
 * between methods is needed.
 */
package com.ixsania.sleepcloud.presenter

import android.util.Log

import com.ixsania.sleepcloud.ble.BleControlCenter
import com.ixsania.sleepcloud.contract.DeviceControlContract
import com.ixsania.sleepcloud.utils.BaseObserver

import zzw.library.App
import zzw.library.bean.DeviceAutoAdaptBean
import zzw.library.bean.UserDeviceBean
import zzw.library.http.api.RowsWrapper
import zzw.library.http.api.RowsWrapperList
import zzw.library.util.PreferenceUtils
import zzw.library.util.RxUtil
import zzw.library.util.ToastUtil

class DevicePresenter : DeviceControlContract.DevicePresenter(){
    /**
     * Log tag used by every observer callback in this presenter.
     */
    private val tag="设备控制"

    /**
     * The four corner values go to BleControlCenter in the same leftTop, rightTop, leftBottom,
     * rightBottom order, and no range check is done here.
     */
    override fun sendHardnessByBle(leftTop: Int, rightTop: Int, leftBottom: Int, rightBottom: Int): Int {
        return BleControlCenter.setHardness(leftTop,rightTop,leftBottom,rightBottom)
    }

    override fun sendLiftingByBle(leftTop: Int, rightTop: Int, leftBottom: Int, rightBottom: Int): Int {
        return BleControlCenter.setLifting(leftTop,rightTop,leftBottom,rightBottom)
    }

    override fun sendHeatingGearByBle(gear: Int): Int {
        return BleControlCenter.setHeatingGear(gear)
    }

    /**
     * Account and password are handed to BleControlCenter.netConfig exactly as given, with no
     * validation here.
     */
    override fun sendNetConfig(account: String, password: String): Int {
        return BleControlCenter.netConfig(account,password)
    }

    /**
     * Binds the device on the server. The toast shows the server's msg for every reply, but
     * mView.success() fires only when code is exactly 200, so a reply with code 500 shows its
     * message and leaves the view without a callback.
     */
    override fun userDeviceBind(mac: String, userId: Long, deviceType: String, deviceVersion: String, friendlyName: String, blueName: String) {
        App.app().bpService
                .userDevice_bind(mac, userId, deviceType, deviceVersion, friendlyName, blueName)
                .compose(RxUtil.io2main())
                .subscribe(object : BaseObserver<RowsWrapper<Long>>(mCompositeDisposable){
                    override fun onComplete() {
                        Log.v(tag,"onComplete")
                    }

                    // The view gets no callback on failure. If e.message is null, toString() logs
                    // the text null.
                    override fun onError(e: Throwable) {
                        Log.e(tag,e.message.toString())
                    }

                    override fun onNext(t: RowsWrapper<Long>) {
                        ToastUtil.showMessage(t.msg)
                        if(t.code==200){
                            mView.success()
                        }
                    }
                })
    }

    /**
     * The service call takes deviceId before userId, the reverse of this method's parameter order.
     */
    override fun userDeviceUnBind(userId: Long, deviceId: String) {
        App.app().bpService
                .userDevice_unbind(deviceId,userId)
                .compose(RxUtil.io2main())
                .subscribe(object : BaseObserver<RowsWrapper<String>>(mCompositeDisposable){
                    override fun onComplete() {
                        Log.v(tag,"onComplete")
                    }

                    override fun onError(e: Throwable) {
                        Log.e(tag,e.message.toString())
                    }

                    override fun onNext(t: RowsWrapper<String>) {
                        ToastUtil.showMessage(t.msg)
                        if(t.code==200){
                            mView.success()
                        }
                    }
                })
    }

    /**
     * The user id is read from PreferenceUtils under the key userId rather than passed in, so the
     * list is fetched for whatever id is stored there at call time.
     */
    override fun userDeviceList() {
        App.app().bpService
                .getUserDevices(PreferenceUtils.getLong("userId"))
                .compose(RxUtil.io2main())
                .subscribe(object : BaseObserver<RowsWrapperList<UserDeviceBean>>(mCompositeDisposable){
                    override fun onComplete() {
                        Log.v(tag,"onComplete")
                    }

                    override fun onError(e: Throwable) {
                        Log.e(tag,e.message.toString())
                    }

                    override fun onNext(t: RowsWrapperList<UserDeviceBean>) {
                        // When check(t) fails the method returns before calling the view, so the
                        // list already shown stays as it was.
                        if(!check(t)){
                            return
                        }
                        mView.setUserDeviceList(t.data)
                    }
                })
    }

    /**
     * The four nullable pressure values are passed to the service unchanged. On code 200 the view
     * is told through sendCmdSuccess rather than success.
     */
    override fun setPressure(leftTop: String?, rightTop: String?, leftBottom: String?, rightBottom: String?, deviceId: Long) {
        App.app().bpService.setPressure(leftTop,rightTop,leftBottom,rightBottom,deviceId)
                .compose(RxUtil.io2main())
                .subscribe(object : BaseObserver<RowsWrapper<String>>(mCompositeDisposable){
                    override fun onComplete() {
                        Log.v(tag,"onComplete")
                    }

                    override fun onError(e: Throwable) {
                        Log.e(tag,e.message.toString())
                    }

                    override fun onNext(t: RowsWrapper<String>) {
                        ToastUtil.showMessage(t.msg)
                        if(t.code==200){
                            mView.sendCmdSuccess()
                        }
                    }
                })
    }

    /**
     * This follows the same flow as setPressure: the server's msg is always toasted, and only code
     * 200 leads to sendCmdSuccess.
     */
    override fun setMotorStrength(leftTop: String?, rightTop: String?, leftBottom: String?, rightBottom: String?, deviceId: Long) {
        App.app().bpService.setMotorStrength(leftTop,leftBottom,rightTop,rightBottom,deviceId)
                .compose(RxUtil.io2main())
                .subscribe(object : BaseObserver<RowsWrapper<String>>(mCompositeDisposable){
                    override fun onComplete() {
                        Log.v(tag,"onComplete")
                    }

                    override fun onError(e: Throwable) {
                        Log.e(tag,e.message.toString())
                    }

                    override fun onNext(t: RowsWrapper<String>) {
                        ToastUtil.showMessage(t.msg)
                        if(t.code==200){
                            mView.sendCmdSuccess()
                        }
                    }
                })
    }

    /**
     * Fetches auto-adapt settings by mac. t.data reaches setDeviceAutoAdaptInfo only after
     * check(t) passes.
     */
    override fun getDeviceAutoAdaptInfo(mac: String) {
        App.app().bpService.getDeviceAutoAdapterInfo(mac)
                .compose(RxUtil.io2main())
                .subscribe(object : BaseObserver<RowsWrapper<DeviceAutoAdaptBean>>(mCompositeDisposable){
                    override fun onComplete() {
                        Log.v(tag,"onComplete")
                    }

                    override fun onError(e: Throwable) {
                        Log.e(tag,e.message.toString())
                    }

                    override fun onNext(t: RowsWrapper<DeviceAutoAdaptBean>) {
                        if(!check(t)){
                            return
                        }
                        mView.setDeviceAutoAdaptInfo(t.data)
                    }
                })

    }

    /**
     * Builds a new DeviceAutoAdaptBean holding just autoAdaptId, open and mode and sends it as the
     * update body. Any other field keeps whatever the bean's constructor sets.
     */
    override fun updateDeviceAutoAdaptInfo(autoAdaptId: String, open: String, mode: String) {
        val bean=DeviceAutoAdaptBean()
        bean.autoAdaptId=autoAdaptId
        bean.open=open
        bean.mode=mode
        App.app().bpService.updateDeviceAutoAdapterInfo(bean)
                .compose(RxUtil.io2main())
                .subscribe(object : BaseObserver<RowsWrapper<String>>(mCompositeDisposable){
                    override fun onComplete() {
                        Log.v(tag,"onComplete")
                    }

                    override fun onError(e: Throwable) {
                        Log.e(tag,e.message.toString())
                    }

                    override fun onNext(t: RowsWrapper<String>) {
                        // The reply is logged in full and then run through check(t). No view
                        // method is called on either outcome, so the screen gets no confirmation
                        // from this request.
                        Log.i(tag,"msg:${t.msg},code:${t.code},data:${t.data}")
                        if(!check(t)){
                            return
                        }
                    }
                })
    }

}
