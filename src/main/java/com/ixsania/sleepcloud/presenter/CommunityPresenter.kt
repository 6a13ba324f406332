/*
 * Connects the community screens to the remote service for posts, comments, praises, friends and
 * image uploads. Each method builds a call on App.app().bpService, composes it with
 * RxUtil.io2main, and subscribes a BaseObserver that is given the inherited mCompositeDisposable;
 * the outcome is then passed to mView. Calls that load data hand results to the view only when
 * check accepts the wrapper. Calls that perform an action compare the reply code with 200 and
 * otherwise toast the server's msg. Failures are toasted and logged under TAG, except in the two
 * personal listings at the end, which only log.
 */
package com.ixsania.sleepcloud.presenter

import android.util.Log
import com.ixsania.sleepcloud.contract.CommunityContract
import com.ixsania.sleepcloud.utils.BaseObserver
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import zzw.library.App
import zzw.library.bean.FileUploadBean
import zzw.library.bean.PostBean
import zzw.library.bean.PostCommentList
import zzw.library.bean.UserFriendListBean
import zzw.library.http.api.RowsWrapper
import zzw.library.http.api.RowsWrapperList
import zzw.library.util.RxUtil
import zzw.library.util.ToastUtil

/**
 * Keeps no state of its own besides TAG; mView and mCompositeDisposable come from the contract's
 * base presenter, and every callback dereferences mView, so a view should be attached before
 * replies arrive.
 */
class CommunityPresenter:CommunityContract.CommunityPresenter() {
    /**
     * Log tag shared by every request's error and completion logs.
     */
    private val TAG = "帖子相关"

    /**
     * attentionUserId is passed to the service unchanged, null included; on acceptance the view
     * receives the inner postBeanList rather than the wrapper.
     */
    override fun getPostList(attentionUserId:Long?) {
        App.app().bpService.getPostList(attentionUserId).compose(RxUtil.io2main())
            .subscribe(object:BaseObserver<RowsWrapper<PostBean>>(mCompositeDisposable){
                override fun onNext(t: RowsWrapper<PostBean>) {
                    if(check(t)){
                        mView!!.setPostList(t.data.postBeanList)
                    }
                }

                // A network or parsing failure is toasted with the exception message and logged at
                // error level; the view gets no callback, so any loading state it shows stays as
                // it was.
                override fun onError(e: Throwable) {
                    ToastUtil.showMessage(e.message)
                    Log.e(TAG,e.message.toString())
                }
                // Completion only logs; all view updates happen in onNext.
                override fun onComplete() {
                    Log.v(TAG, "onComplete()")
                }
            })
    }



