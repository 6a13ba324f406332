/*
 * Shows a skin report for a captured photo. initData loads the image whose path arrives in the
 * "imgPath" extra into circleImg, and initView styles the status bar and title before filling the
 * report. Each report item is picked at random from fixed option lists with ThreadLocalRandom.
 * Every graded item subtracts a fixed penalty from a score that starts at 100. The score, a tip
 * chosen by comparing it with 80, and the randomly picked skin type, sensitivity, colour and age
 * are then written into the text views.
 */
package com.ixsania.sleepcloud.activity

import android.net.Uri
import android.util.Log
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.ixsania.sleepcloud.R
import com.ixsania.sleepcloud.presenter.SleepDataPresenter
import java.io.File
import java.io.IOException
import java.util.concurrent.ThreadLocalRandom
import kotlinx.android.synthetic.main.activity_face_check_result.*
import zzw.library.base.BaseMvpActivity
import zzw.library.util.StatusBarUtil

class FaceCheckResultActivity : BaseMvpActivity<SleepDataPresenter>() {
    /**
     * This is the three-level option list, and only the pore item draws from it; the other graded
     * items and sensitivity use the two-level strList2.
     */
    private var strList = arrayListOf("轻度", "中度", "重度")
    private var strList2 = arrayListOf("轻度", "中度")
    private var skinColor = arrayListOf("红润", "自然")
    private var skinType = arrayListOf("油性", "干燥")

    /**
     * The ages are shown exactly as listed, and one entry is picked with each index equally
     * likely.
     */
    private var skinAge = arrayListOf(
        "23岁",
        "24岁",
        "25岁",
        "26岁",
        "27岁",
        "28岁",
        "30岁",
        "32岁",
        "34岁",
        "36岁",
    )

    override fun getLayoutId(): Int {
        return R.layout.activity_face_check_result
    }

    override fun initView() {
        //设置状态栏透明 和 字体颜色
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)

        // Only the score view gets the bundled din_medium font.
        val font = ResourcesCompat.getFont(this, R.font.din_medium)
        tvGrand.typeface = font

        iv_back.setOnClickListener {
            finish()
        }
        tv_title.setText("肌肤分析报告")
        iv_menu.visibility=View.GONE
        analysisReport()
    }

    private var imgPath: String? = null
    override fun initData() {
        // getStringExtra returns null when the extra is absent; FaceCheckActivity supplies the
        // path of the saved picture.
        imgPath = intent.getStringExtra("imgPath")
        try {
            circleImg.setImageURI(Uri.fromFile(File(imgPath)))
            Log.v("人脸图片", imgPath)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * 分析皮肤报告
     */
    private fun analysisReport() {
        // nextInt(0, size) returns an index from 0 to size - 1. The penalties are stain 9 or 10,
        // blackheads 2 or 3, acne 3 or 4, pores 2, 3 or 4, dark circles 1 or 2, and water 2 or 3.
        // The score therefore always lands between 100 - 26 = 74 and 100 - 19 = 81.
        var grade = 100
        var sStain = strList2.get(ThreadLocalRandom.current().nextInt(0, strList2.size))
        if (sStain == "轻度") {
            tvStain.text = "轻度色斑" + "-" + "9分"
            grade -= 9
        } else {
            tvStain.text = "中度色斑" + "-" + "10分"
            grade -= 10
        }

        var sBlackHead = strList2.get(ThreadLocalRandom.current().nextInt(0, strList2.size))
        if (sBlackHead == "轻度") {
            tvBlackHead.text = "轻度黑头" + "-" + "2分"
            grade -= 2
        } else {
            tvBlackHead.text = "中度黑头" + "-" + "3分"
            grade -= 3
        }

        var sAcne = strList2.get(ThreadLocalRandom.current().nextInt(0, strList2.size))
        if (sAcne == "轻度") {
            tvAcne.text = "轻度痘痘" + "-" + "3分"
            grade -= 3
        } else {
            tvAcne.text = "中度痘痘" + "-" + "4分"
            grade -= 4
        }

        // Any value other than the first two levels falls through to the heaviest pore penalty of
        // 4.
        var sPore = strList.get(ThreadLocalRandom.current().nextInt(0, strList.size))
        if (sPore == "轻度") {
            tvPore.text = "轻度毛孔" + "-" + "2分"
            grade -= 2
        } else if (sPore == "中度") {
            tvPore.text = "中度毛孔" + "-" + "3分"
            grade -= 3
        } else {
            tvPore.text = "重度毛孔" + "-" + "4分"
            grade -= 4
        }

        var sBlack = strList2.get(ThreadLocalRandom.current().nextInt(0, strList2.size))
        if (sBlack == "轻度") {
            tvBlack.text = "轻度黑眼圈" + "-" + "1分"
            grade -= 1
        } else {
            tvBlack.text = "中度黑眼圈" + "-" + "2分"
            grade -= 2
        }

        var sWaterContent = strList2.get(ThreadLocalRandom.current().nextInt(0, strList2.size))
        if (sWaterContent == "轻度") {
            tvWaterContent.text = "轻度缺水" + "-" + "2分"
            grade -= 2
        } else {
            tvWaterContent.text = "中度缺水" + "-" + "3分"
            grade -= 3
        }

        // 总分
        tvGrand.text = grade.toString()

        // Each step up in any item costs exactly one more point. All-mild picks give 81 and one
        // step up gives 80, so the positive tip appears only when at most one step is taken across
        // all items.
        if (grade < 80) {
            tvTip.text = "皮肤状态欠佳哦~，充足的睡眠能保证良好的肌肤"
        } else {
            tvTip.text = "皮肤状态良好，要保持良好的肌肤，充足的睡眠必不可少"
        }

        // These four fields are drawn independently and have no effect on the score.
        tvSkinType.text = skinType.get(ThreadLocalRandom.current().nextInt(0, skinType.size))
        tvSensitive.text = strList2.get(ThreadLocalRandom.current().nextInt(0, strList2.size))
        tvSkinColor.text = skinColor.get(ThreadLocalRandom.current().nextInt(0, skinColor.size))
        tvSkinAge.text = skinAge.get(ThreadLocalRandom.current().nextInt(0, skinAge.size))
    }
}
