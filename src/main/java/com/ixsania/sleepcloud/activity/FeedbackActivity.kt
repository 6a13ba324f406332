/*
 * Collects feedback text, an optional single image and a type, then sends them through
 * FeedbackPresenter. Picking an image opens the gallery with request code 10086. onActivityResult
 * previews the compressed file and uploads it, and upLoadSuccess stores the returned file name in
 * feedbackImg, which the submit button passes along. If feedback is submitted before an upload
 * finishes, feedbackImg is sent as null, and success closes the page.
 */
package com.ixsania.sleepcloud.activity

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.ixsania.sleepcloud.R
import com.ixsania.sleepcloud.contract.FeedbackContract
import com.ixsania.sleepcloud.presenter.FeedbackPresenter
import kotlinx.android.synthetic.main.activity_feedback.*
import zzw.library.base.BaseMvpActivity
import zzw.library.bean.FileUploadBean
import zzw.library.util.GlideEngine
import zzw.library.util.StatusBarUtil
import zzw.library.util.ToastUtil

/**
 * 反馈页面
 */
class FeedbackActivity : BaseMvpActivity<FeedbackPresenter>(), FeedbackContract.FeedbackView {
    /**
     * Holds the server file name of the uploaded image; it stays null until upLoadSuccess runs.
     */
    private var feedbackImg: String? = null
    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)
        tv_title.text = "问题反馈"
        iv_menu.visibility = View.GONE
        iv_back.setOnClickListener {
            finish()
        }
    }

    override fun initData() {
        btn_commit.setOnClickListener {
            // Only empty text blocks submission; the image is optional.
            if (TextUtils.isEmpty(et_content.text.toString())) {
                ToastUtil.showMessage("提交内容不能为空")
                return@setOnClickListener
            }
            // The type is "1" when r1 is checked and "2" otherwise.
            val type = if (r1.isChecked) "1" else "2"
            presenter.feedback(et_content.text.toString(), feedbackImg, type)
        }
        /**
         * 选择图片
         */
        rl_img.setOnClickListener {
            // Request code 10086 must match the check in onActivityResult.
            PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())// 只选图片
                .loadImageEngine(GlideEngine.createGlideEngine()) // 图片加载引擎
                .maxSelectNum(1)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .selectionMode(PictureConfig.SINGLE) // 单选
                .previewImage(true) // 是否可预览图片
                .compress(true) // 是否压缩
                .forResult(10086)
        }

    }

    override fun success() {
        finish()
    }

    override fun upLoadSuccess(data: FileUploadBean) {
        feedbackImg=data.data.fileName
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 10086) {
            // 图片选择结果回调
            val selectList = PictureSelector.obtainMultipleResult(data)
            // Acts only when exactly one non-null item was selected.
            if (selectList != null && selectList.size == 1 && selectList[0] != null) {
                val requestOptions = RequestOptions.bitmapTransform(RoundedCorners(30))
                iv_1.visibility = View.GONE
                //加载选中的图片
                Glide.with(this).load(Uri.parse(selectList[0].compressPath).path)
                    .apply(requestOptions).into(iv_img)
                tv_1.visibility = View.GONE
                // compressPath is used because compress(true) was requested; the upload result
                // arrives in upLoadSuccess.
                presenter.fileUpload(selectList[0].compressPath)
            }
        }
        // Called for every request code so the base class still receives other results.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }
}
