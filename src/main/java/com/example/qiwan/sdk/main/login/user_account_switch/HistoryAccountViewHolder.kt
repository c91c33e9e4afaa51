/*
 * Shows a list of saved accounts, with a delete button on each row, inside the view-holder
 * framework. initView copies the accounts from the subclass's onAccountList once, into a private
 * list that backs the adapter. A row tap sends its position to onAction. A delete first removes
 * the row from the adapter, then calls onItemDeleteAction with the same position, so an owner
 * holding its own list must remove that index too to stay in step. The size fields must be set
 * before layoutParams() is read.
 */
package com.example.qiwan.sdk.main.login.user_account_switch

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import app.account.User
import com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder.AbsViewHolder
import com.example.qiwan.sdk.R

abstract class HistoryAccountViewHolder(context: Context, mParentView: ViewGroup) :
    AbsViewHolder(context, mParentView), AdapterView.OnItemClickListener {
    private var mListView: ListView? = null
    private var mArrayAdapter: ArrayAdapter<User>? = null
    private val mLs: MutableList<User> = mutableListOf()
    /**
     * MATCH_PARENT until the owner sets real sizes before layoutParams() is read.
     */
    var mViewWidth = ViewGroup.LayoutParams.MATCH_PARENT
    var mViewHeight = ViewGroup.LayoutParams.MATCH_PARENT
    var onAction: ((Int?) -> Unit)? = null

    override fun getLayoutId(): Int {
        return R.layout.main_seven_play_history_account_view_holder
    }

    override fun initView() {
        mListView = mContentView?.findViewById(R.id.mListView)
        mLs.addAll(onAccountList())

        mArrayAdapter = object : ArrayAdapter<User>(
            mContext,
            R.layout.main_seven_play_login_option_item,
            R.id.seven_play_login_oi_tv,
            mLs
        ) {

            // Rows are recycled, so each bind sets the nick and a fresh delete listener. A null
            // nick shows as empty text. The captured position is correct for this bind.
            // ArrayAdapter.remove notifies the list, so the remaining rows rebind with their
            // shifted positions.
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view: View = super.getView(position, convertView, parent)
                view.findViewById<TextView>(R.id.seven_play_login_oi_tv).text =
                    mLs[position].nick ?: ""
                view.findViewById<View>(R.id.seven_play_login_delete).setOnClickListener {
                    onDelete(position)
                }
                return view
            }
        }
        mListView?.apply {
            adapter=mArrayAdapter
            setOnItemClickListener(this@HistoryAccountViewHolder)
        }
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val result: FrameLayout.LayoutParams = super.layoutParams()
        result.width = mViewWidth
        result.height = mViewHeight
        return result
    }

    abstract fun onAccountList(): List<User>

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // position comes straight from the ListView, so onAction never receives null from here.
        if (onAction != null) onAction!!.invoke(position)

    }
    private fun onDelete(position: Int){
        // The index is read before removal, so the callback below gets the position the row had,
        // e.g. 1 when the second of three accounts is deleted.
        mArrayAdapter?.remove(mArrayAdapter?.getItem(position))
        if (onItemDeleteAction != null) onItemDeleteAction!!.invoke(position)
    }

    var onItemDeleteAction: ((Int?) -> Unit)? = null
}
