/*
 * Gives the main screen two Bluetooth sends, for hardness and for lifting at four corners, each
 * returning an Int. Their signatures match the same-named DevicePresenter calls, and
 * sendCmdSuccess is the view's only callback.
 */
package com.ixsania.sleepcloud.contract

import zzw.library.base.BaseMvpPresenter
import zzw.library.base.BaseMvpView

interface MainContract {

    interface MainView : BaseMvpView {

        fun sendCmdSuccess()

    }

    abstract class MainPresenter : BaseMvpPresenter<MainView>() {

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

    }

}
