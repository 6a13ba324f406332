/*
 * Declares an empty view and its presenter, with no calls beyond the MVP base.
 */
package com.ixsania.sleepcloud.contract

import zzw.library.base.BaseMvpPresenter
import zzw.library.base.BaseMvpView

interface WifiCommandContract {

    interface WifiCMDView : BaseMvpView

    abstract class WifiCMDPresenter : BaseMvpPresenter<WifiCMDView>()

}
