/*
 * Shows the signed-in user's profile page: a header view above a list of menu rows, refilled from
 * the /userMainCenter request each time the page becomes visible. upData stores the response,
 * binds the header and rebuilds mLsMap, the list the adapter reads, putting each item's display
 * fields and the item itself into a row map. onItemClick maps the tapped position back to an item
 * and opens a sub-page by its id, or clears the cache and reloads. mProfileBean stays null until a
 * profile arrives, which decides whether loading and error states cover the list.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.profile

import android.os.Bundle
import android.text.format.Formatter
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.SimpleAdapter
import api.RetrofitRequest
import app.account.AccountUtils
import app.cache.CacheHelper
import app.network.ErrorListener
import app.network.FailureListener
import app.network.SuccessListener
import app.userprofile.UserProfileBean
import app.userprofile.UserProfileFun
import com.blankj.utilcode.util.DebouncingUtils
import com.example.qi.wan.game.xy_365_base.GPlayBaseFragment
import com.example.qi.wan.game.xy_365_base.widgets.statelayout.StateLayout
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.gift_bag.sub_page.profile.account_band.AccountBandSettingFragment
import com.example.qiwan.sdk.main.gift_bag.sub_page.profile.account_setting.AccountSettingFragment
import com.example.qiwan.sdk.main.gift_bag.sub_page.profile.password_setting.PasswordSettingFragment
import com.example.qiwan.sdk.main.gift_bag.sub_page.profile.sys_msg.SysMsgFragment
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.my_issue_history.MyHistoryFragment
import network.bean.RequestType
import pelvolia.AnimatedPage

/**
 * Serves as an AnimatedPage: title, icon and pageId describe it, onRootView hands over the
 * inflated view, and the two page-status overrides keep the opened flag.
 */
class ProfileFragment : GPlayBaseFragment(), AnimatedPage, AdapterView.OnItemClickListener {

    private var mLoading: StateLayout? = null
    private var mListView: ListView? = null
    private var mProfileHeaderView: ProfileHeaderView? = null

    private var mProfileBean: UserProfileBean? = null
    /**
     * The adapter is built on this very list, so it is cleared and refilled in place and never
     * reassigned; notifyDataSetChanged then redraws from it.
     */
    private val mLsMap = mutableListOf<Map<String, Any?>>()
    private var mAdapter: SimpleAdapter? = null

    override fun getLayoutId(): Int {
        return com.example.qiwan.sdk.R.layout.main_profile_fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
    }


    /**
     * Written only by onPageOpenedStatus and read back by isPageOpened.
     */
    private var onViewOpened: Boolean = false

    override fun isPageOpened(): Boolean {
        return onViewOpened
    }

    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        onViewOpened = mOpenedStatus
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mLoading = view.findViewById(R.id.mLoading)
        mListView = view.findViewById(R.id.mListView)
        mProfileHeaderView = ProfileHeaderView(_mActivity)

        //状态
        mLoading?.setNoBackground(true)

        //初始化列表视图
        val map = arrayOf(
            mAvatar, mTitle, mTitleEx
        )
        // Keys and view ids pair up by index, key i filling view i in each row, so both arrays
        // must keep the same order and length.
        val id = intArrayOf(
            R.id.mAvatar,
            R.id.mTitle,
            R.id.mTitleEx
        )
        mAdapter = ProfileAdapter(
            _mActivity,
            mLsMap,
            R.layout.main_profile_fragment_item_list,
            map,
            id
        )
        mListView?.adapter = mAdapter


