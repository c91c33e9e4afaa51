/*
 * Shows a paged table of store-exchange records fetched from "/transferPayList", inside a loading
 * container with empty and error views and pull-to-refresh and load-more gestures. onFirstLoading,
 * a pull-down and a pull-up each set pageIndex and then call onNetRequest, whose callbacks lead to
 * loadListDate, onEmpty or the error branches. Those callbacks compare pageIndex with pageIndexPri
 * to choose between replacing the rows on the first page and appending rows on later pages. A
 * failed later page moves pageIndex back by one. Each successful response also hands its
 * submitName to mApplyOrderText.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.charge.viewholder

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout

import com.bin.david.form.data.CellInfo
import com.bin.david.form.data.column.Column
import com.bin.david.form.data.format.grid.BaseGridFormat
import com.bin.david.form.utils.DrawUtils
import com.blankj.utilcode.util.SizeUtils
import com.example.qi.wan.game.xy_365_base.uitl.ToastUtil
import com.example.qi.wan.game.xy_365_base.widgets.SmartTableFrame
import com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder.AbsViewHolder
import com.example.qi.wan.game.xy_365_base.widgets.loading_layout.LoadingLayout
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import api.RetrofitRequest
import app.network.ErrorListener
import app.network.FailureListener
import app.network.SuccessListener
import app.table.format.TableCellTextFormat
import charge.OrderStatus
import charge.StoreExchangeBean
import charge.StoreExchangeBeanWrapper
import charge.StoreExchangeTab
import network.bean.RequestType

/**
 * Builds its view from getLayoutId and wires it in initView; a caller starts loading with
 * onFirstLoading.
 */
