/*
 * Shows the user's work orders from "/serviceWorkOrderList" in two grid lists, split by each
 * item's state, with pull-to-refresh and paged load-more. Every load path (first load, retry,
 * pull-to-refresh, load-more, the sticky "To_Refresh" event and the send page's notify) ends in
 * getWorkOrderList. Its success goes through handingList into onDataFill, and its error or failure
 * shows the error view only for the first page. pageIndex is the shared state: isFirstPage
 * compares it with pageIndexPri to choose between resetting and appending items, and between
 * finishing a refresh and finishing a load-more. onInitView creates the adapters and refresh
 * layout before the first request, and the callbacks reach them through null-safe calls.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.my_issue_history

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import com.blankj.utilcode.util.DebouncingUtils
import com.example.qi.wan.game.xy_365_base.GPlayBaseFragment
import com.example.qi.wan.game.xy_365_base.uitl.EventNotify
import com.example.qi.wan.game.xy_365_base.widgets.statelayout.StateLayout
import com.example.qi.wan.game.xy_365_base.widgets.xview.XGridLayout
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.gift_bag.sub_page.charge.view.SevenPlayLoadingView
import com.example.qiwan.sdk.main.gift_bag.sub_page.charge.view.SevenPlaySinaRefreshView
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.OnLineFragment
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import java.util.regex.Pattern
import api.RetrofitRequest
import network.bean.RequestType
import app.adapter.BaseListAdapter
import app.adapter.ViewHelper
import app.history.MyHistoryBean
import app.history.MyHistoryListBean
import app.network.ErrorListener
import app.network.FailureListener
import app.network.SuccessListener
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter

/**
 * Also serves as the click listener for the back view and the hand-over view, both registered in
 * onInitView.
 */
class MyHistoryFragment: GPlayBaseFragment(), View.OnClickListener {

    private var refreshLayout: TwinklingRefreshLayout? = null
    private var mLoading: StateLayout? = null
    private var handingFrame: View? = null
    private var handingOverFrame: View? = null
    private var handingOverList: XGridLayout? = null
    private var handingList: XGridLayout? = null
    private var handingOverListAdapter: BaseListAdapter<MyHistoryBean>? = null
    private var handingListAdapter: BaseListAdapter<MyHistoryBean>? = null
    /**
     * One-based page number sent as "page". It is raised before each load-more request and reset
     * to pageIndexPri by refresh and first load.
     */
    private var pageIndex: Int = pageIndexPri

    private var mTitle: String = ""

    /**
     * Index of the last item in each adapter, or -1 when it is empty. bindView hides the mLine
     * divider only at this position, so the final row has no line under it.
     */
    private var handingOverListLastPos = -1
    private var handingListLastPos = -1

    companion object {

        const val pageIndexPri = 1;

        /**
         * The title travels in the arguments bundle under "mTitle", and onCreate reads it back
         * from there.
         */
        fun newInstance(mTitle: String): MyHistoryFragment {
            val fragment = MyHistoryFragment();
            fragment.arguments = bundleOf(
                "mTitle" to mTitle
            );
            return fragment;
        }

    }

    /**
     * The index is raised before the request, so both the "page" parameter and isFirstPage see the
     * new value. After page 1, load-more asks for page 2, and onDataFill appends instead of
     * resetting.
     */
    private fun doLoadMore() {
        this.pageIndex++;
        this.getWorkOrderList();
    }

    /**
     * Unlike onFirstLoading, this leaves the state layout and the enabled refresh controls as they
     * are, because it runs from pull-to-refresh and from notifications while content may be on
     * screen.
     */
    private fun doRefresh() {
        this.handingOverListAdapter?.clear();
        this.handingListAdapter?.clear();
        this.pageIndex = pageIndexPri;
        this.getWorkOrderList();
    }

