/*
 * Pairs the community view with an abstract presenter. The view receives post lists, one post's
 * detail, its comments, upload results and a bare success signal. The presenter's calls load or
 * change posts, comments, praise, followed users and collections. Every presenter call returns
 * Unit, so a screen calls one and then waits for the matching view callback instead of reading a
 * result. upLoadFailed has an empty default body, so views that never upload need not override it.
 */
package com.ixsania.sleepcloud.contract

import zzw.library.base.BaseMvpPresenter
import zzw.library.base.BaseMvpView
import zzw.library.bean.FileUploadBean
import zzw.library.bean.PostBean
import zzw.library.bean.PostCommentList
import zzw.library.bean.UserFriendListBean

interface CommunityContract {

    interface CommunityView : BaseMvpView {

        fun setPostList(data: List<PostBean.DataBean>)

        fun setPostDetail(data: PostBean.DataBean)

        fun setPostCommentList(data: List<PostCommentList.PostComment>)

        /**
         * Takes no arguments, so a view cannot tell from this call alone which write finished.
         */
        fun success()

        fun upLoadSuccess(data: FileUploadBean)

        /**
         * An upload that failed or was refused; only the publish screen waits on uploads.
         */
        fun upLoadFailed() {}
    }

    abstract class CommunityPresenter : BaseMvpPresenter<CommunityView>() {

        abstract fun getPostList(attentionUserId: Long?)

        abstract fun getPostDetail(postId: Long)

        abstract fun getPostComment(postId: Long)

        abstract fun pushPostComment(data: PostCommentList.PostComment)

        abstract fun pushPost(data: PostBean.DataBean)

        abstract fun addOrCancelPraise(postId: Long, userId: Long)

        abstract fun praiseComment(postCommentId: Long, userId: Long)

        abstract fun getMyPraise(userId: Long)

        abstract fun addUserFriend(data: UserFriendListBean.UserFriend)

        abstract fun cancelUserFriend(data: UserFriendListBean.UserFriend)

        abstract fun getMyCollectionPost(userId: Long)

        abstract fun uploadFile(file: String)

    }

}
