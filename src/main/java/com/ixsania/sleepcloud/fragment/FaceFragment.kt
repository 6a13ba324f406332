/*
 * Shows the face-check entry screen: tapping the start button calls
 * PermissionUtils.checkPermission with the phone-state, camera and audio permissions and a
 * Runnable that opens FaceCheckActivity. The two result callbacks handle request code 100, from a
 * permission prompt, and 101, from a return out of the settings screen. Neither callback opens the
 * face check itself.
 */
package com.ixsania.sleepcloud.fragment

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log

import androidx.annotation.RequiresApi

import com.example.camerademo.util.PermissionUtils
import com.ixsania.sleepcloud.R
import com.ixsania.sleepcloud.activity.FaceCheckActivity
import com.ixsania.sleepcloud.presenter.SleepDataPresenter

import kotlinx.android.synthetic.main.fragment_face.*

import zzw.library.base.BaseMvpFragment

class FaceFragment : BaseMvpFragment<SleepDataPresenter>() {

    //权限列表
    @RequiresApi(api = Build.VERSION_CODES.M)
    val permissionsList = arrayOf(
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO
    )
    private val REQUEST_FACECODE = 0x10

    override fun getLayoutId(): Int {
        return R.layout.fragment_face
    }

    override fun initView() {
        tv_startFace.setOnClickListener {
            PermissionUtils.checkPermission(activity!!, permissionsList, Runnable {
                startActivity(Intent(activity, FaceCheckActivity::class.java))
            })
        }
    }

    override fun initData() {
    }

    /**
     * 权限申请结果触发回调
     * @param requestCode Int
     * @param permissions Array<out String>
     * @param grantResults IntArray
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        Log.d("MainActivity", "onRequestPermissionsResult")
        when (requestCode) {
            100 -> {
                // all is true for an empty array, so a result with no entries counts as fully
                // granted and only logs.
                if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                    Log.d("MainActivity", "以获取全部权限")
                } else {
                    Log.d("MainActivity", "权限请求被拒绝")

                    //弹窗询问用户是否去设置权限
                    PermissionUtils.showPermissionSettingDialog(activity!!)
                }
                return
            }
        }
    }

    /**
     * 从设置权限页面跳转回来后触发此方法
     * @param requestCode Int
     * @param resultCode Int
     * @param data Intent?
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            101 -> {
                Log.d("MainActivity", "从设置权限页面返回后，重新请求权限")
                // The Runnable is empty here, so a grant after returning from settings opens
                // nothing, and the user has to tap the start button again.
                PermissionUtils.checkPermission(activity!!, permissionsList, Runnable {
                })
            }
        }
    }

}
