/*
 * Declares an empty view and a presenter typed on it; neither adds calls beyond the MVP base.
 */
package com.ixsania.sleepcloud.contract

import zzw.library.base.BaseMvpPresenter
import zzw.library.base.BaseMvpView

interface AlarmClockContract {

    interface AlarmClockView : BaseMvpView {

    }

    abstract class AlarmClockPresenter : BaseMvpPresenter<AlarmClockView>() {

    }

}
