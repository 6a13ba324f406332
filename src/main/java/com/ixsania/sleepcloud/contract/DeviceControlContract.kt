/*
 * Declares the device screen contract. The presenter's list, bind, unbind, pressure,
 * motor-strength and auto-adapt calls return Unit and report back through the view's setters and
 * callbacks. The Bluetooth send calls and sendNetConfig instead return an Int straight to the
 * caller. sendCmdSuccess is a separate callback from success, so the view can handle the two
 * completions differently.
 */
package com.ixsania.sleepcloud.contract

import zzw.library.base.BaseMvpPresenter
import zzw.library.base.BaseMvpView
import zzw.library.bean.DeviceAutoAdaptBean
import zzw.library.bean.UserDeviceBean

interface DeviceControlContract {

    interface DeviceView : BaseMvpView {

        fun setUserDeviceList(data: MutableList<UserDeviceBean>)

        fun success()

        fun sendCmdSuccess()

        /**
         * data is nullable, so the view has to cope with a missing auto-adapt record.
         */
        fun setDeviceAutoAdaptInfo(data: DeviceAutoAdaptBean?)
    }

    abstract class DevicePresenter : BaseMvpPresenter<DeviceView>() {

        abstract fun userDeviceList()

        abstract fun userDeviceBind(
            mac: String,
            userId: Long,
            deviceType: String,
            deviceVersion: String,
            friendlyName: String,
            blueName: String
        )

        abstract fun userDeviceUnBind(userId: Long, deviceId: String)

        /**
         * Each corner is a nullable String, so a caller may leave a corner unset; deviceId is a
         * Long here, while userDeviceUnBind takes a String.
         */
        abstract fun setPressure(
            leftTop: String?,
            rightTop: String?,
            leftBottom: String?,
            rightBottom: String?,
            deviceId: Long
        )

        abstract fun setMotorStrength(
            leftTop: String?,
            rightTop: String?,
            leftBottom: String?,
            rightBottom: String?,
            deviceId: Long
        )

        abstract fun getDeviceAutoAdaptInfo(mac: String)

        abstract fun updateDeviceAutoAdaptInfo(
            autoAdaptId: String,
            open: String,
            mode: String
        )

        abstract fun sendHeatingGearByBle(gear: Int): Int

        /**
         * Corners are Ints here, unlike the String corner values passed to setPressure.
         */
        abstract fun sendHardnessByBle(
            leftTop: Int,
            rightTop: Int,
            leftBottom: Int,
            rightBottom: Int
        ): Int

        abstract fun sendLiftingByBle(
            leftTop: Int,
            rightTop: Int,
            leftBottom: Int,
            rightBottom: Int
        ): Int

        abstract fun sendNetConfig(account: String, password: String): Int

    }

}
