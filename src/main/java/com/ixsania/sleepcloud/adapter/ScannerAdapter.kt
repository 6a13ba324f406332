/*
 * Lists scanned BLE devices by name and labels each row with either a pairing prompt or a
 * connected label, judged against the device held by the DeviceBean singleton.
 */
package com.ixsania.sleepcloud.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.clj.fastble.data.BleDevice
import com.ixsania.sleepcloud.R

import zzw.library.bean.DeviceBean

@Suppress("INACCESSIBLE_TYPE")
class ScannerAdapter : BaseQuickAdapter<BleDevice, BaseViewHolder> {
    constructor(layout: Int, data: ArrayList<BleDevice>) : super(layout, data)

    override fun convert(helper: BaseViewHolder?, item: BleDevice?) {
        helper!!.setText(R.id.tv_name,item!!.name)

        // With no held device, every row gets the pairing prompt.
        if (DeviceBean.getInstance().bleDevice == null){
            helper.setText(R.id.tv_state,"点击配对")
        }else{
            val bleDevice: BleDevice = DeviceBean.getInstance().bleDevice
            // Matching is by name only, so every row sharing the held device's name shows the
            // connected label.
            if (bleDevice.name == item.name){
                helper.setText(R.id.tv_state,"已连接")
            }else{
                helper.setText(R.id.tv_state,"点击配对")
            }
        }


    }
}
