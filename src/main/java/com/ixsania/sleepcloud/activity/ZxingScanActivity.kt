/*
 * Provides a barcode scanning screen that inherits all its behavior from CaptureActivity.
 */
package com.ixsania.sleepcloud.activity

import android.os.Bundle

import com.journeyapps.barcodescanner.CaptureActivity

class ZxingScanActivity : CaptureActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
