/*
 * Shows the signed-in user's profile hub: the avatar, an editable nickname, and counts of followed
 * users, fans, praises and collected posts. Its rows open the related screens. The counts are
 * requested from UserCenterPresenter on every onResume unless App.instance.visitor is set, and
 * they come back through the UserCenterView callbacks at the end of the class. Nickname and avatar
 * edits also go through the presenter, and the cached "nickName" preference is rewritten only in
 * success(). PreferenceUtils supplies the user id, nickname, avatar path and token that this
 * screen reads or clears.
 */
package com.ixsania.sleepcloud.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.ixsania.sleepcloud.R
import com.ixsania.sleepcloud.contract.UserCenterContract
import com.ixsania.sleepcloud.presenter.UserCenterPresenter

import zzw.library.App
import zzw.library.base.BaseMvpActivity
import zzw.library.bean.UserFriendListBean
import zzw.library.http.api.Api
import zzw.library.util.ActivityManager
import zzw.library.util.GlideEngine
import zzw.library.util.PreferenceUtils
import zzw.library.util.StatusBarUtil
import zzw.library.util.ToastUtil
import zzw.library.view.CircleImageView

class UserCenterActivity : BaseMvpActivity<UserCenterPresenter>(), UserCenterContract.UserCenterView {
    /**
     * Number placed in the tel: URI for the dial row. ACTION_DIAL opens the dialer prefilled and
     * does not place the call itself.
     */
    private val phoneNum = "0123456789"
    /**
     * Read once when the activity object is constructed, then reused by every count request in
     * getData.
     */
    private val userId = PreferenceUtils.getLong("userId")
    override fun getLayoutId(): Int {
        // Set here so that the slide-in on entry pairs with the slide-out set in finish().
        overridePendingTransition(R.anim.slide_in_left, R.anim.no_slide)
        return R.layout.activity_user_center
    }

    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        initClick()
    }

    private fun initClick() {
        findViewById<LinearLayout>(R.id.ll_1).setOnClickListener {
            val intent = Intent(this, PraisedActivity::class.java)
            startActivity(intent)
        }
        findViewById<LinearLayout>(R.id.ll_2).setOnClickListener {
            val intent = Intent(this, CollectionActivity::class.java)
            startActivity(intent)
        }
        // Rows ll_3 and ll_4 open the same AttentionFansActivity. Only the "type" extra differs: 0
        // from this row, 1 from the next.
        findViewById<LinearLayout>(R.id.ll_3).setOnClickListener {
            val intent = Intent(this, AttentionFansActivity::class.java)
            intent.putExtra("type", 0)
            startActivity(intent)
        }
        findViewById<LinearLayout>(R.id.ll_4).setOnClickListener {
            val intent = Intent(this, AttentionFansActivity::class.java)
            intent.putExtra("type", 1)
            startActivity(intent)
        }
        findViewById<LinearLayout>(R.id.ll_5).setOnClickListener {
            val intent = Intent(this, ModeSettingActivity::class.java)
            startActivity(intent)
        }
        findViewById<LinearLayout>(R.id.ll_6).setOnClickListener {
            val intent = Intent(this, IntelligentDetectionActivity::class.java)
            startActivity(intent)
        }
        findViewById<LinearLayout>(R.id.ll_7).setOnClickListener {
            val intent = Intent(this, FamilyCommunityActivity::class.java)
            startActivity(intent)
        }
        findViewById<LinearLayout>(R.id.ll_8).setOnClickListener {
            val intent = Intent(this, MyClockActivity::class.java)
            startActivity(intent)
        }
        findViewById<LinearLayout>(R.id.ll_9).setOnClickListener {
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:$phoneNum")
            startActivity(intent)
        }
        findViewById<LinearLayout>(R.id.ll_10).setOnClickListener {
            val intent = Intent(this, AboutUsActivity::class.java)
            startActivity(intent)
        }
        findViewById<LinearLayout>(R.id.ll_11).setOnClickListener {
            val intent = Intent(this, FeedbackActivity::class.java)
            startActivity(intent)
        }
        findViewById<CircleImageView>(R.id.iv_head).setOnClickListener {
            // Opens a gallery picker limited to exactly one compressed image. The result returns
            // to onActivityResult under request code 10086.
            PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
                .loadImageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(1)
                .minSelectNum(1)
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)
                .compress(true)
                .forResult(10086)
        }
        // Enters edit mode. It enables the nickname field, focuses it, shows the soft keyboard and
        // swaps the edit icon for the confirm button.
        findViewById<ImageView>(R.id.iv_edit).setOnClickListener {
            findViewById<EditText>(R.id.tv_nikeName).isEnabled = true
            findViewById<EditText>(R.id.tv_nikeName).requestFocus()
            findViewById<ImageView>(R.id.iv_edit).visibility = View.GONE
            findViewById<TextView>(R.id.tv_success).visibility = View.VISIBLE
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(findViewById<EditText>(R.id.tv_nikeName), 0)
        }
        findViewById<TextView>(R.id.tv_success).setOnClickListener {
            // Empty input keeps edit mode open and sends nothing to the presenter.
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.tv_nikeName).text.toString())) {
                ToastUtil.showMessage("昵称不能为空")
                return@setOnClickListener
            }
            findViewById<EditText>(R.id.tv_nikeName).isEnabled = false
            findViewById<ImageView>(R.id.iv_edit).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_success).visibility = View.GONE
            // The preference is not written here. success() stores the field text once the
            // presenter reports back.
            presenter.updateUser(PreferenceUtils.getLong("userId"),findViewById<EditText>(R.id.tv_nikeName).text.toString())
        }
        // Logout removes the stored token and closes MainActivity through ActivityManager. It then
        // opens the login screen and finishes this one.
        findViewById<TextView>(R.id.tv_exit).setOnClickListener {
            PreferenceUtils.remove("TOKEN")
            ActivityManager.getInstance().finishActivity(MainActivity::class.java)
            startActivity(Intent(this, LoginActivity::class.java))
            this.finish()
        }
        findViewById<RelativeLayout>(R.id.ll_check).setOnClickListener {
            val intent = Intent(this, SleepEvaluateActivity::class.java)
            startActivity(intent)
        }
    }

    override fun initData() {
        // Loads the avatar from Api.IMGURL joined with the stored "headImg" path. If loading
        // fails, img_head_1 is shown instead.
        Glide.with(this)
            .load(Api.IMGURL + PreferenceUtils.getString("headImg"))
            .error(R.mipmap.img_head_1)
            .into(findViewById<CircleImageView>(R.id.iv_head))

    }

    /**
     * Runs each time the screen comes back to the front, so the nickname and counts reflect
     * changes made in the screens opened from here.
     */
    override fun onResume() {
        super.onResume()
        findViewById<EditText>(R.id.tv_nikeName).setText(PreferenceUtils.getString("nickName"))
        getData()
    }

    private fun getData() {
        // Visitors skip all four requests, so the count views keep whatever the layout shows.
        if (!App.instance.visitor){
            presenter.getMyFriends(userId)
            presenter.getMyFans(userId)
            presenter.getMyPraiseCount(userId)
            presenter.getMyCollectionPost(userId)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 10086) {
            // Only a result list holding exactly one non-null item is used. Its compressed file is
            // shown right away and uploaded through updateHeadImg.
            val selectList = PictureSelector.obtainMultipleResult(data)
            if (selectList != null && selectList.size == 1 && selectList[0] != null) {
                Glide.with(this).load(selectList[0].compressPath).into(findViewById<CircleImageView>(R.id.iv_head))
                presenter.updateHeadImg(selectList[0].compressPath)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Plays the slide-out animation whenever this screen closes, including back, the back icon and
     * logout.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.no_slide, R.anim.slide_out_left)
    }

    /**
     * Called after a nickname update. It caches the current field text, which onResume puts back
     * into the field next time.
     */
    override fun success() {
        PreferenceUtils.putString("nickName",findViewById<EditText>(R.id.tv_nikeName).text.toString())
    }

    /**
     * Friend and fan counts are list sizes; for example, three returned entries display as 3.
     */
    override fun setFriends(data: MutableList<UserFriendListBean.UserFriend>) {
        findViewById<TextView>(R.id.tv_attention).text=data.size.toString()
    }

    override fun setFans(data: MutableList<UserFriendListBean.UserFriend>) {
        findViewById<TextView>(R.id.tv_fans).text=data.size.toString()
    }

    /**
     * Praise and collection counts arrive as totals and are shown unchanged.
     */
    override fun setMyPraiseCount(total: Int) {
        findViewById<TextView>(R.id.tv_praiseCount).text=total.toString()
    }

    override fun setMyCollectionCount(total: Int) {
        findViewById<TextView>(R.id.tv_collectionCount).text=total.toString()
    }
}
