/*
 * Shows a list of gift packs with a banner header and a "get" button on each row. onNetRequest
 * posts to "/package", loads the returned gifts into the list, then requests "/packageGameBanner"
 * and passes the user's yzCode and vipLevel to FloatIconController. The header is created in
 * addHeaderAndFooterInList and kept in mHeader, which the banner callbacks later fill or hide.
 * Tapping a row's get button opens ReqGiftBagPop for that item's itemId and reports the id to
 * UploadManager. The banner request is sent only after the list request ends, whether it succeeds,
 * errors or fails.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.bag

import app.account.AccountUtils
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import api.RetrofitRequest
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.example.qi.wan.game.xy_365_base.SimpleListFragment
import com.example.qi.wan.game.xy_365_base.recycler.JssBaseViewHolder
import com.example.qi.wan.game.xy_365_base.uitl.hide
import com.example.qi.wan.game.xy_365_base.uitl.show
import com.example.qi.wan.game.xy_365_base.widgets.loading_layout.LoadingLayout
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.lxj.xpopup.XPopup
import app.floating.FloatIconController
import app.gift.GiftBannerList
import app.gift.GiftResponse
import app.network.ErrorListener
import app.network.FailureListener
import app.network.SuccessListener
import pelvolia.AnimatedPage
import network.bean.RequestType
import upload.UploadManager

class GiftBagV2Fragment : SimpleListFragment<GiftResponse.GiftItem>(), AnimatedPage,
    OnItemChildClickListener {

    companion object {
        private const val TAG = "GiftBagV2Fragment"
        /**
         * The Bundle is left empty, and nothing in this class reads arguments back.
         */
        fun create(): GiftBagV2Fragment {
            val args = Bundle()
            val fragment = GiftBagV2Fragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * A null id is passed on as an empty string. The popup itself posts the gift request when
     * XPopup creates it.
     */
    private fun getGift(id: String?) {
        XPopup.Builder(_mActivity)
            .hasStatusBar(false)
            .hasNavigationBar(false)
            .asCustom(ReqGiftBagPop(_mActivity).setGiftId(id?:""))
            .show()
    }

    private fun getGiftBanner() {
        Log.d("getGiftBanner", "onSuccess")

        RetrofitRequest.newBuilder(RequestType(GiftBannerList::class.java))
            .setUrl("/packageGameBanner")
            .addParam("uid", AccountUtils.getUid())
            .addParam("token", AccountUtils.getToken())
            .setSuccessListener(object : SuccessListener<GiftBannerList> {
                override fun onSuccess(res: GiftBannerList?) {
                    // noBanner is true when there is nothing to show. Both a null response and a null
                    // or empty list hide the banner.
                    val noBanner = res == null || res.list.isNullOrEmpty()
                    // The second null check lets Kotlin smart-cast res.list to non-null, although
                    // noBanner already excludes null. addAll appends to whatever the header
                    // adapter already holds.
                    if (noBanner.not() && res?.list != null) {
                        mHeader?.setBannerVisibility(View.VISIBLE)
                        mHeader?.adapter?.addAll(res.list)
                    } else {
                        mHeader?.setBannerVisibility(View.GONE)
                    }
                }
            })
            .setErrorListener(object : ErrorListener {
                // Any error from the banner request hides the banner, so no stale or empty banner
                // area stays on screen.
                override fun onError(code: Int, msg: String) {
                    Log.d("onError", "onError: $msg")
                    mHeader?.setBannerVisibility(View.GONE)
                }
            })
            .setFailureListener(object : FailureListener {
                override fun onFailure() {
                    mHeader?.setBannerVisibility(View.GONE)
                }
            }).build().post()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
        alwaysRefresh = false
        enableLoadMore = false
    }

    override fun getEmptyViewLayoutId() = R.layout.main_gift_bag_v2_seven_play_list_empty_view

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        addFixedHeader(R.layout.main_gift_bag_v2_fragment_fixed_header)

        view.findViewById<TextView>(R.id.mTitle)?.setText(title())

        (mRecyclerView?.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false

        val info = SevenPlaySDK.getConfigurator().gameConfig
        val mInfo = view.findViewById<TextView>(R.id.mGiftBagBroadHorn)
        val packageDes = info?.getGamePackageDes()
        // The broadcast text view is shown only when the game config exists and its package
        // description is non-empty; otherwise it is hidden.
        if (info != null && packageDes != null && packageDes.isNotEmpty()) {
            mInfo?.setText(packageDes)
            mInfo.show()
        } else {
            mInfo.hide()
        }

        // Only the get button is registered, so onItemChildClick receives clicks from that view id
        // alone.
        mAdapter?.addChildClickViewIds(R.id.seven_play_gb_item_get)
        mAdapter?.setOnItemChildClickListener(this)
        // With this flag set, the header, and so the banner, stays visible when the empty view is
        // shown.
        mAdapter?.headerWithEmptyEnable = true

        mAdapter?.animationEnable = false
    }

    private var mHeader: GiftBagFragmentHeader? = null

    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        // The local variable shadows the field. It is stored into the field only after it is added
        // and hidden, so the banner stays gone until a banner response brings items.
        val mHeader = GiftBagFragmentHeader(_mActivity)
        mAdapter?.addHeaderView(mHeader)
        mHeader.setBannerVisibility(View.GONE)
        this.mHeader = mHeader
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            R.id.seven_play_gb_item_get -> {
                // DebouncingUtils.isValid rejects repeated taps on the same view within its time
                // window, so a quick double tap opens one popup and sends one report.
                if (!DebouncingUtils.isValid(view)) return
                LogUtils.d("position $position", TAG)
                val item = mData[position]
                val id = item.itemId
                getGift(id)
                UploadManager.getInstance().report(id)
            }
        }
    }

    override fun pageId() = 1

    override fun onNetRequest() {
        RetrofitRequest.newBuilder(RequestType(GiftResponse::class.java))
            .addParam("uid", AccountUtils.getUid())
            .addParam("token", AccountUtils.getToken())
            .setUrl("/package")
            .setSuccessListener(object : SuccessListener<GiftResponse> {
                override fun onSuccess(res: GiftResponse?) {
                    // A null response or a null gifts field is loaded as an empty list.
                    loadListDate(res?.gifts ?: listOf())

                    getGiftBanner()

                    val controller = FloatIconController.getInstance()
                    // When the response has no user, both values fall back to 0 before the float
                    // icon is updated.
                    val userCode = res?.user?.yzCode ?: 0
                    val userVipLevel = res?.user?.vipLevel ?: 0
                    controller.updateIconState(userCode, userVipLevel)

                }
            })
            .setErrorListener(object : ErrorListener {
                // On a server error the banner is still requested, then the error message is shown
                // and the loading indicator is hidden.
                override fun onError(code: Int, msg: String) {
                    getGiftBanner()
                    mLoading?.showError(msg)
                    mLoading?.hideLoading()
                }
            })
            .setFailureListener(object : FailureListener {
                // A failure means no usable response arrived, so the generic no-network string is
                // shown instead of a server message.
                override fun onFailure() {
                    getGiftBanner()
                    mLoading?.showError(
                        SevenPlaySDK.getContext().getString(R.string.str_not_network)
                    )
                    mLoading?.hideLoading()
                }
            }).build().post()
    }

    override fun getItemLayout() = R.layout.main_gift_bag_fragment_list_item

    override fun icon() = R.drawable.main_gift_floating_gift_bag

    override fun title() = R.string.gift_floating_gift_bag

    /**
     * requireView throws if it is called before the view exists or after it is destroyed.
     */
    override fun onRootView() = requireView()

    override fun convertItem(holder: JssBaseViewHolder?, item: GiftResponse.GiftItem) {
        holder?.setText(R.id.seven_play_gb_item_title, item.name)
            ?.setText(R.id.seven_play_gb_item_info, item.info)
            ?.setImageResource(
                R.id.seven_play_gb_item_icon,
                R.mipmap.main_seven_play_gift_icon
            )
    }

    /**
     * The empty view's text is replaced with the no-gift-bag string before the empty state is
     * shown.
     */
    override fun preEmptyView() {
        val emptyView = getListEmptyView()
        val mContainer = emptyView?.findViewById<LoadingLayout>(R.id.mStateLayout)
        mContainer?.setMEmptyText(SevenPlaySDK.getContext().getString(R.string.str_not_gift_bag))
        mContainer?.showEmpty()
    }

    /**
     * Starts as true. It is changed only through onPageOpenedStatus.
     */
    private var onViewOpened = true

    override fun isPageOpened(): Boolean {
        return onViewOpened
    }

    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        onViewOpened = mOpenedStatus
    }

    /**
     * The base class handles visibility first, then the AnimatedPage hook is told the page is
     * hidden.
     */
    override fun onSupportInvisible() {
        super.onSupportInvisible()
        onPageSupportInvisible()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        onPageSupportVisible()
    }
}
