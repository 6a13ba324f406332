/*
 * Fetches the music list for one category and hands the accepted result to the view. Each new
 * request first clears mCompositeDisposable, so only the latest category's reply is delivered.
 * Errors are only logged.
 */
package com.ixsania.sleepcloud.presenter

import android.util.Log
import com.ixsania.sleepcloud.contract.SleepMusicContract
import com.ixsania.sleepcloud.utils.BaseObserver
import zzw.library.App
import zzw.library.bean.MusicBean
import zzw.library.http.api.RowsWrapper
import zzw.library.util.RxUtil

class SleepMusicPresenter : SleepMusicContract.SleepMusicPresenter() {

    private val tag = "音乐"

    override fun getMusicList(type: String) {
        val mService = App.app().bpService
        // Drops the reply still pending for an earlier category.
        mCompositeDisposable.clear()

        // clear, unlike dispose, leaves the composite usable, so this new subscription's observer
        // can still be tracked by it.
        mService.getMusicList(type)
            .compose(RxUtil.io2main())
            .subscribe(object : BaseObserver<RowsWrapper<MusicBean>>(mCompositeDisposable) {
                override fun onComplete() {
                    Log.d(tag, "onComplete")
                }

                override fun onNext(t: RowsWrapper<MusicBean>) {
                    if (!check(t)) return

                    mView.setMusicList(t.data)
                }

                override fun onError(e: Throwable) {
                    Log.e(tag, e.message.toString())
                }
            })
    }
}
