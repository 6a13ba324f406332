/*
 * Lets the feedback screen upload a file and submit text feedback. The upload result and the
 * submit completion come back through two separate view callbacks.
 */
package com.ixsania.sleepcloud.contract

import zzw.library.base.BaseMvpPresenter
import zzw.library.base.BaseMvpView
import zzw.library.bean.FileUploadBean

interface FeedbackContract {

    interface FeedbackView : BaseMvpView {

        fun upLoadSuccess(data: FileUploadBean)

        fun success()

    }

    abstract class FeedbackPresenter : BaseMvpPresenter<FeedbackView>() {

        /**
         * img may be null; upload results come back separately through upLoadSuccess.
         */
        abstract fun feedback(content: String, img: String?, type: String)

        abstract fun fileUpload(file: String)

    }

}
