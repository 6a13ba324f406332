/*
 * Hosts two tabs, sleep data and face check, in the fl_content container of the child fragment
 * manager. initData builds the two fragments with tags "0" and "1". initView adds the first one
 * and wires the two tab labels. switch hides the current tab and shows the chosen one, adding it
 * on first use, and index holds the tab currently shown.
 */
package com.ixsania.sleepcloud.fragment

import android.graphics.Color
import android.view.View

import androidx.fragment.app.Fragment

import com.ixsania.sleepcloud.R
import com.ixsania.sleepcloud.presenter.SleepDataPresenter

import kotlinx.android.synthetic.main.fragment_homepage.*

import zzw.library.base.BaseMvpFragment
import zzw.library.util.StatusBarUtil

class HomepageFragment : BaseMvpFragment<SleepDataPresenter>() {

    private val mFragment: MutableList<Fragment> = ArrayList()
    private var fragmentTag: MutableList<String> = ArrayList()
    /**
     * Starts at 0, matching the tab initView adds, and is updated only after a switch commits.
     */
    private var index: Int = 0//当前的fragment下标
    override fun getLayoutId(): Int {
        return R.layout.fragment_homepage
    }

    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(activity,false)
        StatusBarUtil.setTranslucentStatus(activity)
        StatusBarUtil.setStatusBarDarkTheme(activity,false)


        // Index 0 of both lists must already exist here, so initData has to have run before
        // initView. The tabs live in the child manager, which keeps them when the view is
        // recreated, so the first one is added only once.
        val transaction = childFragmentManager.beginTransaction()
        if (childFragmentManager.findFragmentByTag(fragmentTag[0]) == null)
            transaction.add(R.id.fl_content, mFragment[0], fragmentTag[0])
        transaction.commit()

        tv_sleepData.setOnClickListener {
            // The tapped label gets the highlight colour and its underline view, while the other
            // label turns white and loses its underline.
            tv_sleepData.setTextColor(Color.parseColor("#FB5E65"))
            v2.visibility = View.VISIBLE
            tv_face.setTextColor(Color.parseColor("#FFFFFF"))
            v3.visibility = View.GONE
            switch(0)//记得也要设置数据的时候调用switch方法
        }

        tv_face.setOnClickListener {
            tv_face.setTextColor(Color.parseColor("#FB5E65"))
            v3.visibility = View.VISIBLE
            tv_sleepData.setTextColor(Color.parseColor("#FFFFFF"))
            v2.visibility = View.GONE
            switch(1)//记得也要设置数据的时候调用switch方法
        }
    }

    override fun initData() {

        mFragment.add(SleepDataFragment())
        mFragment.add(FaceFragment())

        fragmentTag.add("0")
        fragmentTag.add("1")
    }

    /**
     * 切换Fragment
     *
     * @param i
     */
    private fun switch(i: Int) {
        // Tapping the tab already shown does nothing, so no empty transaction is committed.
        if (index != i) {
            switchFragment(index, i)
        }
    }

    /**
     * 切换Fragment
     *
     * @param from
     * @param to
     */
    private fun switchFragment(from: Int, to: Int) {
        val fm = childFragmentManager
        val transaction = fm.beginTransaction()
        //获取Fragment
        val fragmentFrom = fm.findFragmentByTag(fragmentTag[from])
        //隐藏当前Fragment
        if(fragmentFrom!=null){
            transaction.hide(fragmentFrom)
        }
        val fragmentTo = fm.findFragmentByTag(fragmentTag[to])


        // Example: going from 0 to 1 the first time, tag "1" is not found, so FaceFragment is
        // added. Switching back finds tag "0" and only shows it, hiding FaceFragment without
        // removing it.
        if (fragmentTo != null) {
            transaction.show(fragmentTo)

        } else {
            transaction.add(R.id.fl_content, mFragment[to], fragmentTag[to])
        }
        transaction.commit()
        index = to
    }



}
