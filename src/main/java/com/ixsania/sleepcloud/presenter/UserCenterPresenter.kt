/*
 * Sends the user-centre requests through App.app().bpService and passes the results to the
 * attached view. Each method builds one request, applies an RxUtil transformer and subscribes a
 * BaseObserver. Every observer shares mCompositeDisposable, so all subscriptions sit in the one
 * container owned by the base presenter. Successful replies go to mView setters, while failures
 * are toasted or only logged depending on the method. The view must be set before a reply arrives,
 * and updateHeadImg also needs that view to be an Activity.
 */
package com.ixsania.sleepcloud.presenter

import android.app.Activity
import android.util.Log

import com.ixsania.sleepcloud.contract.UserCenterContract
import com.ixsania.sleepcloud.utils.BaseObserver

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import zzw.library.App
import zzw.library.bean.PostBean
import zzw.library.bean.UserFriendListBean
import zzw.library.http.api.RowsWrapper
import zzw.library.http.api.RowsWrapperList
import zzw.library.util.PreferenceUtils
import zzw.library.util.RxUtil
import zzw.library.util.ToastUtil

class UserCenterPresenter : UserCenterContract.UserCenterPresenter() {
    /**
     * Renames the user; the view hears of success only for a reply code of 200, and any other code
     * or a thrown error shows the server or exception message as a toast.
     */
    override fun updateUser(userId: Long, nickName: String) {
        App.app().bpService.updateUser(userId, nickName)
            .compose(RxUtil.io2main())
            .subscribe(object : BaseObserver<RowsWrapper<String>>(mCompositeDisposable) {
                override fun onComplete() {
                    Log.v(tag,"onComplete")
                }

                override fun onNext(t: RowsWrapper<String>) {
                    if (t.code == 200){
                        // mView!! throws if the view is null when the reply arrives, so the view
                        // must still be attached at that point.
                        mView!!.success()
                    }else{
                        ToastUtil.showMessage(t.msg)
                    }
                }

                override fun onError(e: Throwable) {
                    ToastUtil.showMessage(e.message)
                }

            })
    }

    /**
     * Shared log tag; as a property it is set during construction, so declaring it after
     * updateUser does not matter.
     */
    private val tag = "userCenter"
    override fun updateHeadImg(file: String) {
        val fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), File(file))
        // The form part is named avatarfile and carries only the file's name, so for the path
        // /sdcard/a/me.jpg the part's file name is me.jpg.
        val avatarPart =
            MultipartBody.Part
                .createFormData("avatarfile",
                    File(file).name,
                    fileBody)
        // The cast needs mView to be an Activity, otherwise it throws ClassCastException before
        // any request is made; that Activity is handed to io2mainLoad.
        App.app().bpService.avatar(avatarPart)
            .compose(RxUtil.io2mainLoad(mView as Activity))
            .subscribe(object : BaseObserver<RowsWrapper<String>>(mCompositeDisposable) {
                override fun onComplete() {
                    Log.v(tag,"onComplete()")
                }

                override fun onNext(t: RowsWrapper<String>) {
                    if (t.code == 200){
                        // On code 200 the returned image URL is saved under the headImg
                        // preference; the message is toasted whatever the code.
                        PreferenceUtils.putString("headImg",t.imgUrl)
                    }
                    ToastUtil.showMessage(t.msg)
                }

                override fun onError(e: Throwable) {
                    // Upload errors are only logged, unlike in updateUser, so the user sees no
                    // toast.
                    Log.v(tag,"error====${e.message}")
                }
            })
    }



    override fun getMyFriends(userId: Long) {
        App.app().bpService.getMyFriends(userId)
            .compose(RxUtil.io2main())
            .subscribe(object :
                BaseObserver<RowsWrapperList<UserFriendListBean.UserFriend>>(mCompositeDisposable) {
                override fun onComplete() {
                    Log.v(tag,"onComplete()")
                }
                override fun onNext(t: RowsWrapperList<UserFriendListBean.UserFriend>) {
                    // Replies that check rejects are dropped without telling the view.
                    if (!check(t)) return
                    mView.setFriends(t.data)
                }
                override fun onError(e: Throwable) {
                    Log.v(tag,"error====${e.message}")
                }
            })
    }

    /**
     * Same flow as getMyFriends, but the list goes to setFans.
     */
    override fun getMyFans(userId: Long) {
        App.app().bpService.getMyFans(userId)
            .compose(RxUtil.io2main())
            .subscribe(object :
                BaseObserver<RowsWrapperList<UserFriendListBean.UserFriend>>(mCompositeDisposable) {
                override fun onComplete() {
                    Log.v(tag,"onComplete()")
                }
                override fun onNext(t: RowsWrapperList<UserFriendListBean.UserFriend>) {
                    if (!check(t)) return
                    mView.setFans(t.data)
                }
                override fun onError(e: Throwable) {
                    Log.v(tag,"error====${e.message}")
                }
            })
    }

    override fun getMyPraiseCount(userId: Long) {
        App.app().bpService.getMyPraiseCount(userId)
            .compose(RxUtil.io2main())
            .subscribe(object : BaseObserver<RowsWrapper<Int>>(mCompositeDisposable) {
                override fun onComplete() {
                    Log.v(tag,"onComplete()")
                }
                override fun onNext(t: RowsWrapper<Int>) {
                    if (!check(t)) return
                    mView.setMyPraiseCount(t.data)
                }
                override fun onError(e: Throwable) {
                    Log.v(tag,"error====${e.message}")
                }
            })
    }

    override fun getMyCollectionPost(userId: Long) {
        App.app().bpService.getMyCollectionPost(userId)
            .compose(RxUtil.io2main())
            .subscribe(object : BaseObserver<RowsWrapper<PostBean>>(mCompositeDisposable) {
                override fun onComplete() {
                    Log.v(tag,"onComplete()")
                }
                override fun onNext(t: RowsWrapper<PostBean>) {
                    if (!check(t)) return
                    // Only the total from the PostBean reaches the view; the posts themselves are
                    // not passed on.
                    mView.setMyCollectionCount(t.data.total)

                }
                override fun onError(e: Throwable) {
                    Log.v(tag,"error====${e.message}")
                }
            })

    }
}
