/*
 * Forwards the four corner values for hardness or lifting straight to BleControlCenter and returns
 * its Int result unchanged; no values are checked or kept here.
 */
package com.ixsania.sleepcloud.presenter

import com.ixsania.sleepcloud.ble.BleControlCenter
import com.ixsania.sleepcloud.contract.MainContract

class MainPresenter : MainContract.MainPresenter() {

    override fun sendHardnessByBle(
        leftTop: Int,
        rightTop: Int,
        leftBottom: Int,
        rightBottom: Int
    ): Int {
        return BleControlCenter.setHardness(leftTop, rightTop, leftBottom, rightBottom)
    }

    override fun sendLiftingByBle(
        leftTop: Int,
        rightTop: Int,
        leftBottom: Int,
        rightBottom: Int
    ): Int {
        return BleControlCenter.setLifting(leftTop, rightTop, leftBottom, rightBottom)
    }
}