        // The header takes list position 0, so each row sits one place after its mLsMap index;
        // onItemClick subtracts headerViewsCount to undo this.
        mListView?.addHeaderView(mProfileHeaderView)
        mProfileHeaderView?.mIntoSysMsg = {
            if (DebouncingUtils.isValid(requireView())) {
                start(SysMsgFragment.newInstance())
            }
        }
        mListView?.onItemClickListener = this
    }


    private fun getUserProfile() {
        // Loading shows only before the first profile arrives; later refreshes keep the old
        // content on screen.
        if (mProfileBean == null)
            mLoading?.showLoading()

        RetrofitRequest.newBuilder(RequestType(UserProfileBean::class.java))
            .setUrl("/userMainCenter")
            .addParam("uid", AccountUtils.getUid())
            .addParam("token", AccountUtils.getToken())
            .setSuccessListener(object : SuccessListener<UserProfileBean> {
                override fun onSuccess(response: UserProfileBean?) {
                    // A null body still reaches upData, which then empties the rows and resets
                    // mProfileBean to null.
                    mLoading?.showContent()
                    upData(response)
                }
            })
            .setErrorListener(object : ErrorListener {
                override fun onError(code: Int, msg: String) {
                    Log.d("onError", "onError: $msg")
                    // Errors replace the screen only while nothing has loaded; once a profile is
                    // held they are just logged, and failures change nothing.
                    if (mProfileBean == null) {
                        mLoading?.setErrorTextEx(msg)
                        mLoading?.showError()
                    }
                }
            })
            .setFailureListener(object : FailureListener {
                override fun onFailure() {
                    if (mProfileBean == null) {
                        mLoading?.setErrorTextEx(
                            SevenPlaySDK.getContext().getString(R.string.str_not_network)
                        )
                        mLoading?.showError()
                    }
                }

            }).build()
            .post()
    }

    private fun upData(response: UserProfileBean?) {

        mProfileBean = response
        mProfileHeaderView?.bind(mProfileBean)
        mLsMap.clear()

        // Row id "5" is the cache entry; its server description is overwritten on the item itself
        // with the local cache size, e.g. 1500000 bytes shows as 1.5 MB on Android 8 and later.
        response?.list?.forEach {
            if (it.id == "5") {
                it.description = Formatter.formatFileSize(
                    SevenPlaySDK.getContext(),
                    CacheHelper.getInstance().cacheSize
                )
            }
            // mData is not in the adapter's key array, so it is never drawn; it only carries the
            // item for onItemClick.
            mLsMap.add(
                mapOf(
                    mAvatar to it.images,
                    mTitle to it.name,
                    mTitleEx to it.description,
                    mData to it,
                )
            )
        }
        mAdapter?.notifyDataSetChanged()
    }


    override fun onSupportVisible() {
        super.onSupportVisible()
        onPageSupportVisible()
        // Refetches on every return to visibility, so coming back from a sub-page refreshes the
        // header and rows.
        getUserProfile()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        onPageSupportInvisible()
    }

    override fun onRootView(): View {
        return requireView()
    }

    override fun title(): Int {
        return R.string.gift_floating_profile
    }

    override fun icon(): Int {
        return R.drawable.main_gift_floating_profile
    }

    override fun pageId(): Int {
        return 4
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // With one header, a tap at list position 3 reads mLsMap index 2; a tap on the header
        // gives -1 and is ignored.
        val pos = position - (mListView?.headerViewsCount ?: 0)
        if (pos < 0)
            return
        // The cast holds because upData stores each UserProfileFun under mData.
        val item = mLsMap[pos][mData] as UserProfileFun
        Log.d(TAG, "onItemClick: mItem.id ${item.id}")
        Log.d(TAG, "onItemClick: mItem.name ${item.name}")

        when (item.id) {
            "1" -> {      //账号设置
                if (DebouncingUtils.isValid(view ?: requireView()))
                    start(AccountSettingFragment.newInstance(item.name))
            }
            "2" -> {    //修改密码
                if (DebouncingUtils.isValid(view ?: requireView()))
                    start(PasswordSettingFragment.newInstance())
            }
            "3" -> {    //账号绑定
                if (DebouncingUtils.isValid(view ?: requireView()))
                    start(AccountBandSettingFragment.newInstance())
            }
            "4" -> {
                if (DebouncingUtils.isValid(view ?: requireView()))
                    start(
                        MyHistoryFragment.newInstance(
                            SevenPlaySDK.getContext().getString(R.string.m_on_line_issue)
                        )
                    )
            }
            "5" -> {    //清理缓存
                // No debounce here; clearing and then refetching lets upData recompute the cache
                // row's size.
                CacheHelper.getInstance().clear()
                getUserProfile()
            }
        }
    }

    companion object {
        private const val mAvatar = "mAvatar"
        private const val mTitle = "mTitle"
        private const val mTitleEx = "mTitleEx"
        private const val mData = "mData"

        private const val TAG = "ProfileFragment"
        fun create(): ProfileFragment {
            val args = Bundle()
            val fragment = ProfileFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
