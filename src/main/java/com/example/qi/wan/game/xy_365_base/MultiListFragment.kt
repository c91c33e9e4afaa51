/*
 * An abstract fragment base that runs a paged, multi-layout RecyclerView list with
 * pull-to-refresh, load-more, a full-screen loading layer and empty or error states. onInitView
 * sets up the layout manager, divider, adapter and swipe layout. It then starts the first request
 * at once, unless lazy loading leaves that to lazyInit. Subclasses supply the item providers and
 * onNetRequest, and hand results back through loadListDate. loadListDate routes on null, empty,
 * first page or later page and always ends in onEndUp, which turns the controls back on. pageIndex
 * is the shared paging state: onLoadMore raises it, onRefresh resets it, and isFirstPage decides
 * between replacing and appending.
 */
package com.example.qi.wan.game.xy_365_base

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.NetworkUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.example.qi.wan.game.xy_365_base.multi.JssBaseMultiAdapter
import com.example.qi.wan.game.xy_365_base.recycler.JssBaseViewHolder
import com.example.qi.wan.game.xy_365_base.widgets.loading_layout.LoadingLayout
import com.example.qi.wan.game.xy_365_base.widgets.statelayout.StateLayout
import com.example.qiwan.sdk.R
import com.chad.library.adapter.base.entity.MultiItemEntity
import multitype.ProviderSource
import app.chat.base.BaseMsgProvider
import app.AppContextHolder

/**
 * 普通列表的数据加载，包含多种布局判断
 */
