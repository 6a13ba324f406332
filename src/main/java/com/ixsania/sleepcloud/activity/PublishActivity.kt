/*
 * Builds a post from up to 200 characters of text and up to four gallery images, which are
 * uploaded before the post is sent. A gallery pick in onActivityResult resets the local paths and
 * the uploaded names, then upLoadImage sets the pending counter and calls uploadFile for each path
 * on a new thread. Each upload callback appends the returned file name and a comma to imgs, or
 * only counts down on failure. The publish button refuses to send while the counter is above zero,
 * and after pushPost succeeds, success closes the screen.
 */
package com.ixsania.sleepcloud.activity

import android.content.Intent
import android.text.Editable
import android.text.Selection
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import androidx.recyclerview.widget.GridLayoutManager
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.ixsania.sleepcloud.R
import com.ixsania.sleepcloud.adapter.ImageViewAdapter
import com.ixsania.sleepcloud.contract.CommunityContract
import com.ixsania.sleepcloud.presenter.CommunityPresenter
import kotlinx.android.synthetic.main.activity_publish.*
import zzw.library.base.BaseMvpActivity
import zzw.library.bean.FileUploadBean
import zzw.library.bean.PostBean
import zzw.library.bean.PostCommentList
import zzw.library.util.GlideEngine
import zzw.library.util.PreferenceUtils
import zzw.library.util.StatusBarUtil
import zzw.library.util.ToastUtil

class PublishActivity : BaseMvpActivity<CommunityPresenter>(), CommunityContract.CommunityView {

    private val tag = "发布帖子"

    /**
     * Enforced by the text watcher, which also shows it in the counter.
     */
    private val maxLength: Int = 200

    /**
     * Passed to the picker as its maximum and checked again when the result comes back.
     */
    private val maxImageCount: Int = 4

    private var imgList: ArrayList<String> = ArrayList()

    private val mAdapter: ImageViewAdapter = ImageViewAdapter(imgList)

    /**
     * Uploaded file names joined with commas, each followed by a comma, for example
     * "a.jpg,b.jpg,".
     */
    private var imgs: String = ""

    /**
     * Uploads started and not yet answered. Publishing waits until they are all done.
     */
    private var uploading = 0

    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        //设置状态栏暗黑色
        StatusBarUtil.setStatusBarDarkTheme(this, false)
        iv_back.setOnClickListener {
            finish()
        }
    }

    override fun initData() {
        rv_img_list.layoutManager = GridLayoutManager(this, 3)
        rv_img_list.adapter = mAdapter
        btn_publish.setOnClickListener {
            //发布
            if (TextUtils.isEmpty(et_content.text.toString())){
                ToastUtil.showMessage("请填写要发布内容")
                return@setOnClickListener
            }
            // Failed uploads also count down, so a failure does not block publishing; that image
            // is just absent from imgs.
            if (uploading > 0){
                ToastUtil.showMessage("图片上传中，请稍候")
                return@setOnClickListener
            }
            Log.v(tag, imgs)
            val dataBean = PostBean.DataBean()
            // Example: "a.jpg,b.jpg," is sent as "a.jpg,b.jpg"; if no upload succeeded, imgs is
            // empty and postImgs is left unset.
            if (!TextUtils.isEmpty(imgs)){
                //去除最后一个，
                dataBean.postImgs = imgs.substring(0,imgs.length-1)
            }
            dataBean.postContent = et_content.text.toString()
            dataBean.userId = PreferenceUtils.getLong("userId")
            presenter.pushPost(dataBean)
        }
        et_content.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
                //监听前的文本
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                /*用户输入字符时激发该方法*/
                var editable = et_content.getText()
                var len = editable.length
                // Trace: pasting so the text reaches 205 characters keeps the first 200. The
                // setText call fires this watcher again, but the length is then 200, so the cut
                // does not repeat. The old cursor is clamped to the new end.
                if (len > maxLength) {
                    var selEndIndex = Selection.getSelectionEnd(editable)
                    var str = editable.toString()
                    //截取新字符串
                    var newStr = str.substring(0, maxLength)
                    et_content.setText(newStr)
                    editable = et_content.text
                    //新字符串的长度
                    var newLen = editable.length
                    //旧光标位置超过字符串长度
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length
                    }
                    //设置新光标所在的位置
                    Selection.setSelection(editable, selEndIndex)
                }
                // Shows the current length against the limit, for example "37/200".
                tv_count.text = "${editable.length}/$maxLength"
            }

            override fun afterTextChanged(s: Editable?) {
                //监听后的文本
            }
        })

        iv_checkImg.setOnClickListener {
            PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .loadImageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(maxImageCount)// 最大照片选择数量
                .minSelectNum(1)// 最小选择数量
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                .previewImage(true)// 是否可预览图片
                .compress(true)// 是否压缩
                .forResult(10086)
        }
    }
    override fun getLayoutId(): Int = R.layout.activity_publish


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Must match the request code given to forResult in the image button's handler.
        if (requestCode == 10086) {
            val result = PictureSelector.obtainMultipleResult(data)
            Log.v(tag,result.size.toString())
            // A new pick replaces the earlier images and their uploaded names only when it has
            // between 1 and maxImageCount items.
            if (result != null && result.isNotEmpty() && result.size <= maxImageCount && result[0] != null){
                imgList.clear()
                imgs = ""
                for (localMedia in result) {
                    imgList.add(localMedia.compressPath)
                }
                mAdapter.notifyDataSetChanged()
                // Uploading starts as soon as the pick is accepted, not when the user publishes.
                upLoadImage()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun upLoadImage(){
        if (imgList.isNullOrEmpty())
            return
        // Set before the thread starts, so a publish tap made right after the pick is already
        // blocked.
        uploading = imgList.size
        Thread(Runnable {
            // Makes one uploadFile call per picked path, in pick order, each answered by
            // upLoadSuccess or upLoadFailed.
            for (value in imgList){
                presenter.uploadFile(value)
            }
        }).start()
    }

    override fun setPostList(data: List<PostBean.DataBean>) {
        TODO("Not yet implemented")
    }

    override fun setPostDetail(data: PostBean.DataBean) {
        TODO("Not yet implemented")
    }
    override fun upLoadSuccess(data: FileUploadBean) {
        // Each success adds one name and one comma; after two successes imgs reads like
        // "a.jpg,b.jpg,".
        imgs += "${data.data.fileName},"
        uploading--
    }

    /**
     * A failure only lowers the counter, so that image is left out of the post.
     */
    override fun upLoadFailed() {
        uploading--
    }

    override fun setPostCommentList(data: List<PostCommentList.PostComment>) {
        TODO("Not yet implemented")
    }

    /**
     * Reached after pushPost completes, which is the only presenter call here that ends in
     * success.
     */
    override fun success() {
        ToastUtil.showMessage("发布成功")
        finish()
    }


}
