/*
 * Defines the family screen contract. The presenter searches users, sends family requests and
 * answers them, and loads the family and pending-request lists. Results come back through the
 * view's list setters or through success.
 */
package com.ixsania.sleepcloud.contract

import zzw.library.base.BaseMvpPresenter
import zzw.library.base.BaseMvpView
import zzw.library.bean.UseFamilyBean
import zzw.library.bean.UserInfoBean

interface FamilyCommunityContract {

    interface FamilyView : BaseMvpView {

        fun setUserInfo(data: List<UserInfoBean>)

        fun setMyFamily(data: List<UseFamilyBean>)

        fun setMyApplyFamily(data: List<UseFamilyBean>)

        fun success()

    }

    abstract class FamilyPresenter : BaseMvpPresenter<FamilyView>() {

        abstract fun searchUser(userId: Long?, param: String?)

        abstract fun addFamily(userId: Long, familyId: Long)

        abstract fun getFamilyList(userId: Long)

        abstract fun getApplyFamilyList(userId: Long)

        /**
         * isAgree is a String rather than a Boolean, so the implementation decides which values it
         * accepts.
         */
        abstract fun handleAddFamily(isAgree: String, userFamilyId: Long)

    }

}
