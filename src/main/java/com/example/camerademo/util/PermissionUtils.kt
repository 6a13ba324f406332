/*
 * Requests whichever runtime permissions are still missing and offers a dialog that opens this
 * app's system settings page; the outcomes reach the activity through onRequestPermissionsResult
 * and onActivityResult.
 */
package com.example.camerademo.util

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Runtime permissions: request code 100 for the request, 101 for the return from the settings page.
 */
object PermissionUtils {

    /**
     * Only ungranted permissions are requested; when none is missing, including for an empty
     * array, onGranted runs at once on the calling thread.
     */
    fun checkPermission(activity: Activity, permissions: Array<String>, onGranted: Runnable) {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            onGranted.run()
        } else {
            ActivityCompat.requestPermissions(activity, missing.toTypedArray(), 100)
        }
    }

    fun showPermissionSettingDialog(activity: Activity) {
        AlertDialog.Builder(activity)
            .setTitle("权限申请")
            .setMessage("检测需要相机、电话和录音权限，请在设置中开启")
            .setPositiveButton("去设置") { _, _ ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
                // The settings page is addressed by a package: URI built from the activity's
                // package name.
                activity.startActivityForResult(intent, 101)
            }
            .setNegativeButton("取消", null)
            .show()
    }
}
