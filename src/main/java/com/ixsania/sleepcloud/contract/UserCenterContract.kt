/*
 * Serves the user center screen. The presenter renames the user, changes the head image from a
 * file path, and loads collection and praise counts plus friend and fan lists. The view receives
 * these as Int totals or mutable lists, with success as the completion signal.
 */
package com.ixsania.sleepcloud.contract

import zzw.library.base.BaseMvpPresenter
import zzw.library.base.BaseMvpView
import zzw.library.bean.UserFriendListBean

interface UserCenterContract {

    interface UserCenterView : BaseMvpView {

        fun setMyCollectionCount(total: Int)

        fun success()

        fun setFriends(data: MutableList<UserFriendListBean.UserFriend>)

        fun setFans(data: MutableList<UserFriendListBean.UserFriend>)

        fun setMyPraiseCount(total: Int)

    }

    abstract class UserCenterPresenter : BaseMvpPresenter<UserCenterView>() {

        abstract fun updateUser(userId: Long, nickName: String)

        abstract fun updateHeadImg(file: String)

        abstract fun getMyCollectionPost(userId: Long)

        abstract fun getMyFriends(userId: Long)

        abstract fun getMyFans(userId: Long)

        abstract fun getMyPraiseCount(userId: Long)

    }

}
