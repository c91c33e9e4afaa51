/*
 * Shows a paged list of store exchange records inside a loading layout, with pull-to-refresh and
 * load-more. onFirstLoading shows the loading view, resets to page one, turns off both gestures
 * and posts the first request. Refresh sets pageIndex back to one and load-more advances it; both
 * then call onNetRequest. A non-empty response is passed to loadListDate, which replaces the rows
 * on page one or appends them otherwise, and an empty response goes to onEmpty. pageIndex is
 * shared by every callback through isFirstPage, and error handlers step it back so that a failed
 * page is requested again.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.charge.viewholder

import android.content.Context
import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import charge.StoreExchangeBean
import charge.StoreExchangeBeanWrapper
import com.example.qi.wan.game.xy_365_base.recycler.JssBaseQuickAdapter
import com.example.qi.wan.game.xy_365_base.recycler.JssBaseViewHolder
import com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder.AbsViewHolder
import com.example.qi.wan.game.xy_365_base.widgets.loading_layout.LoadingLayout
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.gift_bag.sub_page.charge.view.SevenPlayLoadingView
import com.example.qiwan.sdk.main.gift_bag.sub_page.charge.view.SevenPlaySinaRefreshView
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import network.bean.RequestType
import app.network.ErrorListener
import app.network.FailureListener
import app.network.SuccessListener
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import api.RetrofitRequest

class StoreExChangeV2ContentViewHolder(context: Context, mParentView: ViewGroup) : AbsViewHolder(context, mParentView) {

    companion object {
        /**
         * Page numbering starts here; every reset writes this value and isFirstPage compares
         * against it.
         */
        const val pageIndexPri = 1
    }

    private var isFirstLoading = true

    private var mList: RecyclerView? = null
    private var mLoading: LoadingLayout? = null
    private var refreshLayout: TwinklingRefreshLayout? = null

    /**
     * Gets submitName from each successful response, or "" when the response or the field is null.
     */
    var mApplyOrderText: ((order: String) -> Unit)? = null

    /**
     * Sent as the "page" parameter of each request.
     */
    private var pageIndex = pageIndexPri
    private var mAdapter: JssBaseQuickAdapter<StoreExchangeBean>? = null

    private fun doRefresh() {
        pageIndex = pageIndexPri
        onNetRequest()
    }

    private fun doLoadMore() {
        // Advanced before the request; if that request errors or fails, the handlers decrement it
        // again, so a failed page 3 leaves pageIndex at 2 and the next load-more asks for 3 again.
        pageIndex++
        onNetRequest()
    }

    /**
     * Read when a callback runs, so it reflects pageIndex at that moment rather than when the
     * request was sent.
     */
    private val isFirstPage get() = pageIndex == pageIndexPri

    private fun loadListDate(list: List<StoreExchangeBean>?) {
        mLoading?.showContent()
        // isNullOrEmpty already covers null, so a null list and an empty list both end in onEmpty.
        if (null == list || list.isNullOrEmpty()) {
            onEmpty()
            return
        }
        // Page one replaces all rows and turns back on the gestures that onFirstLoading turned
        // off.
        if (isFirstPage) {
            mAdapter?.setList(list)
            refreshLayout?.finishRefreshing()

            //允许上拉加载和下拉刷新
            refreshLayout?.setEnableLoadmore(true)
            refreshLayout?.setEnableRefresh(true)

            return
        }

        // Later pages append to the existing rows.
        mAdapter?.addData(list)
        refreshLayout?.finishLoadmore()
    }

    /**
     * Binds one record's fields to the row; status "1" and "3" get their own colors, while "2", a
     * null state and any other value show white.
     */
    private fun onConvertItem(helper: JssBaseViewHolder?, item: StoreExchangeBean?) {
        helper?.setText(R.id.main_order_num, item?.ordersNum)
            ?.setText(R.id.main_money, item?.coinMoney)
            ?.setText(R.id.main_to_account_money, item?.coinMoneyUsd)
            ?.setText(R.id.main_apply_date, item?.date)
            ?.setText(R.id.main_order_status, item?.stateName)
            ?.setTextColorRes(
                R.id.main_order_status, when (item?.state) {
                    "1" -> R.color.seven_play_line
                    "2" -> R.color.white
                    "3" -> R.color.seven_play_red_F16262
                    else -> R.color.white
                }
            )
    }

    /**
     * An empty first page shows the empty view and keeps only pull-to-refresh, so the user can
     * retry. An empty later page is taken as the end of the list, and load-more is turned off.
     */
    private fun onEmpty() {
        if (isFirstPage) {
            //显示空白界面
            mLoading?.setEmptyText(SevenPlaySDK.getContext().getString(R.string.seven_play_no_msg))
            mLoading?.showEmpty()

            refreshLayout?.finishRefreshing()
            //禁止加载
            refreshLayout?.setEnableLoadmore(false)
            refreshLayout?.setEnableRefresh(true)
            return
        }

        refreshLayout?.finishLoadmore()
        //禁止加载
        refreshLayout?.setEnableRefresh(true)
        refreshLayout?.setEnableLoadmore(false)

    }

    override fun getLayoutId() = R.layout.main_store_exchange_v2_content_view_holder

    override fun initView() {
        mLoading = mContentView?.findViewById(R.id.mLoading)
        refreshLayout = mContentView?.findViewById(R.id.refreshLayout)
        mList = mContentView?.findViewById(R.id.mList)
        // A tap on the error view loads the first page again.
        mLoading?.setMRetryListener { onFirstLoading() }

        mList?.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        // Row size changes don't resize the list itself.
        mList?.setHasFixedSize(true)
        // Each row is bound through onConvertItem after the base adapter's own convert.
        mAdapter = object : JssBaseQuickAdapter<StoreExchangeBean>(R.layout.main_store_exchange_fragment_item) {
            override fun convert(helper: JssBaseViewHolder?, item: StoreExchangeBean?) {
                super.convert(helper, item)
                onConvertItem(helper, item)
            }
        }
        mList?.adapter = mAdapter

        // 刷新
        refreshLayout?.setHeaderView(SevenPlaySinaRefreshView(mContext))
        refreshLayout?.setBottomView(SevenPlayLoadingView(mContext))
        // The pull gesture restarts at page one and the load-more gesture asks for the next page.
        refreshLayout?.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout) {
                super.onRefresh(refreshLayout)
                doRefresh()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout) {
                super.onLoadMore(refreshLayout)
                doLoadMore()
            }
        })
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            // The holder fills its parent in both directions.
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    /**
     * Posts the current page to /transferPayList and parses the body as StoreExchangeBeanWrapper;
     * each outcome goes to one of the three listeners below.
     */
    private fun onNetRequest() {
        // 网络请求
        RetrofitRequest.newBuilder(
            RequestType(StoreExchangeBeanWrapper::class.java)
        )
            .addParam("page", pageIndex)
            .setUrl("/transferPayList")
            .setSuccessListener(object : SuccessListener<StoreExchangeBeanWrapper> {
                override fun onSuccess(response: StoreExchangeBeanWrapper?) {
                    // loadListDate runs before the callback, so the rows are updated before the
                    // caller gets submitName.
                    loadListDate(response?.list)
                    mApplyOrderText?.invoke(response?.submitName ?: "")
                }
            })
            .setErrorListener(object : ErrorListener {
                override fun onError(code: Int, msg: String) {
                    // A later page's error keeps the rows shown and asks for that page again next
                    // time.
                    if (isFirstPage) {
                        mLoading?.setMErrorText(msg)
                        mLoading?.showError()
                    } else pageIndex--
                    refreshLayout?.finishRefreshing()
                    refreshLayout?.finishLoadmore()
                    Log.d("IError", "onError: $msg")
                }
            })
            .setFailureListener(object : FailureListener {
                override fun onFailure() {
                    // Failure uses the same flow as an error, with a fixed no-network text in
                    // place of a server message.
                    if (isFirstPage) {
                        mLoading?.let {
                            //无网页面
                            it.setMErrorText(SevenPlaySDK.getContext().getString(R.string.str_not_network))
                        }
                        mLoading?.showError()
                    } else pageIndex--
                    refreshLayout?.finishRefreshing()
                    refreshLayout?.finishLoadmore()
                }
            })
            .build()
            .post()
    }


    /**
     * Both gestures stay off until the first response arrives, so a pull or a load-more cannot
     * start a second request for the same first page; after an error, a tap on the error view
     * calls this again.
     */
    fun onFirstLoading() {
        mLoading?.showLoading()
        pageIndex = pageIndexPri

        //先禁止上拉
        refreshLayout?.setEnableLoadmore(false)
        //先禁止下拉
        refreshLayout?.setEnableRefresh(false)

        // This runs with pageIndex at one, so its response takes the first-page branches.
        onNetRequest()

        isFirstLoading = false
    }


}
