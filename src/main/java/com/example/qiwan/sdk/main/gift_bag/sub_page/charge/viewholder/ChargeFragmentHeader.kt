/*
 * Shows the charge list's header: a horizontal list of account types, plus the receiving name,
 * account, remark and money totals of the selected type. The list data and the selected index live
 * in the ChargeResponse returned by chargeBeanProvider, so the provider must be set before upData
 * is called. upData picks the default type, fills the list and refreshes the text. Tapping a type
 * writes its position back into that model, redraws the list, runs mCallback and refreshes the
 * text. addItem, removeItem, containItem and isHaveAddCus forward to the selected ChargeBean, and
 * upDataMoney shows its totals.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.charge.viewholder

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ClipboardUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.example.qi.wan.game.xy_365_base.recycler.JssBaseQuickAdapter
import com.example.qi.wan.game.xy_365_base.recycler.JssBaseViewHolder
import com.example.qi.wan.game.xy_365_base.uitl.ToastUtil
import com.example.qi.wan.game.xy_365_base.widgets.xview.LineLayout
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import charge.ChargeBean
import charge.ChargeResponse
import charge.ChargeItem

/**
 * The selected account type is stored in the model returned by chargeBeanProvider, not in this view.
 * While chargeBeanProvider is null, the index reads as -1 and most methods do nothing.
 */
class ChargeFragmentHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LineLayout(context, attrs, defStyleAttr), OnItemClickListener {

    // The layout must be inflated before the views below are looked up.
    init {
        inflate(context, R.layout.main_charge_fragment_list_header, this)
    }

    /**
     * Property initializers and init blocks run in declaration order, so these lookups come after
     * the inflate above.
     */
    private val receiving: TextView = findViewById(R.id.receiving)
    private val account: TextView = findViewById(R.id.account)
    private val remark: TextView = findViewById(R.id.remark)
    private val money: TextView = findViewById(R.id.money)

    private val to_money: TextView = findViewById(R.id.to_money)

    private val accountTypeList: RecyclerView = findViewById(R.id.accountTypeList)
    private lateinit var mAccountTypeAdapter: JssBaseQuickAdapter<ChargeBean>
    var chargeBeanProvider: (() -> ChargeResponse?)? = null
    var mCallback: (() -> Unit)? = null

    init {
        accountTypeList.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        accountTypeList?.setHasFixedSize(true)
        mAccountTypeAdapter =
            object : JssBaseQuickAdapter<ChargeBean>(R.layout.main_charge_fragment_money_type) {
                override fun convert(viewHolder: JssBaseViewHolder?, item: ChargeBean?) {
                    super.convert(viewHolder, item)
                    viewHolder?.setText(R.id.mAccountTv, item?.name)
                        ?.setViewSelect(
                            R.id.mAccountTv,
                            accountTypeListIndexOfSelected() == viewHolder.layoutPosition
                        )
                }
            }
        accountTypeList?.adapter = mAccountTypeAdapter
        // Taps on account types are handled by this header's onItemClick.
        mAccountTypeAdapter.setOnItemClickListener(this)

        findViewById<View>(R.id.gift_bag_charge_copy)?.setOnClickListener { onCopy() }

    }

    private fun onCopy() {
        // Copies the account of the selected type; with no selection nothing is copied and no
        // toast is shown.
        accountTypeSelectedItem()?.run {
            ClipboardUtils.copyText(account)
            ToastUtil.showToastLimited(SevenPlaySDK.getContext(), SevenPlaySDK.getContext().getString(R.string.seven_play_copy))
        }
    }


    private fun refreshTv() {
        if (accountTypeListIndexOfSelected() < 0) {
            return
        }
        accountTypeSelectedItem().let {
            receiving.text = it?.receiving
            account.text = it?.account
            remark.text = it?.remark
            // firstOrNull passes null when nothing is selected, which makes upDataMoney clear the
            // money text.
            upDataMoney(it?.selectedItems()?.firstOrNull())
        }
    }

    fun accountTypeSelectedItem(): ChargeBean? {
        val index = accountTypeListIndexOfSelected()
        // The index comes from the model but the item from the adapter, so both must describe the
        // same list, as upData arranges.
        return if (index >= 0) mAccountTypeAdapter.getItem(index) else null
    }

    fun accountTypeListIndexOfSelected() =
        chargeBeanProvider?.invoke()?.info?.accountTypeListIndexOfSelected ?: -1

    fun addItem(item: ChargeItem?) {
        accountTypeSelectedItem()?.selectItem(item)
    }

    fun removeItem(item: ChargeItem?) {
        accountTypeSelectedItem()?.removeItem(item)
    }


    fun containItem(item: ChargeItem?): Boolean =
        accountTypeSelectedItem()?.containsItem(item) ?: false

    fun isHaveAddCus(): Boolean = accountTypeSelectedItem()?.hasSelection() ?: false

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // If the provider or its info is null, the position is not stored, so refreshTv returns
        // early and no type shows as selected.
        chargeBeanProvider?.invoke()?.info?.accountTypeListIndexOfSelected = position
        mAccountTypeAdapter.notifyDataSetChanged()
        mCallback?.invoke()
        refreshTv()
    }

    fun upData() {
        chargeBeanProvider?.invoke().run {
            // i tracks each entry's position so the stored index matches its adapter position. If
            // several entries are flagged, the last wins: for flags 0, 1, 1 the index ends at 2.
            // If none is flagged, the old index is kept.
            var i = 0
            val info = this?.info

            // Select the account type flagged as default ("1").
            info?.accountTypeList?.forEach {
                if (it.isDefault == "1") {
                    info.accountTypeListIndexOfSelected = i
                }
                i++
            }

            // With no default and no earlier selection, the adapter's list is left unchanged.
            if (accountTypeListIndexOfSelected() >= 0) {
                mAccountTypeAdapter.setList(info?.accountTypeList)
            }
            refreshTv()
            mCallback?.invoke()
        }
    }

    @SuppressLint("SetTextI18n")
    fun upDataMoney(item: ChargeItem?) {
        if (item != null) {
            val accountTypeSelectedItem = accountTypeSelectedItem()
            // Links the item to the selected type before the totals are read from that type.
            item.parent = accountTypeSelectedItem
            // An exception while formatting is only printed; if the second call throws, money
            // shows the new total while to_money keeps its old text.
            try {
                money?.text = accountTypeSelectedItem?.getFormattedTotal()
                to_money?.text = accountTypeSelectedItem?.totalWithCurrency()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        } else {
            // Only money is cleared; to_money keeps its last value.
            money?.text = ""
        }
    }
}
