/*
 * Reads and changes a user's family links on the server for the family-community screen. Each
 * method calls App.app().bpService, composes the call with RxUtil.io2main() and subscribes a
 * BaseObserver on the shared mCompositeDisposable. The list and search results go to mView
 * setters. The two write actions toast the server's msg and call mView.success() only when code is
 * 200. Errors are always logged, and for the write actions they are also shown as a toast.
 */
package com.ixsania.sleepcloud.presenter

import android.util.Log

import com.ixsania.sleepcloud.contract.FamilyCommunityContract
import com.ixsania.sleepcloud.utils.BaseObserver

import zzw.library.App
import zzw.library.bean.UseFamilyBean
import zzw.library.bean.UserInfoBean
import zzw.library.http.api.RowsWrapper
import zzw.library.http.api.RowsWrapperList
import zzw.library.util.RxUtil
import zzw.library.util.ToastUtil

class FamilyCommunityPresenter : FamilyCommunityContract.FamilyPresenter(){
    /**
     * Log tag used by every observer callback in this presenter.
     */
    private val tag="家人社区"

    /**
     * The user's own family list reaches setMyFamily only when check(t) passes. Otherwise the view
     * is left untouched.
     */
    override fun getFamilyList(userId: Long) {
        App.app()
                .bpService
                .getFamilyList(userId)
                .compose(RxUtil.io2main())
                .subscribe(object : BaseObserver<RowsWrapperList<UseFamilyBean>>(mCompositeDisposable){
                    override fun onComplete() {
                        Log.v(tag,"onComplete")
                    }

                    override fun onError(e: Throwable) {
                        Log.e(tag,"error===="+e.message)
                    }

                    override fun onNext(t: RowsWrapperList<UseFamilyBean>) {
                        if(!check(t)){
                            return
                        }
                        mView.setMyFamily(t.data)
                    }
                })
    }

    override fun getApplyFamilyList(userId: Long) {
        App.app()
                .bpService
                .getApplyFamilyList(userId)
                .compose(RxUtil.io2main())
                .subscribe(object : BaseObserver<RowsWrapperList<UseFamilyBean>>(mCompositeDisposable){
                    override fun onComplete() {
                        Log.v(tag,"onComplete")
                    }

                    override fun onError(e: Throwable) {
                        Log.e(tag,"error===="+e.message)
                    }

                    // The application list goes to setMyApplyFamily with no check(t) gate, so
                    // t.data is passed on whatever code the reply carries.
                    override fun onNext(t: RowsWrapperList<UseFamilyBean>) {
                        mView.setMyApplyFamily(t.data)
                    }
                })

    }

    /**
     * Both userId and param are nullable and go to searchUserByFilter as given. Matches reach
     * setUserInfo only after check(t) passes.
     */
    override fun searchUser(userId: Long?, param: String?) {
        App.app().bpService.searchUserByFilter(userId,param)
                .compose(RxUtil.io2main())
                .subscribe(object : BaseObserver<RowsWrapperList<UserInfoBean>>(mCompositeDisposable){
                    override fun onComplete() {
                        Log.v(tag,"onComplete")
                    }

                    override fun onError(e: Throwable) {
                        Log.e(tag,e.message.toString())
                    }

                    override fun onNext(t: RowsWrapperList<UserInfoBean>) {
                        if(!check(t)){
                            return
                        }

                        mView.setUserInfo(t.data)
                    }
                })

    }

    override fun addFamily(userId: Long, familyId: Long) {
        App.app().bpService
                .addFamily(userId,familyId)
                .compose(RxUtil.io2main())
                .subscribe(object : BaseObserver<RowsWrapper<String>>(mCompositeDisposable){
                    override fun onComplete() {
                        Log.v(tag,"onComplete")
                    }

                    // A failure is shown to the user as a toast of e.message and is also logged.
                    // The read methods above only log their failures.
                    override fun onError(e: Throwable) {
                        ToastUtil.showMessage(e.message)
                        Log.e(tag,e.message.toString())
                    }

                    override fun onNext(t: RowsWrapper<String>) {
                        ToastUtil.showMessage(t.msg)
                        if(t.code==200){
                            mView.success()
                        }
                    }
                })
    }

    /**
     * isAgree is passed to the service as an unchanged String. On code 200 the view gets
     * success(), the same callback addFamily uses, so the callback alone does not tell the two
     * actions apart.
     */
    override fun handleAddFamily(isAgree: String, userFamilyId: Long) {
        App.app().bpService.handleAddFamily(isAgree,userFamilyId)
                .compose(RxUtil.io2main())
                .subscribe(object : BaseObserver<RowsWrapper<String>>(mCompositeDisposable){
                    override fun onComplete() {
                        Log.v(tag,"onComplete")
                    }

                    override fun onError(e: Throwable) {
                        ToastUtil.showMessage(e.message)
                        Log.e(tag,e.message.toString())
                    }

                    override fun onNext(t: RowsWrapper<String>) {
                        ToastUtil.showMessage(t.msg)
                        if(t.code==200){
                            mView.success()
                        }
                    }
                })

    }

}
