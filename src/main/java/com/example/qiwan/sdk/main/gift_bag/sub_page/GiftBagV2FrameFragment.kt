/*
 * Builds the bottom-tab frame of the gift bag screen. onInitView creates five candidate pages and
 * keeps those the game config menu lists as not hidden, in menu order. It adds one bottom-bar tab
 * per kept page with an unread mark from the menuRed config. It loads all kept pages with one
 * visible and then hands tab switching to onTabSelected, which swaps the visible page and tells
 * both pages. Every page is cast to AnimatedPage for its id, icon, title and open state, so each
 * one must implement it.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page

import android.os.Bundle
import android.view.View
import com.example.qi.wan.game.xy_365_base.GPlayBaseFragment
import com.example.qi.wan.game.xy_365_base.uitl.GameConfigBean
import com.example.qi.wan.game.xy_365_base.uitl.MenuRedBean
import com.example.qi.wan.game.xy_365_base.widgets.bottom_bar.BottomBar
import com.example.qi.wan.game.xy_365_base.widgets.bottom_bar.BottomBarTab
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.gift_bag.sub_page.bag.GiftBagV2Fragment
import com.example.qiwan.sdk.main.gift_bag.sub_page.charge.StoreExChangeV2Fragment
import com.example.qiwan.sdk.main.gift_bag.sub_page.profile.ProfileFragment
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.ServiceV2Fragment
import com.example.qiwan.sdk.main.gift_bag.sub_page.square.SquareFragment
import pelvolia.AnimatedPage

class GiftBagV2FrameFragment : GPlayBaseFragment(), BottomBar.OnTabSelectedListener {

    private var mBottomBar: BottomBar? = null

    private var mUserCenter: Boolean = false
    /**
     * Index into mFragments of the first page shown; it stays 0 unless opened from the user center
     * with a page of id 4 present.
     */
    private var mShowIndex: Int = 0

    private val mFragments: MutableList<GPlayBaseFragment> = mutableListOf();

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments the flag keeps its default of false.
        mUserCenter = (arguments?.getBoolean("mUserCenter")) ?: mUserCenter
    }

    private fun pageLs(): List<GPlayBaseFragment> {
        return arrayListOf<GPlayBaseFragment>().apply {
            add(GiftBagV2Fragment.create())
            add(ServiceV2Fragment.create())
            add(StoreExChangeV2Fragment.newInstance())
            add(SquareFragment.newInstance())
            add(ProfileFragment.create())
        };
    }


    override fun getLayoutId(): Int {
        return R.layout.main_gift_bag_v2_frame_fragment
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mBottomBar = view.findViewById(R.id.mBottomBar)
        val allPages = pageLs()
        val mGameConfig: GameConfigBean? = SevenPlaySDK.getConfigurator().gameConfig
        // The outer loop runs over the menu entries, so tab order follows the config: menu ids 5
        // then 1 give the pages with ids 5 and 1 in that order. With no config, no page is kept.
        mGameConfig?.getMenu()?.forEach { menu ->
            allPages.forEach { mPageFragment ->
                if ((mPageFragment as AnimatedPage).pageId() == menu.pageId && !menu.isHidden) {
                    mFragments.add(mPageFragment)
                }
            }
        }
        val menuRed: MenuRedBean? = SevenPlaySDK.getConfigurator().menuRed
        // Without config the map is empty. A page with no entry, like one marked "0", shows no
        // unread mark.
        val unreadMarks = menuRed?.values() ?: mutableMapOf()
        // Counts positions in mFragments while walking it; the first value is mShowIndex, which is
        // still 0 here.
        var fragmentIndex = mShowIndex
        mFragments.forEach { mFragment ->
            // opened from the user center: start on the page with id 4
            if (mUserCenter) {
                if ((mFragment as AnimatedPage).pageId() == 4) mShowIndex = fragmentIndex
            }
            // The count goes up before the early returns, so it stays in step with the page
            // position even when a tab is skipped; pages with ids 1 and 4 give mShowIndex 1.
            fragmentIndex++
            val activity = _mActivity ?: return@forEach
            val mBottomBar = mBottomBar ?: return@forEach
            val mPage = mFragment as AnimatedPage
            mBottomBar.addItem(
                BottomBarTab(activity)
                    .setIconResource(mPage.icon())
                    .setTitle(mPage.title())
                    .setUnreadVisible(unreadMarks[mPage.pageId().toString()].let { it != null && it != "0" }))
        }
        // All kept pages are added at once, and only the one at mShowIndex starts visible.
        loadMultipleRootFragment(R.id.mFragmentContent, mShowIndex, *mFragments.toTypedArray())
        mBottomBar?.setOnTabSelectedListener(this)
        mBottomBar?.setCurrentItem(mShowIndex)
    }

    /**
     * Shows the new page and hides the old one, then marks the new page opened and the old page
     * closed through onPageOpenedStatus.
     */
    override fun onTabSelected(position: Int, prePosition: Int) {
        showHideFragment(mFragments[position], mFragments[prePosition])
        val selected = mFragments[position]
        (selected as AnimatedPage).onPageOpenedStatus(true)
        val previous = mFragments[prePosition]
        (previous as AnimatedPage).onPageOpenedStatus(false)
    }

    override fun onTabUnselected(position: Int) {

    }

    override fun onTabReselected(position: Int) {

    }

    companion object {
        fun newInstance(mUserCenter: Boolean): GiftBagV2FrameFragment {
            val args = Bundle().apply {
                putBoolean("mUserCenter", mUserCenter)
            }
            val fragment = GiftBagV2FrameFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