class StoreExChangeV3ContentViewHolder(
    context: Context,
    mParentView: ViewGroup
) : AbsViewHolder(context, mParentView) {
    /**
     * 表格
     */
    private var mTable: SmartTableFrame<StoreExchangeTab>? = null

    /**
     * 刷新
     */
    private var refreshLayout: SmartRefreshLayout? = null

    /**
     * 页码
     */
    private var pageIndex: Int = pageIndexPri

    /**
     * 是否为空
     */
    private var isEmpty: Boolean = false


    /**
     * Called after each successful response with the response's submitName, or with an empty
     * string when that is missing.
     */
    var mApplyOrderText: ((String) -> Unit)? = null

    /**
     * 加载中的页面
     */
    private var mLoading: LoadingLayout? = null


    override fun getLayoutId(): Int {
        return R.layout.main_store_exchange_v3_content_view_holder
    }

    /**
     * iniRefresh runs before the header and footer are constructed at 91–92, so the static texts
     * are set by the time those instances exist.
     */
    override fun initView() {
        mLoading = mContentView?.findViewById(R.id.mLoading)
        refreshLayout = mContentView?.findViewById(R.id.refreshLayout)
        mTable = mContentView?.findViewById(R.id.mTable)
        mLoading?.setLoadingLayout(R.layout.main_store_ex_change_v3_content_view_holder_loading)
        mLoading?.setEmptyLayout(R.layout.main_store_ex_change_v3_content_view_holder_empty)
        // A tap on the error view loads the first page again.
        mLoading?.setMRetryListener { onFirstLoading() }


        // The table is marked selected whenever no rows are shown, here before any data, and later
        // on empty or failed first pages.
        mTable?.setSelected(true)

        iniTable()

        iniRefresh()

        refreshLayout?.setRefreshHeader(ClassicsHeader(mContext))
        refreshLayout?.setRefreshFooter(ClassicsFooter(mContext))

        refreshLayout?.setOnRefreshListener {
            doRefresh()
        }

        refreshLayout?.setOnLoadMoreListener {
            doLoadMore()
        }
    }



    /**
     * These fields are static on the library classes, so the texts apply to every ClassicsHeader
     * and ClassicsFooter in the process, not only to this holder's.
     */
    private fun iniRefresh() {
        ClassicsFooter.REFRESH_FOOTER_PULLING = SevenPlaySDK.getContext().getString(
            R.string.seven_play_refresh_footer_pulling
        )
        ClassicsFooter.REFRESH_FOOTER_RELEASE = SevenPlaySDK.getContext().getString(
            R.string.seven_play_refresh_footer_release
        )
        ClassicsFooter.REFRESH_FOOTER_LOADING = SevenPlaySDK.getContext().getString(
            R.string.seven_play_refresh_footer_loading
        )
        ClassicsFooter.REFRESH_FOOTER_REFRESHING = SevenPlaySDK.getContext().getString(
            R.string.seven_play_refresh_footer_refreshing
        )
        ClassicsFooter.REFRESH_FOOTER_FINISH = SevenPlaySDK.getContext().getString(
            R.string.seven_play_refresh_footer_finish
        )
        ClassicsFooter.REFRESH_FOOTER_FAILED = SevenPlaySDK.getContext().getString(
            R.string.seven_play_refresh_footer_failed
        )
        ClassicsFooter.REFRESH_FOOTER_NOTHING = SevenPlaySDK.getContext().getString(
            R.string.seven_play_refresh_footer_nothing
        )

        ClassicsHeader.REFRESH_HEADER_PULLING = SevenPlaySDK.getContext().getString(
            R.string.seven_play_refresh_header_pulling
        )
        ClassicsHeader.REFRESH_HEADER_REFRESHING = SevenPlaySDK.getContext().getString(
            R.string.seven_play_refresh_header_refreshing
        )
        ClassicsHeader.REFRESH_HEADER_LOADING = SevenPlaySDK.getContext().getString(
            R.string.seven_play_refresh_header_loading
        )
        ClassicsHeader.REFRESH_HEADER_RELEASE = SevenPlaySDK.getContext().getString(
            R.string.seven_play_refresh_header_release
        )
        ClassicsHeader.REFRESH_HEADER_FINISH = SevenPlaySDK.getContext()
            .getString(R.string.seven_play_refresh_header_finish)
        ClassicsHeader.REFRESH_HEADER_FAILED = SevenPlaySDK.getContext()
            .getString(R.string.seven_play_refresh_header_failed)
        ClassicsHeader.REFRESH_HEADER_UPDATE = SevenPlaySDK.getContext()
            .getString(R.string.seven_play_refresh_header_update)
        ClassicsHeader.REFRESH_HEADER_SECONDARY = SevenPlaySDK.getContext()
            .getString(R.string.seven_play_refresh_header_secondary)
    }

    /**
     * Goes back to page pageIndexPri, so the success branch replaces the rows instead of
     * appending. The selected flag is restored from the last first-page result.
     */
    private fun doRefresh() {
        mTable?.setSelected(isEmpty)
        mLoading?.showLoading()
        pageIndex = pageIndexPri
        onNetRequest()
    }

    /**
     * The index is raised before the request, so the callbacks see a later page. For example, on
     * page 3 a pull-up asks for 4, and a failure steps it back to 3.
     */
    private fun doLoadMore() {
        mLoading?.showLoading()
        pageIndex += 1
        onNetRequest()
    }

    /**
     * 加载第一页的数据
     */
    fun onFirstLoading() {
        mLoading?.showLoading()
        pageIndex = pageIndexPri
        // Both gestures stay off until the first page answers: rows turn both on, an empty page
        // turns refresh on, and a failed one leaves the error view, whose tap retries.
        refreshLayout?.setEnableLoadMore(false)
        refreshLayout?.setEnableRefresh(false)
        onNetRequest()
    }

    /**
     * Columns get their titles from handColumn. The custom grid format draws a line image only
     * above column 5, and it turns off the horizontal grid lines for every cell.
     */
    private fun iniTable() {
        mTable?.setColumnsHandler { column, _ ->
            handColumn(column)
        }
        mTable?.setViewSizeChange { _, _ -> }
        mTable?.setTableInitExtra {
            it.config?.isFixedXSequence = true

            // 第5列单元格顶部绘制分隔线，不显示横线
            it.config?.tableGridFormat = object : BaseGridFormat() {
                override fun drawContentGrid(
                    canvas: Canvas?,
                    col: Int,
                    row: Int,
                    rect: Rect?,
                    cellInfo: CellInfo<*>?,
                    paint: Paint?
                ) {
                    // Only cells of column 5 whose top is not negative get the line. Cells partly
                    // scrolled above the view are skipped.
                    val column = cellInfo?.column
                    if (cellInfo != null && column != null && column.id == 5 && (rect?.top
                            ?: 0) >= 0
                    ) {
                        // The strip spans from x = 0 to the cell's right edge and is 1dp tall. For
                        // example, top 120 and right 900 at 3x density give (0, 120, 900, 123).
                        mRect.set(
                            0, rect?.top ?: 0, rect?.right ?: 0,
                            (rect?.top ?: 0) + SizeUtils.dp2px(1f)
                        )
                        DrawUtils.drawPatch(
                            canvas, mContext, R.drawable.main_store_exchange_v3_content_line,
                            mRect
                        )
                    }
                }

                override fun isShowHorizontalLine(col: Int, row: Int, cellInfo: CellInfo<*>?): Boolean {
                    return false
                }
            }
        }



    }

    /**
     * A single Rect is reused for every drawn cell instead of allocating one in the draw path.
     */
    private val mRect = Rect()

    /**
     * Every column is titled by its id through StoreExchangeTab.columnName, and a null column maps
     * to id 0. Column 5 holds OrderStatus values and draws them with TableCellTextFormat.
     */
    private fun handColumn(column: Column<*>?) {
        column?.columnName = StoreExchangeTab.columnName(
            column?.id ?: 0
        )
        if (column != null && column.id == 5) {
            @Suppress("UNCHECKED_CAST")
            (column as Column<OrderStatus>).drawFormat = TableCellTextFormat()
        }
    }



    /**
     * 是否第一页
     */
    private fun isFirstPage(): Boolean {
        // Any change to pageIndex before the response arrives changes which branch the callbacks
        // take.
        return pageIndex == pageIndexPri
    }


    /**
     * 加载列表数据
     */
    private fun loadListDate(list: List<StoreExchangeBean>?) {
        // The content view is shown first, so the loading view goes away whether rows or the empty
        // state follow.
        mLoading?.showContent()
        if (!list.isNullOrEmpty()) {
            // A first page replaces the rows and enables both gestures, which onFirstLoading had
            // turned off. A later page appends rows and only ends the load-more.
            if (isFirstPage()) {
                val newList = ArrayList<StoreExchangeTab>()
                for (bean in list) {
                    newList.add(StoreExchangeTab.fromBean(bean))
                }
                mTable?.setData(
                    newList
                )
                refreshLayout?.finishRefresh()
                refreshLayout?.setEnableLoadMore(true)
                refreshLayout?.setEnableRefresh(true)
                isEmpty = false
                mTable?.setSelected(false)
            } else {
                val newList = ArrayList<StoreExchangeTab>()
                for (bean in list) {
                    newList.add(StoreExchangeTab.fromBean(bean))
                }
                mTable?.addData(
                   newList, true
                )
                mTable?.setSelected(false)
                refreshLayout?.finishLoadMore()
            }
        } else {
            // isEmpty is set only here and cleared only on a first page with rows. doRefresh uses
            // it to restore the selected flag.
            onEmpty()
            isEmpty = true
        }
    }

    /**
     * An empty first page shows the empty view with the no-message text and re-enables only
     * refresh, so load-more stays off.
     */
    private fun onEmpty() {
        if (isFirstPage()) {
            mTable?.setSelected(true)
            mLoading?.setEmptyText(SevenPlaySDK.getContext().getString(R.string.seven_play_no_msg))
            mLoading?.showEmpty()
            refreshLayout?.finishRefresh()
            refreshLayout?.setEnableRefresh(true)
        } else {
            // An empty later page ends the pull-up as unsuccessful. The rows already shown stay,
            // and pageIndex keeps the number it asked for.
            refreshLayout?.finishLoadMore(false)
        }
    }

    /**
     * Sends the current pageIndex as "page". The success callback fills the table before notifying
     * mApplyOrderText.
     */
    private fun onNetRequest() {
        RetrofitRequest.newBuilder(
            RequestType(StoreExchangeBeanWrapper::class.java)
        ).addParam("page", pageIndex)
            .setUrl(
                "/transferPayList"
            ).setSuccessListener(object : SuccessListener<StoreExchangeBeanWrapper> {
                override fun onSuccess(response: StoreExchangeBeanWrapper?) {
                    loadListDate(response?.list)
                    mApplyOrderText?.invoke(response?.submitName ?: "")
                }

            })
            .setErrorListener(object : ErrorListener {
                override fun onError(code: Int, msg: String) {
                    // A first-page error replaces the content with the error view; on later pages
                    // the rows stay, the page is asked for again next time and a toast appears.
                    if (isFirstPage()) {
                        mLoading?.setMErrorText(msg)
                        mLoading?.showError()
                        mTable?.setSelected(true)
                        refreshLayout?.finishRefresh(false)
                    } else {
                        pageIndex -= 1
                        mLoading?.showContent()
                        refreshLayout?.finishLoadMore(false)
                        ToastUtil.showToastLimited(
                            SevenPlaySDK.getContext(), msg
                        )
                    }
                    // Errors are logged under the tag "IError" on both pages. The failure branch
                    // below logs nothing.
                    Log.d("IError", "onError: $msg")
                }

            }).setFailureListener(object : FailureListener {
                // Same handling as onError, but it shows the str_not_network text instead of a
                // server message.
                override fun onFailure() {
                    if (isFirstPage()) {
                        mTable?.setSelected(true)
                        mLoading?.setMErrorText(SevenPlaySDK.getContext().getString(R.string.str_not_network))
                        mLoading?.showError()
                        refreshLayout?.finishRefresh(false)
                    } else {
                        pageIndex -= 1
                        mLoading?.showContent()
                        refreshLayout?.finishLoadMore(false)
                        ToastUtil.showToastLimited(
                            SevenPlaySDK.getContext(),
                            SevenPlaySDK.getContext().getString(R.string.str_not_network)
                        )
                    }
                }
            })
            .build()
            .post()
    }

    /**
     * The holder's root fills its parent in both directions.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    companion object {
        /**
         * The first page number. Every reset writes this value, and isFirstPage compares against
         * it.
         */
        const val pageIndexPri = 1
    }
}