    override fun getLayoutId(): Int {
        return R.layout.main_my_history_fragment;
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.mNavBack -> {
                pop();
            }
            R.id.history_hand_over -> {
                // DebouncingUtils.isValid rejects a repeat tap on the same view inside its
                // debounce window, so a quick double tap opens only one send page.
                if (DebouncingUtils.isValid(v)) {
                    val fragment = MyIssueSendFragment.create(this.mTitle);
                    // When the send page notifies, the list is fetched again from page 1.
                    fragment.onNotify = {
                        doRefresh();
                    }
                    start(fragment);
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the argument is missing, mTitle keeps its empty default.
        arguments?.getString("mTitle", "")?.let {
            this.mTitle = it;
        }
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        refreshLayout = view.findViewById(R.id.refreshLayout);
        mLoading = view.findViewById(R.id.mLoading);
        handingFrame = view.findViewById(R.id.handingFrame);
        handingOverFrame = view.findViewById(R.id.handingOverFrame);
        handingList = view.findViewById(R.id.handingList);
        handingOverList = view.findViewById(R.id.handingOverList);

        // The retry action restarts from page 1 and shows the loading view again.
        mLoading?.setNoBackground(true);

        mLoading?.setMRetryAction {
            onFirstLoading();
        }

        // Adapter for items whose state is not "2". It sets the unread count as text and shows
        // that badge only when the text is non-empty, for example "3" shows and "" hides.
        handingListAdapter = object : BaseListAdapter<MyHistoryBean>(_mActivity, R.layout.main_my_history_fragment_item_list) {
            override fun bindView(holder: ViewHelper?, item: MyHistoryBean?, position: Int) {
                holder?.let {
                    it.setText(R.id.orderNumTv, item?.orderNum?.trim()?.toString())
                        ?.setText(R.id.dateTv, item?.date)
                        ?.setText(R.id.descriptionTv, replaceBlank(item?.description))
                        ?.setText(R.id.stateName, item?.stateName)
                        ?.setText(R.id.unReading, item?.getNoReadNum())
                        ?.setVisible(R.id.unReading, (item?.getNoReadNum()?.length?:0) != 0)
                        ?.setVisible(R.id.mLine, handingListLastPos != position)
                        ?.loadImageWithPlaceholder(R.id.mUserAvatar, item?.avatarImages?:"", R.mipmap.main_seven_play_service_icon_true)
                        ?.setClickListener {
                            enterMsg(item, it);
                        }
                }
            }
        };
        handingList?.setAdapter(handingListAdapter);
        // Int.MAX_VALUE is passed so that no smaller item cap is set on this grid as pages
        // accumulate.
        handingList?.setMaxItem(Int.MAX_VALUE);

        // Adapter for items whose state is "2". It sets only the unread badge's visibility, not
        // its text, and loads the avatar with loadImageFromUrl and a different placeholder.
        handingOverListAdapter = object : BaseListAdapter<MyHistoryBean>(_mActivity, R.layout.main_my_history_fragment_item_list) {
            override fun bindView(holder: ViewHelper?, item: MyHistoryBean?, position: Int) {
                holder?.let {
                    it.setText(R.id.orderNumTv, item?.orderNum)
                        ?.setText(R.id.dateTv, item?.date)
                        ?.setText(R.id.descriptionTv, replaceBlank(item?.description))
                        ?.setText(R.id.stateName, item?.stateName)
                        ?.setVisible(R.id.unReading, (item?.getNoReadNum()?.length?:0) != 0)
                        ?.loadImageFromUrl(R.id.mUserAvatar, R.mipmap.main_seven_play_service_icon_false, item?.avatarImages?:"")
                        ?.setVisible(R.id.mLine, handingOverListLastPos != position)
                        ?.setClickListener {
                            enterMsg(item, it);
                        }
                }
            }
        };
        handingOverList?.setAdapter(handingOverListAdapter);
        handingOverList?.setMaxItem(Int.MAX_VALUE);

        // The view with id mNavBack is both the back button and the title text.
        val titleTv = view.findViewById<TextView>(R.id.mNavBack);
        titleTv?.setText(this.mTitle);

        for (id in intArrayOf(R.id.mNavBack, R.id.history_hand_over)) {
            view.findViewById<View>(id).setOnClickListener(this);
        }

        // This reloads from page 1 whenever a "To_Refresh" event is posted. Because the observer
        // is sticky, it can also fire when it is registered.
        EventNotify.getInstance().with("To_Refresh").observerSticky(this, true) {
            doRefresh();
        }

        // Pull-down shows the refresh header, and load-more shows the loading footer.
        this.refreshLayout?.setHeaderView(SevenPlaySinaRefreshView(_mActivity));
        this.refreshLayout?.setBottomView(SevenPlayLoadingView(_mActivity))
        this.refreshLayout?.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout) {
                super.onLoadMore(refreshLayout)
                doLoadMore();
            }

            override fun onRefresh(refreshLayout: TwinklingRefreshLayout) {
                super.onRefresh(refreshLayout)
                doRefresh();
            }
        });

