/*
 * Runs a ten-question sleep questionnaire and turns the answers into one score. initData fills the
 * question list that the adapter was built with, and initView wires the rows and the submit
 * button. Each row's five radio buttons record a value from 1 to 5 for that row. Submitting adds
 * up the recorded values and passes the total as the "grade" extra to EvaluateResultActivity.
 */
package com.ixsania.sleepcloud.activity

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.ixsania.sleepcloud.R
import com.ixsania.sleepcloud.adapter.EvaluateDataAdapter
import com.ixsania.sleepcloud.bean.EvaluateDataBean
import com.ixsania.sleepcloud.presenter.UserCenterPresenter

import kotlinx.android.synthetic.main.activity_sleep_evaluate.*

import zzw.library.base.BaseMvpActivity
import zzw.library.util.StatusBarUtil

class SleepEvaluateActivity : BaseMvpActivity<UserCenterPresenter>() {

    private var grade = 0
    private val data = ArrayList<EvaluateDataBean>()
    /**
     * The adapter is built around data; initData appends the questions to it and then calls
     * notifyDataSetChanged on this adapter so the rows appear.
     */
    private var mAdapter = EvaluateDataAdapter(R.layout.item_evaluate, data)

    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)
        tv_title.text = "睡眠评测"
        iv_menu.visibility = View.GONE
        iv_back.setOnClickListener {
            finish()
        }

        rv_data_list.adapter = mAdapter
        rv_data_list.layoutManager = LinearLayoutManager(this)

        // Every slot starts at 0, so a question left unanswered adds nothing to the sum.
        val list = ArrayList<Int>()
        for (i in 0..data.size) {
            list.add(0)
        }
        // Maps the tapped radio button to a score, rb1 to 1 up to rb5 to 5, stored under the row's
        // position. A later tap in the same row overwrites the earlier value.
        mAdapter.setOnItemChildClickListener { _, view, position ->
            when(view.id) {
                R.id.rb1 -> list[position] = 1
                R.id.rb2 -> list[position] = 2
                R.id.rb3 -> list[position] = 3
                R.id.rb4 -> list[position] = 4
                R.id.rb5 -> list[position] = 5
            }
        }


        btn_sure.setOnClickListener {
            // The total is cleared before each sum. For example, answering all ten questions with
            // rb2 gives 10 × 2 = 20, and the full range with all answered is 10 to 50.
            grade = 0
            for (i in list) {
                grade += i
            }

            val intent = Intent(this, EvaluateResultActivity::class.java)
            intent.putExtra("grade", grade)
            startActivity(intent)
            // Finishing here means going back from the result screen skips the questionnaire.
            finish()
        }
    }

    override fun initData() {

        // Each entry is a question, its five choices in the order of rb1 to rb5, and false.
        data.add(EvaluateDataBean("您觉得平时睡眠足够吗? ", "睡眠过多了", "睡眠正好", "睡眠欠一些", "睡眠不够", "睡眠不够", false))
        data.add(EvaluateDataBean("您在睡眠后是否已觉得充分休息过了? ", "觉得充分休息过了", "觉得休息过了", "觉得休息了一点", "不觉得休息过了", "觉得一点儿也没休息", false))
        data.add(EvaluateDataBean("您晚上已睡过觉 ,白天是否打盹睡? ", "0～ 5天", "很少 ( 6～ 12天 ) ", "有时 ( 13～ 18天 )", "经常 ( 19～ 24天 )", "总是 ( 25～ 31天 )", false))
        data.add(EvaluateDataBean("您平均每个晚上大约能睡几小时? ", "≥ 9小时", "7～ 8小时", "5～ 6小时", "3～ 4小时", "1～ 2小时", false))
        data.add(EvaluateDataBean("您是否有入睡困难? ", "0～ 5天", "很少 ( 6～ 12天 )", "有时 ( 13～ 18天 )", "经常 ( 19～ 24天 )", "总是 ( 25～ 31天 )", false))
        data.add(EvaluateDataBean("您入睡后中间是否易醒? ", "0～ 5天", "很少 ( 6～ 12天 )", "有时 ( 13～ 18天 )", "经常 ( 19～ 24天 )", "总是 ( 25～ 31天 )", false))
        data.add(EvaluateDataBean("您在醒后是否难于再入睡? ", "0～ 5天", "很少 ( 6～ 12天 )", "有时 ( 13～ 18天 )", "经常 ( 19～ 24天 )", "总是 ( 25～ 31天 )", false))
        data.add(EvaluateDataBean("您是否多梦或常被恶梦惊醒? ", "0～ 5天", "很少 ( 6～ 12天 )", "有时 ( 13～ 18天 )", "经常 ( 19～ 24天 )", "总是 ( 25～ 31天 )", false))
        data.add(EvaluateDataBean("为了睡眠 ,您是否吃安眠药? ", "0～ 5天", "很少 ( 6～ 12天 )", "有时 ( 13～ 18天 )", "经常 ( 19～ 24天 )", "总是 ( 25～ 31天 )", false))
        data.add(EvaluateDataBean("您失眠后心情 (心境 )如何? ", "无不适", "无所谓", "有时心烦、急躁 ", "心慌、气短", "乏力、没精神、做事效率低", false))

        mAdapter.notifyDataSetChanged()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_sleep_evaluate
    }
}
