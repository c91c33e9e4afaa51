/*
 * Shows a paged list of service questions fetched from /serviceQuestionList, with a search box
 * that lays results over the page and a header of past search picks. Each edit of the search field
 * rebuilds an IssueSearchHolder inside the panel view and turns off swipe refresh while it shows.
 * Picking a result records it in the header, opens IssueDetailFragment and clears the field, which
 * hides the overlay again. List rows, header entries and search results all open
 * IssueDetailFragment behind a debounce, and the back key closes the top panel content before
 * default handling runs.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.issue

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.qi.wan.game.xy_365_base.SimpleListFragment
import com.example.qi.wan.game.xy_365_base.recycler.JssBaseViewHolder
import com.example.qi.wan.game.xy_365_base.uitl.AnimUtils
import com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder.ContentViewProxy
import com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder.ViewHolderContentView
import com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder.ViewHolderPanelView
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import app.account.AccountUtils
import app.issue.model.IssueBean
import app.issue.model.IssueBeanList
import app.issue.model.IssueSummary
import app.network.ErrorListener
import app.network.FailureListener
import app.network.SuccessListener
import api.RetrofitRequest
import network.bean.RequestType

class IssueFragment : SimpleListFragment<IssueBean>(), View.OnClickListener, ContentViewProxy {

    companion object {
        private val TAG = "IssueFragment"

        /**
         * The title travels in the arguments bundle under "mTitle" so that onCreate can read it
         * back after the fragment is recreated.
         */
        fun newInstance(mTitle: String): IssueFragment {
            val args = Bundle()
            args.putString("mTitle", mTitle)
            val fragment = IssueFragment()
            fragment.arguments = args
            return fragment
        }

    }

    private var mIssueSearchHolder: IssueSearchHolder? = null
    private var mSearch: EditText? = null
    private var mTitle: String = ""

    private var mPanelView: ViewHolderPanelView? = null

    override fun getItemLayout(): Int {
        return R.layout.main_issue_fragment_list_item
    }

    /**
     * Consumes the back key while the panel has a content view on top, removing that view's
     * current proxy instead of leaving the page; default back handling runs only when there is no
     * such view.
     */
    override fun onBackPressedSupport(): Boolean {
        val lastViewHolderContentView =
            mPanelView?.getLastViewHolderContentView()
        return if (lastViewHolderContentView != null) {
            lastViewHolderContentView.mCurrentProxy
                ?.removeFromParent()
            true
        } else {
            super.onBackPressedSupport()
        }
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.mNavBack) {
            pop()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to an empty title when the arguments lack "mTitle", such as when the fragment
        // was built without newInstance.
        mTitle = arguments?.getString("mTitle", "") ?: ""
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)

        addBagLayout(R.layout.main_seven_play_bg_layout)

        addFixedHeader(R.layout.main_issue_fragment_header)
        addFixedContent(R.layout.main_issue_fragment_content)

        // mNavBack is both the title text and the back button; onClick pops this fragment when it
        // is tapped.
        headerFixed?.findViewById<TextView>(R.id.mNavBack)
            ?.setText(mTitle)

        // The search overlay is attached to this panel, so showPop and both remove methods depend
        // on it being found here.
        mPanelView =
            mContent?.findViewById(R.id.mContainer) as ViewHolderPanelView?

        view?.findViewById<View>(R.id.mNavBack)?.setOnClickListener(this)

        mSearch = view?.findViewById(R.id.mSearchTv)
        mSearch?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            // Runs on every edit, including the programmatic clear in the result click handler, so
            // the overlay is rebuilt or hidden to match the current text.
            override fun afterTextChanged(s: Editable?) {
                showPop()
            }
        })
    }

    /**
     * Discards the previous search holder first so only one overlay exists; for input "ab" it
     * builds a new holder searching "ab", while an empty field only hides the content area.
     */
    private fun showPop() {
        mIssueSearchHolder?.removeFromParent()
        val s = mSearch?.text?.toString() ?: ""
        if (s.isEmpty()) {
            mContent?.apply { AnimUtils.hide(this) }
            return
        }
        mContent?.apply { AnimUtils.show(this) }
        // Swipe refresh stays off while results cover the list; removeAllFromParent sets it back
        // according to isAlwaysRefresh.
        mSwipeRefreshLayout?.isEnabled = false
        mIssueSearchHolder = IssueSearchHolder(
            _mActivity,
            mPanelView as ViewGroup
        ).setSearchText(s)
            .setItemClickListener { mBean: IssueSummary? ->
                hideSoftInput()
                mBean?.apply{
                    mHeader?.addItem(this)
                }
                // Uses the same key format as onItemClick, so one question cannot be opened twice
                // within 2000 ms through either path.
                if (DebouncingUtils.isValid("IssueFragment-${mBean?.questionId}", 2000)) {
                    mBean?.apply {
                        start(IssueDetailFragment.newInstance(questionId))
                    }
                }
                // Clearing the text fires afterTextChanged, so showPop runs again with an empty
                // string, removes this holder and hides the content area.
                mSearch?.setText("")
                mContent?.apply { AnimUtils.hide(this) }
            }
        mIssueSearchHolder?.addToParent(this)
    }

    override fun convertItem(helper: JssBaseViewHolder?, item: IssueBean) {
        helper?.setText(R.id.mTitle, item.title)
            ?.setText(R.id.mDes, item.description)
    }


    override fun onItemClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        super.onItemClick(adapter, view, position)
        val item = mAdapter?.getItem(position)
        // A null item leads to an empty questionId being passed to the detail fragment.
        if (DebouncingUtils.isValid("IssueFragment-${item?.questionId}", 2000)) {
            start(IssueDetailFragment.newInstance(item?.questionId ?: ""))
        }
    }

    private var mHeader: IssueFragmentListHeaderView? = null
    /**
     * The history header is added above the list rows; its entries open the detail page debounced
     * on this fragment's root view rather than per question.
     */
    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        mHeader = IssueFragmentListHeaderView(_mActivity)
        mHeader?.onItemClick = {
            if (DebouncingUtils.isValid(requireView())) {
                it?.apply {
                    start(IssueDetailFragment.newInstance(questionId))
                }
            }
        }
        mAdapter?.addHeaderView(mHeader!!)
    }

    override fun onNetRequest() {
        RetrofitRequest.newBuilder(
            RequestType<IssueBeanList>(IssueBeanList::class.java)
        )
            .setUrl("/serviceQuestionList")
            .addParam("uid", AccountUtils.getUid())
            .addParam("token", AccountUtils.getToken())
            .addParam("page", pageIndex)
            .setSuccessListener(object :
                SuccessListener<IssueBeanList> {
                override fun onSuccess(mResult: IssueBeanList?) {
                    loadListDate(mResult?.list)
                }
            })
            .setErrorListener(object : ErrorListener {
                // Both error paths call loadListDate(null) before onFailed; a transport failure
                // reports the no-network string instead of a server message.
                override fun onError(
                    code: Int,
                    msg: String
                ) {
                    Log.d(TAG, "onError: $msg")
                    loadListDate(null)
                    onFailed(msg)
                }
            })
            .setFailureListener(object : FailureListener {
                override fun onFailure() {
                    loadListDate(null)
                    onFailed(
                        SevenPlaySDK.getContext()
                            .getString(R.string.str_not_network)
                    )
                }
            }).build().post()
    }

    /**
     * These overrides delegate to ContentViewProxy's own implementations, naming that supertype
     * explicitly.
     */
    override fun onReViews() {
        super<ContentViewProxy>.onReViews()
    }

    override fun onStateChanged(
        owner: LifecycleOwner,
        event: Lifecycle.Event
    ) {
        super<ContentViewProxy>.onStateChanged(owner, event)
    }

    /**
     * Undoes what showPop set up: after the proxy's own removal it detaches the top panel view,
     * restores swipe refresh to isAlwaysRefresh and hides the content area.
     */
    override fun removeAllFromParent() {
        super<ContentViewProxy>.removeAllFromParent()
        val lastViewHolderContentView =
            mPanelView?.getLastViewHolderContentView()
        if (lastViewHolderContentView != null) {
            mPanelView?.removeView(lastViewHolderContentView)
        }
        mSwipeRefreshLayout?.setEnabled(isAlwaysRefresh)
        mContent?.apply { AnimUtils.hide(this) }
    }

    /**
     * Unlike removeAllFromParent, this only detaches the top panel view and leaves swipe refresh
     * and the content area as they are.
     */
    override fun removeFromParent() {
        super<ContentViewProxy>.removeFromParent()
        val lastViewHolderContentView =
            mPanelView?.getLastViewHolderContentView()
        if (lastViewHolderContentView != null) {
            mPanelView?.removeView(lastViewHolderContentView)
        }
    }

    override fun addToParent(mView: ViewHolderContentView?) {
        super<ContentViewProxy>.addToParent(mView)
    }
}