abstract class MultiListFragment<T : MultiItemEntity, P : BaseMsgProvider<T, JssBaseViewHolder>> : GPlayBaseFragment(),
    OnItemClickListener, OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Kotlin lazy keeps the first result, so reading this before the fragment has a view stores
     * null for good; the same holds for the other lazy view lookups here.
     */
    open val headerFixed: LinearLayout? by lazy {
        view?.findViewById<LinearLayout>(R.id.header)
    }

    open val mContent: FrameLayout? by lazy {
        view?.findViewById<FrameLayout>(R.id.content_frame)
    }

    /**
     * 脚部内容
     * @return LinearLayout
     */
    private val footerFixed: LinearLayout? by lazy {
        view?.findViewById<LinearLayout>(R.id.footer)
    }

    /**
     * A plain getter rather than lazy, so each access looks the view up again and still works once
     * the view exists.
     */
    private val mBag: FrameLayout?
        get() = view?.findViewById<FrameLayout>(R.id.mBag)

    open val mSwipeRefreshLayout: SwipeRefreshLayout? by lazy {
        view?.findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)
    }

    /**
     * 获得主列表控件
     *
     * @return RecyclerView
     */
    open val mRecyclerView: RecyclerView? by lazy {
        view?.findViewById<RecyclerView>(R.id.mRecyclerView)
    }

    /**
     * 是否添加分割线
     *
     */
    open var isAddDividerItemDecoration = true

    /**
     * 是否启用加载更多功能
     *
     */
    open var isEnableLoadMore = true

    /**
     * 是否懒加载
     */
    var isLazyLoading = true

    /**
     * 是否为首次请求
     */
    open var mFirstRequest = true

    /**
     * 首次初始化起始量
     */
    val mPrimaryPageIndex = 1

    /**
     * 是否一直下拉刷新,如果为false,则表示用户没有下拉刷新的必要
     */
    open var isAlwaysRefresh = true

    /**
     * 当前请求的分页索引
     */
    var pageIndex = mPrimaryPageIndex

    /**
     * 总数据
     */
    open val mData: MutableList<T> = ArrayList()//数据集合

    /**
     * 空视图
     */
    open var listEmptyView: ViewGroup? = null

    /**
     * Assigned in onInitView; until then every showLoading or hideLoading call on it does nothing.
     */
    open var mLoading: LoadingLayout? = null//加载框架

    /**
     * 多个布局适配器
     */
    open var mAdapter: JssBaseMultiAdapter<T, P>? = null

    private var mInitView: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.g_base_simple_list_fragment
    }

    /**
     * Exactly one of this method and onInitView starts the first request, chosen by isLazyLoading.
     */
    override fun lazyInit() {
        super.lazyInit()
        //如果为懒加载，则应该等待初始化完后方能执行加载数据
        if (isLazyLoading) {
            onFirstRequest()
        }
    }

    /**
     * 创建适配器
     * @return JssBaseMultiAdapter<T, P>
     */
    open fun createAdapter(): JssBaseMultiAdapter<T, P> {
        // The provider source calls listItemProviderList when the adapter asks for providers.
        // mData is the list passed to the adapter, which the first-page branch of loadListDate
        // edits before notifying.
        return object : JssBaseMultiAdapter<T, P>(object : ProviderSource<T, P> {
            override fun listItemProvider(): List<P> {
                return listItemProviderList()
            }
        }, mData) {

        }
    }

    /**
     * 列表数据所要用的Provider
     */
    abstract fun listItemProviderList(): List<P>

    /**
     * 首次加载数据
     * 显示等待加载框,同时禁用下拉刷新和加载更多,失败时可点击重试
     */
    private fun onFirstRequest() {
        // Refresh and load-more are switched off so no second request starts while the first runs;
        // onEndUp switches them back on. The retry listener reruns this whole sequence.
        mLoading?.showLoading()
        mSwipeRefreshLayout?.isEnabled = false
        mAdapter?.loadMoreModule?.isEnableLoadMore = false
        mLoading?.setRetryListener {
            onFirstRequest()
        }
        onNetRequest()
    }

    /**
     * 进行网络请求
     * @return Unit
     */
    abstract fun onNetRequest()

    /**
     * 预备空数据视图
     */
    private fun preEmptyView() {
        // The StateLayout sits inside listEmptyView, which onInitView inflates; before that, these
        // calls do nothing.
        val stateLayout = listEmptyView?.findViewById<StateLayout>(R.id.mStateLayout)
        stateLayout?.setNoBackground(true)
        stateLayout?.setEmptyText(AppContextHolder.getContext().getString(R.string.g_base_no_msg))
        stateLayout?.showEmpty()
    }

    /**
     * 预备失败视图
     */
    open fun preFailedView(str: String? = null) {
        val stateLayout = listEmptyView?.findViewById<StateLayout>(R.id.mStateLayout)
        stateLayout?.setNoBackground(true)
        // With a network the caller's text is shown, falling back to the no-message string;
        // without one, str is ignored and the no-network text is shown.
        if (NetworkUtils.isAvailable()) {
            stateLayout?.setErrorTextEx(str ?: AppContextHolder.getContext().getString(R.string.g_base_no_msg))
            stateLayout?.showError()
        } else {
            stateLayout?.setErrorTextEx(AppContextHolder.getContext().getString(R.string.g_base_str_not_network))
            stateLayout?.showError()
        }
    }

    /**
     * 是否首个页
     *
     * @return
     */
    fun isFirstPage(): Boolean {
        // pageIndex starts at 1. After one onLoadMore it is 2, so this returns false until
        // onRefresh sets it back to 1.
        return pageIndex == mPrimaryPageIndex
    }

    /**
     * 加载列表数据，如果列表是空，则会展示对应的空视图
     *
     * @param ls
     */
    open fun loadListDate(ls: Collection<T>?) {
        Log.d(TAG, "loadListDate: $ls")
        Log.d(TAG, "loadListDate: ${mLoading == null}")
        // Null and empty are checked before the page, so an empty first page shows the empty view
        // and leaves mData as it was. Example: page 1 with 20 items replaces the list; page 2 with
        // 20 appends them; page 2 with none ends load-more.
        when {
            ls == null -> {//数据请求失败
                onFailed()
            }
            ls.isEmpty() -> {//没有更多数据
                onEmpty()
            }
            isFirstPage() -> {
                mData.clear()//清空所有数据
                mData.addAll(ls)//加载所获得数据
                mAdapter?.notifyDataSetChanged()
            }
            else -> {
                mAdapter?.addData(ls)
                mAdapter?.loadMoreModule?.loadMoreComplete()
            }
        }
        // Runs for all four branches, so the spinner and the refresh state are cleared whatever
        // the outcome.
        onEndUp()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the adapter's data and detaches this fragment from it, undoing attachFragment in
        // onInitView.
        mAdapter?.clears()
        mAdapter?.detachFragment()
    }

    /**
     * 加载空
     */
    fun onEmpty() {
        // On the first page the adapter switches to the empty view. On a later page, the items
        // already shown stay and load-more is marked finished.
        if (isFirstPage()) {
            preEmptyView()//显示没有数据视图,中心显示信息: 没有信息
            mAdapter?.isUseEmpty = true
        } else {
            mAdapter?.loadMoreModule?.loadMoreComplete()
            mAdapter?.loadMoreModule?.loadMoreEnd(false)
        }
    }

    /**
     * 加载结束
     */
    fun onEndUp() {
        // Also hides the full-screen loading layer shown by onFirstRequest.
        mLoading?.hideLoading()
        if (mSwipeRefreshLayout?.isRefreshing == true) {//正在刷新,进行结束
            mSwipeRefreshLayout?.isRefreshing = false
        }
        // This re-enables pull-to-refresh, which onFirstRequest and onLoadMore turned off, unless
        // isAlwaysRefresh is false, and load-more, which onFirstRequest and onRefresh turned off,
        // unless isEnableLoadMore is false.
        mSwipeRefreshLayout?.isEnabled = isAlwaysRefresh
        mAdapter?.loadMoreModule?.isEnableLoadMore = isEnableLoadMore
    }

    /**
     * 加载失败
     */
    open fun onFailed(str: String? = null) {
        // Same first-page split as onEmpty. Unlike loadListDate, this does not call onEndUp, so a
        // direct caller must call it to turn the controls back on.
        if (isFirstPage()) {
            preFailedView(str)//显示失败视图
            mAdapter?.isUseEmpty = true
        } else {
            mAdapter?.loadMoreModule?.loadMoreComplete()
            mAdapter?.loadMoreModule?.loadMoreEnd(false)
        }
    }

    /**
     * 添加固定布局
     * @param layoutId Int
     * @return Unit
     */
    fun addFixedContent(layoutId: Int) {
        // With attachToRoot true the layout is added to the container. If the container is still
        // null because the view does not exist yet, nothing is attached and the result is
        // discarded, so call this after the view exists. The same applies to the three methods
        // below.
        LayoutInflater.from(_mActivity)
            .inflate(
                layoutId,
                mContent,
                true
            )
    }

    /**
     * 添加固定header头部布局
     * @param layoutId Int
     * @return Unit
     */
    fun addFixedHeader(layoutId: Int) {
        LayoutInflater.from(_mActivity)
            .inflate(
                layoutId,
                headerFixed,
                true
            )
    }

    /**
     * 添加固定footer脚部布局
     * @param layoutId Int
     * @return Unit
     */
    fun addFixedFoot(layoutId: Int) {
        LayoutInflater.from(_mActivity)
            .inflate(
                layoutId,
                footerFixed,
                true
            )
    }

    /**
     * 添加mBag布局
     * @param layoutId Int
     * @return Unit
     */
    fun addBagLayout(layoutId: Int) {
        LayoutInflater.from(_mActivity)
            .inflate(
                layoutId,
                mBag,
                true
            )
    }

    /**
     *  添加列表头尾部布局
     * @return Unit
     */
    open fun addHeaderAndFooterInList() {

    }

    /**
     * 获得布局管理器
     *
     * @return RecyclerView.LayoutManager?
     */
    open fun getLayoutManager(): RecyclerView.LayoutManager? {
        // Vertical and not reversed.
        return LinearLayoutManager(_mActivity, LinearLayoutManager.VERTICAL, false)
    }

    /**
     * 添加列表分割线
     *
     * @return RecyclerView.ItemDecoration
     */
    open fun addItemDecoration(): RecyclerView.ItemDecoration {
        return DividerItemDecoration(
            _mActivity,
            DividerItemDecoration.VERTICAL
        )
    }

    /**
     * 初始化视图
     * 初始化列表相关控件
     *
     */
    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mLoading = view.findViewById(R.id.mLoading)
        mRecyclerView?.layoutManager = getLayoutManager()
        // The flag is read only here, so a subclass must set it before onInitView runs.
        if (isAddDividerItemDecoration) {
            val decoration = addItemDecoration()
            val count = mRecyclerView?.itemDecorationCount ?: 0
            if (count > 0) {
                var index = 0
                do {
                    mRecyclerView?.removeItemDecorationAt(index++)
                } while (index < count)
            }
            mRecyclerView?.addItemDecoration(decoration)
        }
        mRecyclerView?.setHasFixedSize(true)
        // The adapter exists only from here on, so addHeaderAndFooterInList, which runs next, can
        // use mAdapter.
        mAdapter = createAdapter()
        addHeaderAndFooterInList()//添加列表的头和尾部
        mAdapter?.footerWithEmptyEnable = true//显示空布局时也显示脚布局
        mAdapter?.headerWithEmptyEnable = true//显示空布局时也显示头布局
        mAdapter?.headerViewAsFlow = true//设置是否把header铺满一行
        mAdapter?.footerViewAsFlow = true//设置footer是否占满一行
        mAdapter?.attachFragment(this@MultiListFragment)
        mRecyclerView?.adapter = mAdapter
        mAdapter?.setOnItemClickListener(this)
        // The listener is registered only if load-more is enabled at this point. Turning
        // isEnableLoadMore on later makes onEndUp enable the module, but it registers no listener.
        if (isEnableLoadMore) {
            mAdapter?.loadMoreModule?.setOnLoadMoreListener(this)//主列表加载更多
        }
        mAdapter?.loadMoreModule?.isEnableLoadMore = isEnableLoadMore
        // 设置默认的加载动画
        mAdapter?.setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)
        //主列表刷新
        mSwipeRefreshLayout?.elevation = 0f
        mSwipeRefreshLayout?.setProgressBackgroundColorSchemeResource(android.R.color.white)
        mSwipeRefreshLayout?.setColorSchemeColors(ContextCompat.getColor(AppContextHolder.getContext(), R.color.g_base_primary_color))
        mSwipeRefreshLayout?.setOnRefreshListener(this)
        // A subclass hook that runs after the adapter and swipe layout are ready, but before the
        // empty view exists and before any first request.
        onInitView(savedInstanceState)

        // The root view is passed only for layout parameters and is not attached to it; the
        // adapter shows this view when isUseEmpty is true.
        listEmptyView = LayoutInflater.from(_mActivity)
            .inflate(R.layout.g_base_list_empty_view, view as ViewGroup, false) as ViewGroup

        mAdapter?.setEmptyView(listEmptyView!!)

        // Kept off so the empty view does not show before the first response; onEmpty and onFailed
        // turn it on.
        mAdapter?.isUseEmpty = false

        //如果为非懒加载,则首次加载应该立即进行
        if (!isLazyLoading) {
            // With lazy loading off, the first request starts as soon as the views are set up.
            onFirstRequest()
        }
    }

    /**
     * 加载更多监听器
     */
    override fun onLoadMore() {
        // Refresh is turned off while the next page loads, so a refresh cannot reset pageIndex
        // during the request; onEndUp turns it back on.
        mFirstRequest = false
        mSwipeRefreshLayout?.isEnabled = false
        pageIndex++
        onNetRequest()
    }

    /**
     * item点击监听器
     * @param adapter BaseQuickAdapter<*, *>
     * @param view View
     * @param position Int
     * @return Unit
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

    }

    /**
     * 顶部刷新监听器
     */
    override fun onRefresh() {
        // Resetting pageIndex makes isFirstPage true, so the response replaces the list. Load-more
        // stays off until onEndUp.
        mFirstRequest = false
        mAdapter?.loadMoreModule?.isEnableLoadMore = false
        pageIndex = mPrimaryPageIndex
        mAdapter?.clears()
        onNetRequest()
    }

    /**
     * An optional subclass hook called from the onInitView above.
     */
    open fun onInitView(savedInstanceState: Bundle?) {
    }

    /**
     * The flags above as subclasses set them, in setter form.
     */
    @JvmName("setAddDividerItemDecorationFlag")
    fun setAddDividerItemDecoration(value: Boolean) {
        // On the JVM a property named isX gets a setter named setX, so these functions would clash
        // with the properties' own setters without the JvmName renames.
        isAddDividerItemDecoration = value
    }

    /**
     * Setting this after onInitView changes only what onEndUp writes to the load-more module.
     */
    @JvmName("setEnableLoadMoreFlag")
    fun setEnableLoadMore(value: Boolean) {
        isEnableLoadMore = value
    }

    @JvmName("setAlwaysRefreshFlag")
    fun setAlwaysRefresh(value: Boolean) {
        isAlwaysRefresh = value
    }

    /**
     * A log tag used by the debug output in loadListDate.
     */
    companion object {
        private const val TAG = "MultiListFragment"
    }
}
