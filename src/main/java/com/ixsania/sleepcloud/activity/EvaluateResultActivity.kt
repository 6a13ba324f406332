/*
 * Shows a sleep test score from the "grade" intent extra, along with a rating, advice and a peer
 * comparison chosen by the score's band.
 */
package com.ixsania.sleepcloud.activity

import com.ixsania.sleepcloud.R
import com.ixsania.sleepcloud.presenter.UserCenterPresenter
import kotlinx.android.synthetic.main.activity_evaluate_result.*
import zzw.library.base.BaseMvpActivity
import zzw.library.util.StatusBarUtil

class EvaluateResultActivity : BaseMvpActivity<UserCenterPresenter>() {

    override fun getLayoutId() = R.layout.activity_evaluate_result

    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)
        iv_back.setOnClickListener { finish() }
    }

    override fun initData() {
        // A missing extra gives 0, which falls in the best band.
        val grade = intent.getIntExtra("grade", 0)
        tv_grade.text = grade.toString()
        // Only scores from 0 to 49 are handled; any other score shows its number but leaves the
        // other three text views unchanged.
        when (grade) {
            in 0..19 -> {
                tv_evaluate.text = "优秀"
                tv_content.text = "当前睡眠检测优秀，可在睡前泡脚,喝热牛奶提升自身的睡眠。"
                tv_evaluate_text.text = "您的睡眠检测超过90%同龄人"
            }
            in 20..39 -> {
                tv_evaluate.text = "良好"
                tv_content.text = "当前睡眠检测良好，可在睡前泡脚,喝热牛奶提升自身的睡眠。"
                tv_evaluate_text.text = "您的睡眠检测超过80%同龄人"
            }
            in 40..49 -> {
                // The 40–49 band sets the rating text to empty, so only the advice and comparison
                // text appear.
                tv_evaluate.text = ""
                tv_content.text = "当前睡眠检测问题较多，可在睡前泡脚,喝热牛奶提升自身的睡眠。"
                tv_evaluate_text.text = "您的睡眠检测超过60%同龄人"
            }
        }
    }
}
