/*
 * Shows the gift package list page. Once lazyInit runs, it shows a loading state and requests the
 * package list, and every outcome of that request then triggers the banner request. A successful
 * package response updates the floating icon state and is appended to mLsMap, the list the
 * SimpleAdapter reads. The StateLayout then switches to content or to an empty message. The list
 * header holds the banner, which stays hidden until a banner response carries a non-empty list.
 * Tapping an item's get button opens a popup for that gift id and reports the id.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.bag

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.SimpleAdapter
import android.widget.TextView
import app.account.AccountUtils
import pelvolia.AnimatedPage
import app.floating.FloatIconController
import app.gift.GiftBannerList
import app.gift.GiftResponse
import api.RetrofitRequest
import network.bean.RequestType
import com.example.qi.wan.game.xy_365_base.GPlayBaseFragment
import com.example.qi.wan.game.xy_365_base.uitl.downloadAndShow
import com.example.qi.wan.game.xy_365_base.uitl.hide
import com.example.qi.wan.game.xy_365_base.uitl.show
import com.example.qi.wan.game.xy_365_base.widgets.statelayout.StateLayout
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.lxj.xpopup.XPopup
import upload.UploadManager

/**
 * Also serves as an AnimatedPage: the opened flag and the visibility callbacks at the end pass the
 * fragment's state to the page interface.
 */
class GiftBagFragment : GPlayBaseFragment() ,AnimatedPage {


    /**
     * Starts false, is set by onPageOpenedStatus and is returned by isPageOpened.
     */
    private var onViewOpened = false
    private var mListView: ListView? = null
    private var mAdapter: SimpleAdapter? = null
    private var mLoading: StateLayout? = null

    /**
     * Backing rows for the SimpleAdapter, which reads this same list, so appending here and
     * calling notifyDataSetChanged is what refreshes the list.
     */
    private val mLsMap = mutableListOf<Map<String, Any?>>()
    private var mHeader: GiftBagFragmentHeader? = null

    companion object {
        /**
         * Row map keys: icon, title and info are bound to the item's icon, title and info views in
         * that order. mData is bound to no view and holds the whole GiftItem so a click can
         * recover it.
         */
        private const val icon = "icon"
        private const val title = "title"
        private const val info = "info"
        private const val mData = "mData"
    }

    private fun getGift(giftId: String?) {
        // Does nothing when the fragment has no context; a null gift id is passed on as an empty
        // string.
        context?.run {
            val view = ReqGiftBagPop(this)
                .setGiftId(giftId?:"")
            XPopup.Builder(this).asCustom(view).show()
        }
    }


    /**
     * Posts uid and token to the banner endpoint; an error or a failure hides the banner the same
     * way an empty list does.
     */
    private fun getGiftBanner() {
        Log.d("getGiftBanner", "onSuccess: ")
        val uid = AccountUtils.getUid()
        val token = AccountUtils.getToken()
        RetrofitRequest.newBuilder(RequestType(GiftBannerList::class.java))
            .setUrl("/packageGameBanner")
            .addParam("uid", uid)
            .addParam("token", token)
            .setSuccessListener { response ->
                // the banner is shown only when the response carries a non-empty list
                val noBanner = response?.list == null || response.list?.isEmpty() == true
                // noBanner already covers a null list, so this branch runs for a null or empty list.
                if (noBanner || response?.list == null) {
                    mHeader?.setBannerVisibility(View.GONE)
                } else {
                    mHeader?.setBannerVisibility(View.VISIBLE)
                    // addAll replaces the adapter's previous banner items rather than adding to
                    // them.
                    mHeader?.adapter?.addAll(response.list)
                }
            }
            .setErrorListener { code, msg ->
                Log.d("onError", "onError: $msg")
                mHeader?.setBannerVisibility(View.GONE)
            }
            .setFailureListener {
                mHeader?.setBannerVisibility(View.GONE)
            }
            .build()
            .post()
    }

    /**
     * Each of the three outcomes calls getGiftBanner first, so one banner request follows every
     * package request whether it succeeds or not.
     */
    private fun getGiftPackage() {
        val uid = AccountUtils.getUid()
        val token = AccountUtils.getToken()
        RetrofitRequest.newBuilder(RequestType(GiftResponse::class.java))
            .addParam("uid", uid)
            .addParam("token", token)
            .setUrl("/package")
            .setSuccessListener { response ->
                getGiftBanner()
                // Missing user data falls back to 0 for both the code and the VIP level.
                FloatIconController.getInstance().updateIconState(response?.user?.yzCode?:0,response?.user?.vipLevel?:0)
                loadData(response)
            }
            .setErrorListener { code, msg ->
                getGiftBanner()
                // Server errors show the returned message and network failures show the no-network
                // string; in both cases the retry action set in onInitView can send the request
                // again.
                mLoading?.setErrorTextEx(msg)
                mLoading?.showError()
            }
            .setFailureListener {
                getGiftBanner()
                mLoading?.setErrorTextEx(SevenPlaySDK.getContext().getString(R.string.str_not_network))
                mLoading?.showError()
            }
            .build()
            .post()
    }