        // The first request goes out last, after the adapters, listeners and refresh views are in
        // place.
        onFirstLoading();

    }

    /**
     * Opens the chat page for one work order. workId falls back to an empty string when the item
     * or its workId is null.
     */
    private fun enterMsg(item: MyHistoryBean?, view: View) {
        if (!DebouncingUtils.isValid(view)) return;
        start(OnLineFragment.create(this.mTitle, item?.workId?:""));
    }

    /**
     * Clears both lists and shows the full-page loading view. It turns off refresh and load-more
     * until handingList or onEmpty turns them back on, so no pull starts a second request while
     * the first page is in flight.
     */
    private fun onFirstLoading() {
        this.handingOverListAdapter?.clear();
        this.handingListAdapter?.clear();
        this.mLoading?.showLoading();
        this.pageIndex = pageIndexPri;
        this.refreshLayout?.setEnableLoadmore(false)
        this.refreshLayout?.setEnableRefresh(false)
        this.getWorkOrderList();
    }

    /**
     * Asks for 10 items per page. An error or failure on page 1 shows the error view with retry.
     * On a later page it only stops the footer and turns load-more off.
     */
    private fun getWorkOrderList() {
        RetrofitRequest
            .newBuilder(
                RequestType(MyHistoryListBean::class.java)
            )
            .addParam("pagesize", 10)
            .addParam("page", this.pageIndex)
            .setUrl("/serviceWorkOrderList")
            .setSuccessListener(object : SuccessListener<MyHistoryListBean>{
                override fun onSuccess(response: MyHistoryListBean?) {
                    handingList(response);
                }
            })
            .setErrorListener(object : ErrorListener{
                override fun onError(code: Int, msg: String) {
                    if (isFirstPage()) {
                        mLoading?.setErrorText(msg);
                        mLoading?.showError();
                        refreshLayout?.finishRefreshing();
                    } else {
                        refreshLayout?.finishLoadmore();
                        refreshLayout?.setEnableLoadmore(false)
                    }
                    Log.d("IError", "onError: $msg");
                }

            })
            .setFailureListener(object : FailureListener {
                override fun onFailure() {
                    if (isFirstPage()) {
                        mLoading?.setErrorTextEx(
                            SevenPlaySDK.getContext().getString(R.string.str_not_network)
                        );
                        mLoading?.showError()
                        refreshLayout?.finishRefreshing();
                    } else {
                        refreshLayout?.finishLoadmore()
                        refreshLayout?.setEnableLoadmore(false)
                    }
                }
            })
            .build()
            .post()
    }

    private fun handingList(response: MyHistoryListBean?) {
        // A null or empty list counts as the end of the data and goes to onEmpty. Otherwise the
        // content is shown, and a successful first page is what turns refresh and load-more on.
        if (response?.list != null && response.list!!.isNotEmpty()) {
            this.mLoading?.showContent();
            onDataFill(response);
            if (this.isFirstPage()) {
                this.refreshLayout?.finishRefreshing();
                this.refreshLayout?.setEnableLoadmore(true)
                this.refreshLayout?.setEnableRefresh(true)
            } else {
                refreshLayout?.finishLoadmore()
            }
        } else {
            this.onEmpty();
        }
    }

    /**
     * True only while pageIndex equals pageIndexPri, that is, for first load, refresh, or an error
     * on page 1.
     */
    private fun isFirstPage(): Boolean {
        return this.pageIndex == pageIndexPri;
    }

    /**
     * Splits one page by state. For states "2", "1", "2", the hand-over list gets two items and
     * the other list gets one. On page 1 they replace the adapters' items, and on later pages they
     * are appended.
     */
    private fun onDataFill(response: MyHistoryListBean?) {

        val myHistoryListBeanR = ArrayList<MyHistoryBean>();
        val myHistoryListBeanW = ArrayList<MyHistoryBean>();

        response?.list?.forEach {
            if (it.state == "2") {
                myHistoryListBeanR.add(it);
            } else {
                myHistoryListBeanW.add(it);
            }
        }

        if (this.isFirstPage()) {
            this.handingOverListAdapter?.resetItems(myHistoryListBeanR);
        } else {
            this.handingOverListAdapter?.addAll(myHistoryListBeanR);
        }

        if (this.isFirstPage()) {
            this.handingListAdapter?.resetItems(myHistoryListBeanW)
        } else {
            this.handingListAdapter?.addAll(myHistoryListBeanW)
        }

        // Computed from the adapters' full item lists, not from this page alone. With 3 items in
        // total the value is 2, so only position 2 hides its divider.
        this.handingOverListLastPos = (handingOverListAdapter?.getItems()?.size?:0) - 1;
        this.handingListLastPos = (handingListAdapter?.getItems()?.size?:0) - 1;

        this.handingListAdapter?.notifyDataSetChanged();
        this.handingOverListAdapter?.notifyDataSetChanged();

        // A frame is hidden whenever its list ends up empty, so a single-state page still shows
        // only one section.
        this.handingFrame?.visibility = if (handingListAdapter?.getItems()?.isEmpty() == true) View.GONE else View.VISIBLE;
        this.handingOverFrame?.visibility = if (handingOverListAdapter?.getItems()?.isEmpty() == true) View.GONE else View.VISIBLE;

    }

    /**
     * On page 1, the empty view is shown but pull-to-refresh stays on so the user can try again.
     * On a later page, an empty result means no more data, so load-more is switched off.
     */
    private fun onEmpty() {
        if (this.isFirstPage()) {
            this.mLoading?.setNoBackground(true);
            this.mLoading?.showEmpty();
            this.refreshLayout?.finishRefreshing();
            this.refreshLayout?.setEnableLoadmore(false)
            this.refreshLayout?.setEnableRefresh(true)
        } else {
            this.refreshLayout?.finishLoadmore()
            this.refreshLayout?.setEnableRefresh(true)
            this.refreshLayout?.setEnableLoadmore(false)
        }
    }

    /**
     * The pattern matches any run of whitespace, so all whitespace is removed. For example "a
     * b\nc" becomes "abc", and null becomes "".
     */
    private fun replaceBlank(str: String?): String {
        val dest: String
        if (str == null) {
            return ""
        } else {
            val p = Pattern.compile("\\s*|\t|\r|\n")
            val m = p.matcher(str)
            dest = m.replaceAll("")
            return dest
        }
    }
}
