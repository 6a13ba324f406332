package com.ixsania.sleepcloud.ble

import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.exception.BleException

import zzw.library.bean.DeviceBean
import zzw.library.util.PreferenceUtils

/**
 * 床的蓝牙指令. Frames (every value one unsigned byte, n = data length):
 *   app -> bed  AA cmd n d1..dn          bed -> app  BB kind n d1..dn
 *   01 setLifting  lt rt lb rb (0..20)       08 sendCurtain part gear extra
 *   02 setHardness lt rt lb rb (5..100)      09 setSofa part gear
 *   03 setHeatingGear gear                   0A setModel mode (1..4)
 *   04 netConfig ssidLen ssid pwd (UTF-8)    0B setSnoreHeight 6 values
 *   05 sendLinkPart part flag (1 link/0 unlink)   0C setAutoAwaken 8 values
 *   06 getDevicePartState part               0D autoInvigorating hour minute weeks
 *   07 setBulb part b1 b2 b3 b4 (0/100, 255 = unchanged)
 *   kind 01 bed: lhh rhh lbh rbh lp rp lwp rwp (as set by 01/02) lnp rnp lwnp rwnp (now) wifi(1 up) setting(0 failed)
 *   kind 02 vitals: heartType lHeart rHeart lBreath rBreath lSnore rSnore
 *   kind 03 part: part type line bulb1 bulb2 bulb3 name (UTF-8, rest)
 * FFE0 beds send the BB frame AES-encrypted: aa kind total(n+5) cipher(n) 2 end bytes (App.deviceNotify).
 * Returns 500 without a host link, -1 when the write fails, else 0.
 */
object BleControlCenter {

    private fun write(cmd: Int, data: ByteArray): Int {
        val device = DeviceBean.getInstance().bleDevice
        if (device == null || !BleManager.getInstance().isConnected(device)) return 500
        var result = 0
        BleManager.getInstance().write(device, PreferenceUtils.getString("CONNECTED_SERVICE_UUID"),
                PreferenceUtils.getString("CONNECTED_WRITE_UUID"),
                byteArrayOf(0xAA.toByte(), cmd.toByte(), data.size.toByte()) + data,
                object : BleWriteCallback() {
                    override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray?) {}

                    override fun onWriteFailure(exception: BleException?) {
                        result = -1
                    }
                })
        return result
    }

    private fun send(cmd: Int, vararg values: Int) = write(cmd, ByteArray(values.size) { values[it].toByte() })

    fun setLifting(leftTop: Int, rightTop: Int, leftBottom: Int, rightBottom: Int) = send(0x01, leftTop, rightTop, leftBottom, rightBottom)

    fun setHardness(leftTop: Int, rightTop: Int, leftBottom: Int, rightBottom: Int) = send(0x02, leftTop, rightTop, leftBottom, rightBottom)

    fun setHeatingGear(gear: Int) = send(0x03, gear)

    fun netConfig(ssid: String, pwd: String): Int {
        val s = ssid.toByteArray()
        return write(0x04, byteArrayOf(s.size.toByte()) + s + pwd.toByteArray())
    }

    fun sendLinkPart(part: Int, flag: Int) = send(0x05, part, flag)

    fun getDevicePartState(part: Int) = send(0x06, part)

    fun setBulb(b1: Int, b2: Int, b3: Int, b4: Int, part: Int) = send(0x07, part, b1, b2, b3, b4)

    fun sendCurtain(gear: Int, part: Int, extra: Int) = send(0x08, part, gear, extra)

    fun setSofa(gear: Int, part: Int) = send(0x09, part, gear)

    fun setModel(mode: String) = send(0x0A, mode.toInt())

    fun setSnoreHeight(lGear: Int, lSensitivity: Int, lTime: Int, rGear: Int, rSensitivity: Int, rTime: Int) =
            send(0x0B, lGear, lSensitivity, lTime, rGear, rSensitivity, rTime)

    fun setAutoAwaken(lHour: Int, lMinute: Int, lWeeks: Int, lHeight: Int, rHour: Int, rMinute: Int, rWeeks: Int, rHeight: Int) =
            send(0x0C, lHour, lMinute, lWeeks, lHeight, rHour, rMinute, rWeeks, rHeight)

    fun autoInvigorating(hour: Int, minute: Int, weeks: Int) = send(0x0D, hour, minute, weeks)

    /** 床型取蓝牙名最后两位: "02" 头/脚+腰, "03" 左右床+模式二, 其余 "01" 左右床 */
    fun getBedType(bleName: String): String {
        val type = bleName.takeLast(2)
        return if (type == "02" || type == "03") type else "01"
    }
}
