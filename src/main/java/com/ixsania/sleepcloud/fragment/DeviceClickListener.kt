/*
 * Handles a tap on the DeviceFragment's device label by opening a DevicePopWindow dropdown under
 * that label, listing the fragment's deviceData. Tapping a row makes it the selected device.
 * Tapping a row's tvUnBind child instead sends that device's id and the stored user id to the
 * presenter's unbind call. Either choice dismisses the window.
 */
package com.ixsania.sleepcloud.fragment

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixsania.sleepcloud.R
import com.ixsania.sleepcloud.view.DevicePopWindow
import zzw.library.util.PreferenceUtils

class DeviceClickListener(private val fragment: DeviceFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        //弹出选择设备列表
        val window = DevicePopWindow(fragment.activity, fragment.deviceData, true)
        // Picking a row updates the selected device and its label, then requests auto-adapt info
        // for its MAC.
        window.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { _, _, position ->
            fragment.userDeviceBean = fragment.deviceData[position]
            fragment.requireView().findViewById<TextView>(R.id.tv_device).text = fragment.deviceData[position].friendlyName
            // Auto-adapt info is requested for the newly chosen device's MAC each time a row is
            // picked, including when the same device is picked again.
            fragment.presenter.getDeviceAutoAdaptInfo(fragment.userDeviceBean!!.mac)
            window.dismiss()

        })
        // Child clicks on views other than tvUnBind are ignored, and the window stays open.
        window.setOnItemChildClickListener(BaseQuickAdapter.OnItemChildClickListener { _, view, position ->
            if (view.id == R.id.tvUnBind) {
                // The user id comes from the long stored under "userId", and the device id is
                // passed as a string.
                fragment.presenter.userDeviceUnBind(PreferenceUtils.getLong("userId"), fragment.deviceData[position].deviceId.toString())
                window.dismiss()
            }
        })
        window.showAsDropDown(fragment.requireView().findViewById<TextView>(R.id.tv_device))
    }
}
