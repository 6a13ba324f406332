/*
 * Sends user feedback and uploads image files for the feedback screen. feedback posts the text, an
 * optional image and a type together with the stored userId. fileUpload posts one file as
 * multipart form data. Both report back through mView: feedback when the RowsWrapper code is 200,
 * and the upload when the code carried by FileUploadBean is 200.
 */
package com.ixsania.sleepcloud.presenter

import android.app.Activity
import android.util.Log

import com.ixsania.sleepcloud.contract.FeedbackContract
import com.ixsania.sleepcloud.utils.BaseObserver

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import zzw.library.App
import zzw.library.bean.FileUploadBean
import zzw.library.http.api.RowsWrapper
import zzw.library.util.PreferenceUtils
import zzw.library.util.RxUtil
import zzw.library.util.ToastUtil

class FeedbackPresenter :FeedbackContract.FeedbackPresenter(){
    private val tag="personCenter"

    /**
     * img may be null and is passed through as is. The user id comes from PreferenceUtils under
     * the key userId. mView!! throws if the view is null when a 200 reply arrives.
     */
    override fun feedback(content: String, img: String?, type: String) {
        App.app().bpService
                .feedback(content,img, PreferenceUtils.getLong("userId"),type)
                .compose(RxUtil.io2main())
                .subscribe(object : BaseObserver<RowsWrapper<String>>(mCompositeDisposable){
                    override fun onComplete() {
                        Log.v(tag,"onComplete()")
                    }

                    override fun onError(e: Throwable) {
                        ToastUtil.showMessage(e.message)
                        Log.v(tag,"error====${e.message}")
                    }

                    override fun onNext(t: RowsWrapper<String>) {
                        ToastUtil.showMessage(t.msg)
                        if(t.code==200){
                            mView!!.success()
                        }
                    }
                })
    }

    /**
     * Wraps the file at the given path as a multipart part named file, using the file's own name
     * and the multipart/form-data media type. The view must be an Activity, because mView is cast
     * to Activity for RxUtil.io2mainLoad and the cast throws otherwise.
     */
    override fun fileUpload(file: String) {
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), File(file))
        val body = MultipartBody.Part.createFormData("file", File(file).name, requestFile)
        App.app().bpService
                .fileUpload(body)
                .compose(RxUtil.io2mainLoad(mView as Activity))
                .subscribe(object : BaseObserver<FileUploadBean>(mCompositeDisposable){
                    override fun onComplete() {
                        Log.v(tag,"onComplete()")
                    }

                    // Upload errors are only logged, with no toast and no view callback.
                    override fun onError(e: Throwable) {
                        Log.v(tag,"error====${e.message}")
                    }

                    // FileUploadBean carries code itself rather than through RowsWrapper. Any code
                    // other than 200 leaves the view without a callback.
                    override fun onNext(t: FileUploadBean) {
                        if(t.code==200){
                            mView!!.upLoadSuccess(t)
                        }
                    }
                })

    }
}
