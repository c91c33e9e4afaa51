/*
 * Builds a paged list screen on a fixed layout: it finds the container views, wires a RecyclerView
 * to an adapter that hands item binding to convertItem, and starts every load through
 * onNetRequest. The first load runs from lazyInit through onFirstRequest. Pull-to-refresh resets
 * pageIndex to 1 and clears the adapter. Load-more adds 1 to pageIndex. Results return through
 * loadListDate, and errors through onFailed. Each of these hides the loading view and checks
 * whether the page is the first one, to replace or append data or to show the empty or error
 * state. Each then calls onEndUp to restore the refresh control.
 */
package com.example.qi.wan.game.xy_365_base

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.NetworkUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.example.qi.wan.game.xy_365_base.recycler.JssBaseQuickAdapter
import com.example.qi.wan.game.xy_365_base.recycler.JssBaseViewHolder
import com.example.qi.wan.game.xy_365_base.widgets.loading_layout.LoadingLayout
import com.example.qi.wan.game.xy_365_base.widgets.statelayout.StateLayout
import com.example.qiwan.sdk.R
import app.AppContextHolder

/**
 * 子类无需重写[com.example.qi.wan.game.xy_365_base.recycler.JssBaseQuickAdapter.convert]方面传入 item 类型是不匹配的问题
 * */
