/*
 * Shows a list of service entries loaded from the server, with a banner header above them, and
 * runs a per-entry action on tap. onNetRequest posts to /serviceMainList; on success the list goes
 * to loadListDate and the banner to onHeader. onHeader reaches the banner through mHeader, which
 * is set only in addHeaderAndFooterInList, so the banner appears only if that header was added
 * first. onItemClick picks the action from the item's images string: opening one of two sub-pages,
 * copying itemId to the clipboard, or copying and then showing a popup that can launch another app
 * on dismiss.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.qi.wan.game.xy_365_base.SimpleListFragment
import com.example.qi.wan.game.xy_365_base.recycler.JssBaseViewHolder
import com.example.qi.wan.game.xy_365_base.uitl.ToastUtil
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.issue.IssueFragment
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.my_issue_history.MyHistoryFragment
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback

import util.ServiceAppLauncher

import app.gift2.GiftFloatServiceItem
import app.gift2.GiftFloatServiceList

import app.network.ErrorListener
import app.network.FailureListener
import app.network.SuccessListener

import api.RetrofitRequest
import network.bean.RequestType

import pelvolia.AnimatedPage

class ServiceV2Fragment: SimpleListFragment<GiftFloatServiceItem>(), AnimatedPage {
    private var mHeader: ServiceFragmentHeader? = null
    /**
     * Starts true and is returned by isPageOpened; only onPageOpenedStatus changes it.
     */
    private var onViewOpened = true

    /**
     * If the response is null the banner passed is null; if the header was never created, nothing
     * happens.
     */
    private fun onHeader(response: GiftFloatServiceList?){
        mHeader?.showBanner(response?.banner)
    }

    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        val header = ServiceFragmentHeader(_mActivity)
        // Kept so onHeader can push the banner into this header once the request returns.
        mHeader = header
        mAdapter?.addHeaderView(header)
    }

    override fun getItemLayout(): Int {
        return R.layout.main_service_fragment_list_item
    }

    override fun icon(): Int {
        return R.drawable.main_gift_floating_service
    }

    override fun isPageOpened(): Boolean {
        return onViewOpened
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onNetRequest sends no paging data and loads the whole list from one response, so
        // load-more is switched off.
        enableLoadMore = false
        alwaysRefresh = false
        mSuperBackPressedSupport = false
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        addFixedHeader(R.layout.main_service_fragment_fixed_header)
        // Sets the fixed header's title from title(); the safe call skips this if the layout has
        // no mTitle view.
        view.findViewById<TextView>(R.id.mTitle)?.setText(title())
    }

    override fun onItemClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        super.onItemClick(adapter, view, position)
        Log.d(TAG, "onItemClick: position $position")
        // Without an adapter the item is null and the click does nothing further.
        val item = mAdapter?.getItem(position)
        // Clears the unread message and redraws the row. The adapter counts header views as rows
        // and getItem does not, so the header count is added: with one header, item 0 is redrawn
        // at adapter position 1.
        if (item?.messageFlag == true) {
            item.message = ""
            mAdapter?.notifyItemChanged(position + (mAdapter?.headerLayoutCount ?: 0))
        }
        val type = item?.images
        // Returns here for a missing item or action string, after any unread clearing above.
        if (item == null || type == null) {
            return
        }
        when(type){
            "1" -> { //我的工单历史记录
                // The key joins TAG with the action string, so types 1 and 2 each get their own
                // 2000 ms window and a second tap inside it is ignored instead of starting the
                // page twice.
                if (DebouncingUtils.isValid(
                        "${TAG}-${item.images}",
                        2_000L
                    )
                ) {
                    start(MyHistoryFragment.newInstance(item.description))
                }
            }
            "2" -> { //提交一个问题
                if (DebouncingUtils.isValid(
                        "${TAG}-${item.images}",
                        2_000L
                    )
                ) {
                    start(IssueFragment.newInstance(item.description))
                }
            }
            "3" -> { //复制到剪切板并弹窗
                // itemId is copied before the popup opens, so it stays on the clipboard whether or
                // not the launch is chosen.
                val copyPop = ServiceCopyPop(_mActivity)
                copyPop.mTitle = item.description
                ClipboardUtils.copyText(item.itemId)
                XPopup.Builder(_mActivity)
                    .hasStatusBar(false)
                    .hasNavigationBar(false)
                    .setPopupCallback(object : SimpleCallback(){ // 给弹窗设置回调，监听生命周期
                        override fun onDismiss(popupView: BasePopupView?) {
                            super.onDismiss(popupView)
                            // Launches only if onIntent is true when the popup closes; false or
                            // null just closes it, and launch exceptions are printed, not
                            // rethrown.
                            if (copyPop.onIntent == true) {
                                try {
                                    ServiceAppLauncher.launchForServiceType3(
                                        item.itemId
                                    )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    })
                    .asCustom(copyPop)
                    .show()
            }
            "4" -> { //复制到剪切板
                // Copies without a popup and confirms with a toast.
                ClipboardUtils.copyText(item.itemId)
                ToastUtil.showToastLimited(
                    SevenPlaySDK.getContext(),
                    SevenPlaySDK.getContext().getString(R.string.seven_play_copy)
                )
            }
            "5" -> { //复制到剪切板并弹窗
                // Same flow as type 3 except that dismissing with onIntent true calls
                // launchForServiceType5.
                val copyPop = ServiceCopyPop(_mActivity)
                copyPop.mTitle = item.description
                ClipboardUtils.copyText(item.itemId)
                XPopup.Builder(_mActivity)
                    .hasStatusBar(false)
                    .hasNavigationBar(false)
                    .setPopupCallback(object : SimpleCallback(){ // 给弹窗设置回调，监听生命周期
                        override fun onDismiss(popupView: BasePopupView?) {
                            super.onDismiss(popupView)
                            if (copyPop.onIntent == true) {
                                try {
                                    ServiceAppLauncher.launchForServiceType5(
                                        item.itemId
                                    )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    })
                    .asCustom(copyPop)
                    .show()
            }
            else -> {
                //不动作
            }
        }
    }

    override fun onNetRequest() {
        // On success the list and the banner come from the same response, and the list is loaded
        // first.
        RetrofitRequest.newBuilder(RequestType(GiftFloatServiceList::class.java))
            .setUrl("/serviceMainList")
            .setSuccessListener(object : SuccessListener<GiftFloatServiceList?> {
                override fun onSuccess(response: GiftFloatServiceList?) {
                    loadListDate(response?.list)
                    onHeader(response)
                }
            })
            .setErrorListener(object : ErrorListener {
                // A server error shows its own message in the loading view; a failure with no
                // response shows the no-network string.
                override fun onError(code: Int, msg: String) {
                    mLoading?.setErrorText(msg)
                    mLoading?.showError()
                    Log.d("IError", "onError: $msg")
                }
            })
            .setFailureListener(object : FailureListener {
                override fun onFailure() {
                    mLoading?.setErrorText(SevenPlaySDK.getContext().getString(R.string.str_not_network))
                    mLoading?.showError()
                }
            })
            .build()
            .post()
    }

    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        this.onViewOpened = mOpenedStatus
    }

    override fun onRootView(): View {
        // requireView throws if the view does not exist yet or has been destroyed.
        return requireView()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        // Forwards the visibility change to the AnimatedPage hook after the base handling.
        onPageSupportInvisible()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        onPageSupportVisible()
    }

    override fun title(): Int {
        return R.string.gift_floating_service
    }

    override fun convertItem(
        holder: JssBaseViewHolder?,
        item: GiftFloatServiceItem
    ) {
        // description fills the title, itemId the second line, name is loaded as the icon URL, and
        // messageFlag sets whether the read icon is visible; a null holder draws nothing.
        holder?.setText(R.id.mTitle, item.description)
            ?.setText(R.id.mTitleEx, item.itemId)
            ?.setImageNetUrl(R.id.mLeftIcon, item.name)
            ?.setViewVisible(R.id.mReadIcon, item.messageFlag)

    }

    override fun pageId(): Int {
        return 2
    }

    companion object {
        private const val TAG = "ServiceV2Fragment"
        /**
         * Returns a new instance with an empty arguments bundle.
         */
        fun create() = ServiceV2Fragment().apply {
            arguments = Bundle().apply {

            }
        }
    }
}