    private fun initListView() {
        val mAdapter = object : SimpleAdapter(
                context,
                mLsMap,
                R.layout.main_gift_bag_fragment_list_item,
                arrayOf(icon, title, info),
                intArrayOf(R.id.seven_play_gb_item_icon, R.id.seven_play_gb_item_title, R.id.seven_play_gb_item_info)
            ) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                val view = super.getView(position, convertView, parent)
                // ListView wraps this adapter once a header is added, so position here already
                // excludes the header row and indexes mLsMap directly.
                view.findViewById<View>(R.id.seven_play_gb_item_get).setOnClickListener { v ->
                    val giftItem = mLsMap[position][mData] as GiftResponse.GiftItem
                    val itemId = giftItem.itemId
                    getGift(itemId)
                    // The id is reported after the popup is shown, on every tap.
                    UploadManager.getInstance().report(itemId)
                }
                return view
            }

            override fun setViewImage(v: ImageView?, value: String?) {
                super.setViewImage(v, value)
                // SimpleAdapter passes a null icon value as an empty string, so rows without an
                // icon URL hide the image instead of loading it.
                if (value.isNullOrEmpty()) {
                    v?.visibility = View.GONE
                    return
                }
                v.downloadAndShow(value)
            }
        }
        this.mAdapter = mAdapter
        mListView?.adapter = mAdapter
        // The header is created after the adapter is attached and starts hidden; getGiftBanner
        // reveals it only when banners arrive.
        mHeader = GiftBagFragmentHeader(_mActivity)
        mListView?.addHeaderView(mHeader)
        mHeader?.setBannerVisibility(View.GONE)
    }

    override fun pageId(): Int {
        return 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
    }

    override fun getLayoutId(): Int = R.layout.main_gift_bag_fragment

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)

        mListView = view.findViewById(R.id.mListView)

        mLoading = view.findViewById(R.id.mLoading)

        view.findViewById<TextView>(R.id.mTitle)?.apply {
            setText(title())
        }

        val config = SevenPlaySDK.getConfigurator().gameConfig
        val mGiftBagBroad = view.findViewById<TextView>(R.id.mGiftBagBroadHorn)
        // The broadcast text is shown only when a game config exists and its package description
        // is non-empty; otherwise the view is hidden.
        val visibility = config != null && config.getGamePackageDes()?.isNotEmpty() == true
        if (visibility) {
            mGiftBagBroad?.text = config?.getGamePackageDes()
            mGiftBagBroad.show()
        } else {
            mGiftBagBroad.hide()
        }
        initListView()

        // Retry repeats the full package request, which again leads into the banner request.
        mLoading?.mRetryAction = { getGiftPackage() }

    }

    override fun lazyInit() {
        super.lazyInit()
        // Loading is shown before the request so loadData or the error listeners have a state to
        // replace.
        mLoading?.showLoading()
        getGiftPackage()
    }

    /**
     * Appends one row per gift without clearing earlier rows; a null response or a null gift list
     * adds nothing. Example: two gifts add two maps, and the list shows two rows under the header
     * with showContent. With zero rows, the no-gift-bag text is shown instead.
     */
    private fun loadData(entity: GiftResponse?) {
        entity?.gifts?.let {
            it.forEachIndexed { index, giftItem ->
                mLsMap.add(mutableMapOf(
                        mData to giftItem,
                        icon to giftItem.icon,
                        title to giftItem.name,
                        info to giftItem.info
                    )
                )
            }
        }
        mAdapter?.notifyDataSetChanged()
        if (mLsMap.isEmpty()) {
            mLoading?.setEmptyText(SevenPlaySDK.getContext().getString(R.string.str_not_gift_bag))
            mLoading?.showEmpty()
        } else {
            mLoading?.showContent()
        }
    }

    override fun icon(): Int = R.drawable.main_gift_floating_gift_bag

    override fun title(): Int = R.string.gift_floating_gift_bag

    override fun isPageOpened(): Boolean = onViewOpened

    /**
     * Stores the flag that isPageOpened reports back.
     */
    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        onViewOpened = mOpenedStatus
    }

    override fun onRootView(): View = this.requireView()

    override fun onSupportInvisible() {
        // The qualified super call picks GPlayBaseFragment's implementation, then the AnimatedPage
        // hook runs; onSupportVisible keeps the same order.
        super<GPlayBaseFragment>.onSupportInvisible()
        onPageSupportInvisible()
    }

    override fun onSupportVisible() {
        super<GPlayBaseFragment>.onSupportVisible()
        onPageSupportVisible()
    }

}
