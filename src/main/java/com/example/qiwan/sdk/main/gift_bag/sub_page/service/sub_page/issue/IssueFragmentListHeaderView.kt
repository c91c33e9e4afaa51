/*
 * Keeps a per-user history of issue summaries, shown as a clickable flow of titles above the issue
 * list. Entries are loaded from CacheHelper as JSON when the view is built and added newest-first
 * by addItem with duplicates dropped. They are written back on every add and on detach, and the
 * clear button wipes the cache, the adapter and the duplicate set together. A tap on a title is
 * forwarded to onItemClick, which the owning fragment sets.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.issue

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.blankj.utilcode.util.GsonUtils
import com.example.qi.wan.game.xy_365_base.widgets.xview.XFlowLayout
import com.example.qiwan.sdk.R
import ikidou.reflect.TypeBuilder
import app.account.AccountUtils
import app.adapter.BaseListAdapter
import app.adapter.ViewHelper
import app.cache.CacheHelper
import app.issue.model.IssueSummary

class IssueFragmentListHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle), View.OnClickListener {
    /**
     * Holds each entry's toString() value to reject duplicates, so two summaries with the same
     * string form count as one; it must change together with the adapter.
     */
    val historySet = HashSet<String>()
    private val contentView: View
    private val recyclerView: XFlowLayout
    private val adapter: BaseListAdapter<IssueSummary>
    /**
     * Builds the List<IssueSummary> type at runtime so Gson knows the element type, then fills
     * both the adapter and the duplicate set from the stored JSON.
     */
    private fun getFromHistory() {
        val list = GsonUtils.fromJson<List<IssueSummary>>(
            CacheHelper.getInstance().getString(getHistoryKey()),
            TypeBuilder.newInstance(List::class.java)
                .beginSubType(IssueSummary::class.java).endSubType()
                .build()
        )
        adapter.setItems(list)
        for (i in list) {
            historySet.add(i.toString())
        }
    }

    fun addItem(mBean: IssueSummary?) {
        if (mBean == null) {
            return
        }
        // HashSet.add returns false when the value is already present, so a repeated pick neither
        // reorders nor re-saves the history.
        if (!historySet.add(mBean.toString())) {
            return
        }
        // New entries go to the front; an empty list takes a plain add instead.
        if (adapter.getItems().isNotEmpty()) {
            adapter.addFirst(mBean)
        } else {
            adapter.add(mBean)
        }
        contentView.setVisibility(View.VISIBLE)
        saveHistory()
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.mClear) {
            // Cache, adapter and duplicate set are cleared together so they stay in step, then the
            // section is hidden.
            CacheHelper.getInstance().putString(getHistoryKey(), "")
            adapter.clear()
            historySet.clear()
            contentView.setVisibility(GONE)
        }
    }

    /**
     * History is persisted on detach and by addItem, since a header scrolled out of the list is
     * not attached when the page closes.
     */
    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        saveHistory()
    }

    fun getHistoryKey(): String {
        // Scoped by uid, so for uid 42 the history is stored under "IssueFragmentListHeader-42"
        // and accounts do not share entries.
        return "IssueFragmentListHeader-" + AccountUtils.getUid()
    }

    fun saveHistory() {
        CacheHelper.getInstance()
            .putString(getHistoryKey(), GsonUtils.toJson(adapter.getItems()))
    }

    init {
        // Inflation must come before the findViewById calls, and the adapter must be assigned
        // before getFromHistory fills it.
        LinearLayout.inflate(context, R.layout.main_issue_fragment_list_header_view, this)
        contentView = findViewById<View>(R.id.mContent)
        recyclerView = findViewById<XFlowLayout>(R.id.mRecyclerView)
        adapter = object : BaseListAdapter<IssueSummary>(
            context,
            R.layout.main_issue_fragment_list_header_view_item
        ) {
            override fun bindView(
                helper: ViewHelper?,
                item: IssueSummary?,
                position: Int
            ) {
                helper?.setText(R.id.mTextView, item?.title)
                    ?.setClickListener(View.OnClickListener {
                        onItemClick?.invoke(item)

                    })
            }
        }
        recyclerView.setAdapter(adapter)
        // Any exception while reading or parsing the stored history is printed and construction
        // carries on; the section is then hidden if the adapter holds no items.
        try {
            getFromHistory()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (adapter.getItems().size <= 0) {
            contentView.setVisibility(View.GONE)
        }
        findViewById<View>(R.id.mClear).setOnClickListener(this)
    }

    /**
     * Declared after init, so its null initializer runs after the init block; row click lambdas
     * read it only when tapped, so a handler the fragment sets later is the one used.
     */
    var onItemClick: ((IssueSummary?) -> Unit)? = null

    companion object
}
