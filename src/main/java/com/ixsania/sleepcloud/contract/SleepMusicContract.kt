/*
 * Fetches a music list by a type string and hands the whole MusicBean to the view in one call.
 */
package com.ixsania.sleepcloud.contract

import zzw.library.base.BaseMvpPresenter
import zzw.library.base.BaseMvpView
import zzw.library.bean.MusicBean

interface SleepMusicContract {

    interface SleepMusicView : BaseMvpView {

        fun setMusicList(data: MusicBean)
    }

    abstract class SleepMusicPresenter : BaseMvpPresenter<SleepMusicView>() {

        abstract fun getMusicList(type: String)

    }
}
