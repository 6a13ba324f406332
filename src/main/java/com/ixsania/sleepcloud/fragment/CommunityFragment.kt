/*
 * Builds the community tab: a TabLayout bound to a ViewPager with a recommendation page and a
 * follow page, plus icons that open the user center and the publish screen. All setup happens in
 * initView, and initData is empty. A tab listener switches each tab's label between a selected and
 * an unselected text style. It does this by reaching into the TabLayout's own child views instead
 * of using a custom tab view.
 */
package com.ixsania.sleepcloud.fragment

import android.content.Intent
import android.os.Build
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ixsania.sleepcloud.R
import com.ixsania.sleepcloud.activity.PublishActivity
import com.ixsania.sleepcloud.activity.UserCenterActivity
import com.ixsania.sleepcloud.presenter.CommunityPresenter
import zzw.library.base.BaseMvpFragment
import zzw.library.util.StatusBarUtil

class CommunityFragment : BaseMvpFragment<CommunityPresenter>() {

    override fun getLayoutId() = R.layout.fragment_community
    /**
     * These labels are read by both setItem and getPageTitle, and their index order must match the
     * fragments list in setTab.
     */
    private val tabs = listOf("推荐", "关注")
    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(activity, false)
        StatusBarUtil.setTranslucentStatus(activity)
        StatusBarUtil.setStatusBarDarkTheme(activity, false)

        requireView().findViewById<ImageView>(R.id.iv_user).setOnClickListener {
            val intent = Intent(activity, UserCenterActivity::class.java)
            startActivity(intent)
        }
        // setItem runs before any adapter is set, so getTabAt returns null unless the layout
        // itself declares tabs, and the safe calls then skip it. setupWithViewPager later rebuilds
        // the tabs from getPageTitle, which reads the same labels.
        setItem()
        setTab()
        requireView().findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // This relies on the tab strip being the TabLayout's first child and on each tab
                // view holding its label as its second child. If that structure differs, the casts
                // throw ClassCastException.
                val tabStrip = (requireView().findViewById<TabLayout>(R.id.tabLayout).getChildAt(0) as LinearLayout)
                val linearLayout = (tabStrip.getChildAt(tab!!.position) as LinearLayout)
                when {
                    // The single-argument setTextAppearance exists only from API 23, so older
                    // devices use the overload that takes a Context.
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
                        (linearLayout.getChildAt(1) as TextView).setTextAppearance(R.style.TabLayoutUnSelected)
                    }
                    else -> {
                        (linearLayout.getChildAt(1) as TextView).setTextAppearance(activity, R.style.TabLayoutUnSelected)
                    }
                }
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                val tabStrip = (requireView().findViewById<TabLayout>(R.id.tabLayout).getChildAt(0) as LinearLayout)
                val linearLayout = (tabStrip.getChildAt(tab!!.position) as LinearLayout)
                when {
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
                        (linearLayout.getChildAt(1) as TextView).setTextAppearance(R.style.TabLayoutSelected)
                    }
                    else -> {
                        (linearLayout.getChildAt(1) as TextView).setTextAppearance(activity, R.style.TabLayoutSelected)
                    }
                }
            }
        })

        requireView().findViewById<ImageView>(R.id.iv_add).setOnClickListener {
            val intent = Intent(context, PublishActivity::class.java)
            startActivity(intent)
        }
    }

    private fun setTab() {
        val recommendFragment = RecommendFragment()
        val followFragment = FollowFragment()
        val fragments = listOf(recommendFragment, followFragment)
        // Only the visible page is resumed, and the other page stays at most STARTED. The pages
        // belong to this fragment's child manager, so they follow its view and go with it.
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = object : FragmentPagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            // The same two instances are handed out every time. FragmentPagerAdapter only calls
            // getItem when the page is not already in the child manager, and otherwise it
            // reattaches the existing fragment.
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }

            override fun getPageTitle(position: Int): CharSequence {
                return tabs[position]
            }
        }
        // setupWithViewPager removes any existing tabs and creates one per page, titled by
        // getPageTitle. Passing false means the tabs are not rebuilt when the adapter changes,
        // which is enough here because the page list is fixed.
        requireView().findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.viewPager), false)
    }

    private fun setItem() {
        requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)?.text = tabs[0]
        requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)?.text = tabs[1]
    }

    override fun initData() {

    }
}