abstract class SimpleListFragment<T> : GPlayBaseFragment(), OnItemClickListener, OnLoadMoreListener,
    SwipeRefreshLayout.OnRefreshListener {
    companion object{
        private const val TAG="SimpleListFragment"
    }

    /**
     * 是否开启下拉刷新
     * */
    open var isAlwaysRefresh: Boolean = true

    /**
     * 是否分割线
     * */
    open var isAddDividerItemDecoration: Boolean = true

    /**
     * 是否启用加载更多
     * */
    open var isEnableLoadMore: Boolean = true

    /**
     * Assigned only in onInitView through getAdapter; before that every mAdapter?. call in the
     * request paths does nothing.
     */
    var mAdapter: JssBaseQuickAdapter<T>? = null
    open var mRecyclerView: RecyclerView? = null
    open var mSwipeRefreshLayout: SwipeRefreshLayout? = null
    open var headerFixed: LinearLayout? = null
    open var footerFixed: LinearLayout? = null
    open var mContent: FrameLayout? = null
    open var listEmptyView: ViewGroup? = null
    open var mLoading: LoadingLayout? = null

    /**
     * Looked up in the current view on each access, so a recreated view gets its own container.
     */
    private val mBag: FrameLayout?
        get() = view?.findViewById(R.id.mBag)

    /**
     * Passed to the adapter constructor in getAdapter as the list it starts from.
     */
    var mData: MutableList<T> = mutableListOf()

    private var mInitView: Boolean = false

    /**
     * 是否首次请求
     * */
    open var mFirstRequest = true

    /**
     * 主页码
     * */
    private val mPrimaryPageIndex: Int = 1

    /**
     * Starts at 1; onRefresh sets it back to 1 and onLoadMore adds 1, so after two load-more calls
     * it is 3 and loadListDate appends with addData instead of replacing with setList.
     */
    var pageIndex = mPrimaryPageIndex

    /**
     * Only the first page may replace the list or show the empty or error view; later pages only
     * end the load-more footer.
     */
    private fun isFirstPage(): Boolean {
        return pageIndex == mPrimaryPageIndex
    }

    /**
     * Called by onFirstRequest, onRefresh and onLoadMore; the result is meant to come back through
     * loadListDate or onFailed, the only callers of onEndUp.
     */
    abstract fun onNetRequest()

    abstract fun getItemLayout(): Int

    /**
     * 将子 item 绘制添加到此处
     * */
    abstract fun convertItem(holder: JssBaseViewHolder?, item: T)

    /**
     * Runs near the end of onInitView(view, ...), after the views, adapter and listeners exist but
     * before listEmptyView is inflated, so listEmptyView is still null here on the first view.
     */
    open fun onInitView(savedInstanceState: Bundle?) {}


    /**
     * The anonymous adapter's convert calls the base convert first and then convertItem, so
     * subclasses bind items without overriding convert themselves.
     */
    open fun getAdapter(): JssBaseQuickAdapter<T> {
        return object : JssBaseQuickAdapter<T>(
            getItemLayout(),
            mData
        ) {
            override fun convert(holder: JssBaseViewHolder, item: T) {
                super.convert(holder, item)
                convertItem(holder, item)
            }
        }
    }

    /**
     * footerFixed is set only in onInitView, so call this from the onInitView hook or later; with
     * a null parent the inflated view is not attached anywhere.
     */
    fun addFixedFoot(@LayoutRes layoutId: Int) {
        LayoutInflater.from(_mActivity).inflate(layoutId, footerFixed, true)
    }

    fun addFixedHeader(@LayoutRes layoutId: Int) {
        LayoutInflater.from(_mActivity).inflate(layoutId, headerFixed, true)
    }

    fun addFixedContent(@LayoutRes layoutId: Int) {
        LayoutInflater.from(_mActivity).inflate(layoutId, mContent, true)
    }

    /**
     * mBag reads from the fragment's current view, which is null until the view has been created.
     */
    @SuppressLint("InflateParams")
    fun addBagLayout(@LayoutRes layoutId: Int) {
        LayoutInflater.from(_mActivity).inflate(layoutId, mBag, true)
    }


    /**
     * Final so the layout always holds the ids that onInitView looks up.
     */
    final override fun getLayoutId() = R.layout.g_base_simple_list_fragment


    open fun getLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(_mActivity, LinearLayoutManager.VERTICAL, false)
    }

    /**
     * 添加分割线
     * */
    open fun addItemDecoration(): RecyclerView.ItemDecoration {
        return DividerItemDecoration(_mActivity, LinearLayoutManager.VERTICAL).apply {
            setDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }


    /**
     * 懒加载时发起首次请求
     */
    override fun lazyInit() {
        super.lazyInit()
        onFirstRequest()
    }

    /**
     * Shows loading and disables refresh and load-more so a second request cannot start while this
     * one runs; retry re-enters this same method, and pageIndex is not reset here.
     */
    open fun onFirstRequest() {
        mLoading?.showLoading()
        mSwipeRefreshLayout?.isEnabled = false
        mAdapter?.loadMoreModule?.isEnableLoadMore = false

        // 重试
        mLoading?.setOnRetryListener {
            onFirstRequest()
        }
        onNetRequest()
    }


    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mRecyclerView = view.findViewById(R.id.mRecyclerView)
        mSwipeRefreshLayout = view.findViewById(R.id.mSwipeRefreshLayout)
        headerFixed = view.findViewById(R.id.header)
        mContent = view.findViewById(R.id.content_frame)
        footerFixed = view.findViewById(R.id.footer)
        mLoading = view.findViewById(R.id.mLoading)


        mRecyclerView?.layoutManager = getLayoutManager()

        // Any existing decorations are cleared before the new one is added, so a recreated view
        // keeps exactly one.
        if (isAddDividerItemDecoration) {
            val decoration = addItemDecoration()
            val count =
                mRecyclerView?.itemDecorationCount ?: 0
            if (count > 0) {
                for (i in 0 until count) {
                    // 每次移除后后续下标前移，始终移除首个
                    mRecyclerView?.removeItemDecorationAt(0)
                }
            }
            mRecyclerView?.addItemDecoration(decoration)
        }

        mRecyclerView?.setHasFixedSize(true)
        mAdapter = getAdapter()
        // Runs after mAdapter is assigned, so overrides can add header and footer views to it.
        addHeaderAndFooterInList()

        // These flags keep header and footer views visible while the empty view is shown.
        mAdapter?.footerWithEmptyEnable = true
        mAdapter?.headerWithEmptyEnable = true
        mAdapter?.headerViewAsFlow = true
        mAdapter?.footerViewAsFlow = true
        mRecyclerView?.adapter = mAdapter
        mAdapter?.setOnItemClickListener(this)
        if (isEnableLoadMore) {
            mAdapter?.loadMoreModule?.setOnLoadMoreListener(this)
        }
        // Lets load-more fire even when the first page does not fill the screen.
        mAdapter?.loadMoreModule?.isEnableLoadMoreIfNotFullPage = true
        mAdapter?.loadMoreModule?.isEnableLoadMore = isEnableLoadMore
        mSwipeRefreshLayout?.isEnabled = isAlwaysRefresh
        mAdapter?.setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)
        mSwipeRefreshLayout?.elevation = 0f
        mSwipeRefreshLayout?.setProgressBackgroundColorSchemeResource(android.R.color.white)
        mSwipeRefreshLayout?.setColorSchemeColors(
            ContextCompat.getColor(
                AppContextHolder.getContext(),
                R.color.g_base_primary_color
            )
        )
        mSwipeRefreshLayout?.setOnRefreshListener(this)
        onInitView(savedInstanceState)

        // The view is used as the parent only for layout params and is not attached; the layout's
        // root must be a ViewGroup for the cast to work.
        listEmptyView = LayoutInflater.from(_mActivity).inflate(
            getEmptyViewLayoutId(),
            view as ViewGroup,
            false
        ) as ViewGroup
        mAdapter?.setEmptyView(listEmptyView!!)
        // Keeps the empty view hidden until onEmpty or onFailed enables it on the first page.
        mAdapter?.isUseEmpty = false

    }

    /**
     * Adapter header footer 添加
     * */
    open fun addHeaderAndFooterInList() {

    }


    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
    }

    /**
     * loadListDate
     * @param ls Collection<T>? 数据源
     * */
    open fun loadListDate(ls: Collection<T>?) {
        // A first page of 10 items replaces the list through setList; a later page appends and
        // closes the load-more footer; null or empty input goes to onEmpty.
        mLoading?.showContent()
        if (!ls.isNullOrEmpty()) {
            if (isFirstPage()) {
                mAdapter?.setList(ls)
            } else {
                mAdapter?.addData(ls)
                mAdapter?.loadMoreModule?.loadMoreComplete()
            }
        } else {
            onEmpty()
        }
        onEndUp()
    }

    /**
     * The adapter is cleared before the request, so the list stays blank until loadListDate or
     * onFailed runs.
     */
    override fun onRefresh() {
        mFirstRequest = false
        mAdapter?.loadMoreModule?.isEnableLoadMore = false
        pageIndex = mPrimaryPageIndex
        mAdapter?.clears()
        onNetRequest()
    }


    override fun onLoadMore() {
        mFirstRequest = false
        // Refresh is disabled while a page loads; onEndUp sets it back to isAlwaysRefresh.
        mSwipeRefreshLayout?.isEnabled = false
        pageIndex += 1
        onNetRequest()
    }


    override fun onDestroy() {
        super.onDestroy()
        mAdapter?.clears()
    }

    /**
     * On the first page an empty setList with isUseEmpty on shows the prepared empty view; on
     * later pages loadMoreEnd marks that there is no more data.
     */
    private fun onEmpty() {
        if (isFirstPage()) {
            preEmptyView()
            mAdapter?.isUseEmpty = true
            mAdapter?.setList(emptyList())
        } else {
            mAdapter?.loadMoreModule?.loadMoreComplete()
            mAdapter?.loadMoreModule?.loadMoreEnd()
        }
    }

    /**
     * On a later page a failure ends load-more the same way an empty result does, and pageIndex is
     * not rolled back.
     */
    open fun onFailed(str: String? = null) {
        mLoading?.showContent()
        if (isFirstPage()) {
            preFailedView(str = str ?: "")
            mAdapter?.isUseEmpty = true
        } else {
            mAdapter?.loadMoreModule?.loadMoreComplete()
            mAdapter?.loadMoreModule?.loadMoreEnd()
        }
        onEndUp()
    }

    open fun preEmptyView() {
        // With no mStateLayout in the empty layout, the lookup returns null and nothing is shown.
        listEmptyView?.findViewById<LoadingLayout>(R.id.mStateLayout)?.apply {
            mEmptyText = AppContextHolder.getContext().getString(
                R.string.g_base_no_msg)
            showEmpty()
        }
    }

    /**
     * @param str String? 直接添加 errorText
     * @see StateLayout.setErrorTextEx
     * */
    open fun preFailedView(str: String? = null) {
        val stateLayout = listEmptyView?.findViewById<StateLayout>(R.id.mStateLayout)
        stateLayout?.apply {
            setNoBackground(true)
            // The literal text "null" is handled the same as a missing message and falls back to
            // the default text.
            if (str.isNullOrEmpty() || "null" == str) {
                setErrorTextEx(
                    AppContextHolder.getContext().getString(
                        R.string.g_base_no_msg
                    )
                )
            } else {
                setErrorTextEx(str)
            }
            showError()
        }
        //网络检测
        NetworkUtils.isAvailableAsync { isAvailable: Boolean ->
            if (!isAvailable) {
                stateLayout?.apply {
                    setErrorTextEx(
                        AppContextHolder.getContext().getString(
                            R.string.g_base_str_not_network
                        )
                    )
                    showError()
                }
            }
        }
    }


    /**
     * Stops the spinner and resets enabled to isAlwaysRefresh, undoing the disabling done by
     * onFirstRequest and onLoadMore.
     */
    private fun onEndUp() {
        mSwipeRefreshLayout?.apply {
            if (isRefreshing) {
                isRefreshing = false
            }
            isEnabled = isAlwaysRefresh
        }
    }

    /**
     * 列表空布局
     * */
    open fun getEmptyViewLayoutId() = getListEmptyViewLayout()

    open fun getListEmptyViewLayout() = R.layout.g_base_list_empty_view

    /**
     * The flags and views above as subclasses name them: setter calls and unprefixed properties.
     */
    var alwaysRefresh: Boolean
        get() = isAlwaysRefresh
        /**
         * The JvmName is needed because the default setter name would clash on the JVM with the
         * setAlwaysRefresh function below.
         */
        @JvmName("setAlwaysRefreshValue") set(value) {
            isAlwaysRefresh = value
        }

    var enableLoadMore: Boolean
        get() = isEnableLoadMore
        /**
         * Renamed for the same reason, to avoid a clash with the setEnableLoadMore function.
         */
        @JvmName("setEnableLoadMoreValue") set(value) {
            isEnableLoadMore = value
        }

    /**
     * Writes the same field as the alwaysRefresh setter; it takes effect on wiring only if it is
     * set before onInitView runs.
     */
    @JvmName("setAlwaysRefreshFlag")
    fun setAlwaysRefresh(value: Boolean) {
        isAlwaysRefresh = value
    }

    @JvmName("setEnableLoadMoreFlag")
    fun setEnableLoadMore(value: Boolean) {
        isEnableLoadMore = value
    }

    /**
     * Renamed because the JVM getter of the mSwipeRefreshLayout property already has the name
     * getMSwipeRefreshLayout.
     */
    @JvmName("getSwipeRefreshLayoutView")
    fun getMSwipeRefreshLayout(): SwipeRefreshLayout? = mSwipeRefreshLayout

    /**
     * Renamed because the JVM getter of the listEmptyView property already has the name
     * getListEmptyView.
     */
    @JvmName("getListEmptyViewGroup")
    fun getListEmptyView(): ViewGroup? = listEmptyView
}
