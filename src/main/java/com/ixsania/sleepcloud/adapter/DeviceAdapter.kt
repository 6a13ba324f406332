/*
 * Lists the user's bound devices. It marks the row whose Bluetooth name matches the device held by
 * the DeviceBean singleton, and shows an unbind label only when the adapter was built for
 * unbinding.
 */
package com.ixsania.sleepcloud.adapter

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixsania.sleepcloud.R

import java.util.ArrayList

import zzw.library.bean.DeviceBean
import zzw.library.bean.UserDeviceBean

class DeviceAdapter : BaseQuickAdapter<UserDeviceBean, BaseViewHolder>{

    /**
     * Set only in the constructor, it drives tvUnBind visibility for every row at once.
     */
    private var isUnBind = false

    constructor(data: ArrayList<UserDeviceBean>,isViewUnBind:Boolean) : super(R.layout.item_device, data) {
        this.isUnBind = isViewUnBind
    }

    override fun convert(helper: BaseViewHolder?, item: UserDeviceBean?) {
        val stateView = helper!!.getView<View>(R.id.stateView)
        // With no connected device no row is marked.
        if (DeviceBean.getInstance().bleDevice != null) {

            // Rows are matched by blueName against the connected device's name, so two bound
            // entries with the same name would both be marked.
            if (item!!.blueName == DeviceBean.getInstance().bleDevice.name){
                stateView.visibility = View.VISIBLE
            }else{
                stateView.visibility = View.GONE
            }
        } else {
            stateView.visibility = View.GONE
        }

        val unBindTv = helper.getView<TextView>(R.id.tvUnBind)
        if (isUnBind){
            unBindTv.visibility = View.VISIBLE
        }else{
            unBindTv.visibility = View.GONE
        }

        helper.setText(R.id.tvDeviceName,item!!.friendlyName+"("+item.blueName+")")


        helper.addOnClickListener(R.id.tvUnBind)

    }
}