    /**
     * file is a filesystem path. Example: "/sdcard/a.jpg" is sent as form field "file" with
     * filename "a.jpg" and media type multipart/form-data.
     */
    override fun uploadFile(file:String) {
        // The body is backed by the File object, so the file's bytes are read when the request is
        // written, not at this line.
        val requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), File(file))
        val part = MultipartBody.Part.createFormData("file", File(file).name, requestBody)
        App.app().bpService.fileUpload(part).compose(RxUtil.io2main())
            .subscribe(object : BaseObserver<FileUploadBean>(mCompositeDisposable) {
                override fun onNext(t: FileUploadBean) {
                    // A code other than 200 is toasted as a failed upload and the view is told.
                    if(t.code==200){
                        mView!!.upLoadSuccess(t)
                    }else{
                        ToastUtil.showMessage("图片上传失败")
                        mView!!.upLoadFailed()
                    }
                }

                // Unlike the other requests, an upload failure reaches the view through
                // upLoadFailed both here and on a non-200 reply, so the view can reset in either
                // case.
                override fun onError(e: Throwable) {
                    ToastUtil.showMessage("图片上传失败")
                    Log.v(TAG,"error====${e.message}")
                    mView!!.upLoadFailed()
                }

                override fun onComplete() {
                    Log.v(TAG, "onComplete()")
                }
            })
    }

    /**
     * Publishes a post built by the caller; the String payload of the reply is never read, only
     * its code and msg.
     */
    override fun pushPost(data:PostBean.DataBean) {
        App.app().bpService.pushPost(data).compose(RxUtil.io2main())
            .subscribe(object:BaseObserver<RowsWrapper<String>>(mCompositeDisposable){
                override fun onNext(t: RowsWrapper<String>) {
                    if (t.code == 200) {
                        mView!!.success()
                    }else{
                        ToastUtil.showMessage(t.msg)
                    }
                }

                override fun onError(e: Throwable) {
                    ToastUtil.showMessage(e.message)
                    Log.e(TAG,e.message.toString())
                }
                override fun onComplete() {
                    Log.v(TAG, "onComplete()")
                }
            })
    }

    /**
     * The view learns only that the call succeeded, not whether a praise now exists, since the
     * reply's payload is ignored.
     */
    override fun addOrCancelPraise(postId:Long,userId:Long) {
        App.app().bpService.addOrCancelPraise(postId,userId).compose(RxUtil.io2main())
            .subscribe(object:BaseObserver<RowsWrapper<String>>(mCompositeDisposable){
                override fun onNext(t: RowsWrapper<String>) {
                    if (t.code == 200) {
                        mView!!.success()
                    }else{
                        ToastUtil.showMessage(t.msg)
                    }
                }

                override fun onError(e: Throwable) {
                    ToastUtil.showMessage(e.message)
                    Log.e(TAG,e.message.toString())
                }
                override fun onComplete() {
                    Log.v(TAG, "onComplete()")
                }
            })
    }

    /**
     * The view gets the DataBean itself, the same type that pushPost sends.
     */
    override fun getPostDetail(postId:Long) {
        App.app().bpService.getPostDetail(postId).compose(RxUtil.io2main())
            .subscribe(object:BaseObserver<RowsWrapper<PostBean.DataBean>>(mCompositeDisposable){
                override fun onNext(t: RowsWrapper<PostBean.DataBean>) {
                    if(check(t)){
                        mView.setPostDetail(t.data)
                    }
                }

                override fun onError(e: Throwable) {
                    ToastUtil.showMessage(e.message)
                    Log.e(TAG,e.message.toString())
                }
                override fun onComplete() {
                    Log.v(TAG, "onComplete()")
                }
            })
    }

    /**
     * Comments arrive inside a PostCommentList whose list field is named postBeanList; only that
     * list reaches setPostCommentList.
     */
    override fun getPostComment(postId:Long) {
        App.app().bpService.getPostComment(postId).compose(RxUtil.io2main())
            .subscribe(object:BaseObserver<RowsWrapper<PostCommentList>>(mCompositeDisposable){
                override fun onNext(t: RowsWrapper<PostCommentList>) {
                    if(check(t)){
                        mView.setPostCommentList(t.data.postBeanList)
                    }
                }

                override fun onError(e: Throwable) {
                    ToastUtil.showMessage(e.message)
                    Log.e(TAG,e.message.toString())
                }
                override fun onComplete() {
                    Log.v(TAG, "onComplete()")
                }
            })
    }

    /**
     * Uses the same code/msg handling as pushPost; because all action calls report through the one
     * success() callback, the view cannot tell from it alone which action finished.
     */
    override fun pushPostComment(data:PostCommentList.PostComment) {
        App.app().bpService.pushPostComment(data).compose(RxUtil.io2main())
            .subscribe(object:BaseObserver<RowsWrapper<String>>(mCompositeDisposable){
                override fun onNext(t: RowsWrapper<String>) {
                    if (t.code == 200) {
                        mView.success()
                    }else{
                        ToastUtil.showMessage(t.msg)
                    }
                }

                override fun onError(e: Throwable) {
                    ToastUtil.showMessage(e.message)
                    Log.e(TAG,e.message.toString())
                }
                override fun onComplete() {
                    Log.v(TAG, "onComplete()")
                }
            })
    }

    /**
     * Praises a single comment, identified by postCommentId, on behalf of userId.
     */
    override fun praiseComment(postCommentId:Long,userId: Long) {
        App.app().bpService.praiseComment(postCommentId,userId).compose(RxUtil.io2main())
            .subscribe(object:BaseObserver<RowsWrapper<String>>(mCompositeDisposable){
                override fun onNext(t: RowsWrapper<String>) {
                    if (t.code == 200) {
                        mView.success()
                    }else{
                        ToastUtil.showMessage(t.msg)
                    }
                }

                override fun onError(e: Throwable) {
                    ToastUtil.showMessage(e.message)
                    Log.e(TAG,e.message.toString())
                }
                override fun onComplete() {
                    Log.v(TAG, "onComplete()")
                }
            })
    }

    /**
     * Sends the given UserFriend record; cancelUserFriend below sends the same type to a separate
     * service method with identical reply handling.
     */
    override fun addUserFriend(data: UserFriendListBean.UserFriend) {
        App.app().bpService.addUserFriend(data).compose(RxUtil.io2main())
            .subscribe(object:BaseObserver<RowsWrapper<String>>(mCompositeDisposable){
                override fun onNext(t: RowsWrapper<String>) {
                    if (t.code == 200) {
                        mView.success()
                    }else{
                        ToastUtil.showMessage(t.msg)
                    }
                }

                override fun onError(e: Throwable) {
                    ToastUtil.showMessage(e.message)
                    Log.e(TAG,e.message.toString())
                }
                override fun onComplete() {
                    Log.v(TAG, "onComplete()")
                }
            })
    }

    override fun cancelUserFriend(data:UserFriendListBean.UserFriend) {
        App.app().bpService.cancelUserFriend(data).compose(RxUtil.io2main())
            .subscribe(object:BaseObserver<RowsWrapper<String>>(mCompositeDisposable){
                override fun onNext(t: RowsWrapper<String>) {
                    if (t.code == 200) {
                        mView.success()
                    }else{
                        ToastUtil.showMessage(t.msg)
                    }
                }

                override fun onError(e: Throwable) {
                    ToastUtil.showMessage(e.message)
                    Log.e(TAG,e.message.toString())
                }
                override fun onComplete() {
                    Log.v(TAG, "onComplete()")
                }
            })
    }

    /**
     * Collected posts come in the same RowsWrapper<PostBean> shape as the feed and fill the same
     * setPostList view slot.
     */
    override fun getMyCollectionPost(userId:Long) {
        App.app().bpService.getMyCollectionPost(userId).compose(RxUtil.io2main())
            .subscribe(object:BaseObserver<RowsWrapper<PostBean>>(mCompositeDisposable){
                override fun onNext(t: RowsWrapper<PostBean>) {
                    if(check(t)){
                        mView.setPostList(t.data.postBeanList)
                    }
                }

                // Errors here are only logged at verbose level; no toast appears and the view is
                // not notified.
                override fun onError(e: Throwable) {
                    Log.v(TAG,"error====${e.message}")
                }

                override fun onComplete() {
                    Log.v(TAG, "onComplete()")
                }
            })
    }

    /**
     * Praised posts arrive as RowsWrapperList, whose data is already the list of DataBean, so it
     * goes to setPostList without unwrapping.
     */
    override fun getMyPraise(userId: Long) {
        App.app().bpService.getMyPraise(userId).compose(RxUtil.io2main())
            .subscribe(object:BaseObserver<RowsWrapperList<PostBean.DataBean>>(mCompositeDisposable){
                override fun onNext(t: RowsWrapperList<PostBean.DataBean>) {
                    if(check(t)){
                        mView.setPostList(t.data)
                    }
                }

                // As in getMyCollectionPost, failures are only logged.
                override fun onError(e: Throwable) {
                    Log.v(TAG,"error====${e.message}")
                }

                override fun onComplete() {
                    Log.v(TAG, "onComplete()")
                }
            })
    }


}
