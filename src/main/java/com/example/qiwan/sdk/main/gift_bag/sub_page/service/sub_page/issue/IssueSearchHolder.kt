/*
 * A full-screen popup that searches issues for the current account's uid and token plus the search
 * text, and lists the issue summaries it gets back. initView sets up the list, shows the loading
 * state and starts the single request. The request reads mSearchText only then. A result with no
 * items, a server error or a network failure all remove the popup without calling the listener.
 * Picking a row passes that summary to the listener. Tapping mZone passes null instead. In both
 * cases the holder then removes itself.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.issue

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ListView
import api.RetrofitRequest
import app.account.AccountUtils
import app.issue.model.IssueSearchList
import app.issue.model.IssueSummary
import app.network.ErrorListener
import app.network.FailureListener
import app.network.SuccessListener
import com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder.AbsViewHolder
import com.example.qi.wan.game.xy_365_base.widgets.statelayout.StateLayout
import com.example.qiwan.sdk.R
import network.bean.RequestType

class IssueSearchHolder(context: Context, mParentView: ViewGroup) :
    AbsViewHolder(context, mParentView), AdapterView.OnItemClickListener,
    View.OnClickListener {
    private var mLoading: StateLayout? = null
    private var mListView: ListView? = null
    private var mAdapter: ArrayAdapter<IssueSummary>? = null
    override fun getLayoutId(): Int {
        return R.layout.main_issue_search_pop
    }

    override fun initView() {
        // Stops the parent from intercepting touch events that start on this popup.
        mContentView?.parent?.requestDisallowInterceptTouchEvent(true)
        mLoading = mContentView?.findViewById(R.id.mLoading)
        mListView = mContentView?.findViewById(R.id.mListView)
        mLoading?.setNoBackground(true)
        // ArrayAdapter puts each IssueSummary's toString() into the mIconText view of the row
        // layout.
        mAdapter = ArrayAdapter(mContext, R.layout.main_issue_search_pop_list_item, R.id.mIconText)
        mListView?.adapter = mAdapter
        mListView?.onItemClickListener = this
        // Every id in this array is sent to onClick. Only mZone is here now.
        intArrayOf(
            R.id.mZone,
        ).forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }
        getSearch()
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            height = ViewGroup.LayoutParams.MATCH_PARENT
            gravity = Gravity.TOP
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mZone -> {
                // Null tells the caller the popup closed without a choice.
                mItemClickListener?.invoke(null)
                removeFromParent()
            }
        }
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The position maps straight to the adapter item, because the list has no header rows.
        mItemClickListener?.invoke(mAdapter?.getItem(position))
        removeFromParent()
    }

    /**
     * The callback receives the chosen summary, or null when the popup is dismissed through mZone.
     */
    private var mItemClickListener: ((IssueSummary?) -> Unit)? = null
    fun setItemClickListener(mItemClickListener: ((IssueSummary?) -> Unit)?): IssueSearchHolder {
        this.mItemClickListener = mItemClickListener
        return this
    }

    private var mSearchText = ""
    fun setSearchText(mSearchText: String): IssueSearchHolder {
        this.mSearchText = mSearchText
        return this
    }

    /**
     * Posts the search and fills the adapter once. Every outcome other than a non-empty list
     * closes the popup.
     */
    private fun getSearch() {
        mLoading?.showLoading()
        val uid = AccountUtils.getUid()
        val token = AccountUtils.getToken()
        RetrofitRequest.newBuilder(
            RequestType(
                IssueSearchList::class.java,
            )
        ).setUrl("/serviceQuestionSearch")
            .addParam("uid", uid)
            .addParam("token", token)
            .addParam("search", mSearchText)
            .setSuccessListener(object : SuccessListener<IssueSearchList?> {
                override fun onSuccess(response: IssueSearchList?) {
                    val ls = response?.list
                    // A null response, a null list and an empty list are all treated as no result.
                    if (ls.isNullOrEmpty()) {
                        removeFromParent()
                    } else {
                        mLoading?.showContent()
                        // addAll appends to the adapter and does not clear it. This holds only one
                        // batch because getSearch runs once per initView.
                        mAdapter?.addAll(ls)
                    }
                }
            })
            .setErrorListener(object : ErrorListener {
                override fun onError(code: Int, msg: String) {
                    removeFromParent()
                }
            })
            .setFailureListener(object : FailureListener {
                override fun onFailure() {
                    removeFromParent()
                }
            })
            .build()
            .post()
    }
}
