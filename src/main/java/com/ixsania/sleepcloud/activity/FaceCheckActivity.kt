/*
 * Shows a live camera preview through Camera2HelperFace, draws the detected face rectangles on a
 * FaceView, and uses the width of the first rectangle to guide the user's distance and start a
 * capture. initData creates the helper on textureView and registers this activity for both the
 * face-detect and save callbacks. A successful save passes the image path on to
 * FaceCheckResultActivity and closes this screen. onDestroy releases the camera first and then the
 * helper's thread.
 */
package com.ixsania.sleepcloud.activity

import android.content.Intent
import android.graphics.RectF
import android.hardware.camera2.params.Face
import android.util.Log
import com.ixsania.sleepcloud.R
import com.ixsania.sleepcloud.camera2.Camera2HelperFace
import com.ixsania.sleepcloud.presenter.SleepDataPresenter
import com.ixsania.sleepcloud.view.FaceView
import kotlinx.android.synthetic.main.activity_face_check.*
import zzw.library.base.BaseMvpActivity
import zzw.library.util.StatusBarUtil

class FaceCheckActivity : BaseMvpActivity<SleepDataPresenter>(), Camera2HelperFace.FaceDetectListener,
    Camera2HelperFace.SavePictureListener {
    private val TAG = "人脸检测"

    /**
     * 检测到人脸
     */
    override fun onFaceDetect(faces: Array<Face>, facesRect: ArrayList<RectF>) {
        // The overlay gets the list on every callback, even when it is empty, so stale rectangles
        // are replaced; only the first rectangle drives the tips below.
        findViewById<FaceView>(R.id.faceView).setFaces(facesRect)
        if (facesRect.size > 0) {
            Log.v("人脸", "人脸位置：" + facesRect[0].width() + "*" + facesRect[0].height())

            // Widths from 500 to 600 and from 700 to 800 match no branch and leave the previous
            // tip showing. For example, a width of 650 falls in 600..700 and starts a capture,
            // while 750 changes nothing.
            if (facesRect[0].width() < 500) {
                tv_tip2.setText("过远")
            }
            if (facesRect[0].width() > 800) {
                tv_tip2.setText("过近")
            }
            if (facesRect[0].width() in 600.0..700.0) {
                Log.v("人脸", "人脸位置：" + facesRect[0].width() + "*" + facesRect[0].height())
                tv_tip2.setText("正在分析并拍照")
                camera2HelperFace.takePic()
            }
        }
    }

    /**
     * 保存图片
     */
    override fun onSaveSuccess(path: String, time: String) {
        // The saved file's path travels as the "imgPath" extra, which FaceCheckResultActivity
        // reads in initData. The time argument is not forwarded.
        startActivity(
            Intent(
                this,
                FaceCheckResultActivity::class.java
            ).putExtra("imgPath", path)
        )
        finish()
    }

    override fun onSaveFailed(msg: String) {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_face_check
    }

    override fun initView() {
        //设置状态栏透明 和 字体颜色
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)
        ivExchange.setOnClickListener {
            camera2HelperFace.exchangeCamera()
        }
        iv_exit.setOnClickListener {
            finish()
        }
    }

    private lateinit var camera2HelperFace: Camera2HelperFace
    override fun initData() {
        camera2HelperFace = Camera2HelperFace(this, textureView)
        camera2HelperFace.setFaceDetectListener(this)
        camera2HelperFace.setSavePictureListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        camera2HelperFace.releaseCamera()
        camera2HelperFace.releaseThread()
    }
}
