/*
 * Turns StoreExchangeBean records into rows for a SmartTable-annotated table. fromBean copies the
 * order number, both money strings and the date, then pairs stateName with a color chosen from the
 * state code. columnName supplies localized header text for the same column ids 1 to 5. Both
 * companion functions read resources through SevenPlaySDK.getContext(), so that context must be
 * usable whenever they run.
 */
package charge

import androidx.core.content.ContextCompat

import com.bin.david.form.annotation.SmartColumn
import com.bin.david.form.annotation.SmartTable
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenPlaySDK

/**
 * Column ids fix the display order; only the status column is marked fixed, and the annotation
 * names are literal headers separate from columnName's localized strings.
 */
@SmartTable(name = "")
data class StoreExchangeTab(
    @SmartColumn(id = 1, name = "订单编号")
    val orderIdStr: String = "",
    @SmartColumn(id = 2, name = "支付金额")
    val payed: String = "",
    @SmartColumn(id = 3, name = "到账金额")
    val accountMoney: String = "",
    @SmartColumn(id = 4, name = "申请时间")
    val applyDate: String = "",
    @SmartColumn(id = 5, fixed = true, name = "状态")
    val orderStatus: OrderStatus? = null
) {
    override fun toString(): String {
        return "StoreExChangeTab(orderIdStr=$orderIdStr, payed=$payed, accountMoney=$accountMoney" +
                ", applyDate=$applyDate, orderStatus=$orderStatus)"
    }

    public companion object Factory {
        /**
         * The color is resolved once here and stored as an int in OrderStatus; for example, state
         * "2" gives store_exchange_on_verified, while "0", "" or any other code falls to
         * store_exchange_default.
         */
        fun fromBean(bean: StoreExchangeBean) = StoreExchangeTab(
            orderIdStr = bean.ordersNum,
            payed = bean.coinMoney,
            accountMoney = bean.coinMoneyUsd,
            applyDate = bean.date,
            orderStatus = OrderStatus(bean.stateName, ContextCompat.getColor(
                SevenPlaySDK.getContext(),
                when (bean.state) {
                    "1" -> R.color.store_exchange_on_verifying
                    "2" -> R.color.store_exchange_on_verified
                    "3" -> R.color.store_exchange_on_pass_out
                    else -> R.color.store_exchange_default
                }
            ))
        )

        // Localized header text for a table column id; empty for unknown ids.
        fun columnName(columnId: Int): String {
            // The whole map, with all five resource strings, is rebuilt on every call even though
            // only one entry is read; an id such as 0 or 6 gives "".
            return mapOf(
                1 to SevenPlaySDK.getContext().getString(R.string.seven_play_order_num),
                2 to SevenPlaySDK.getContext().getString(R.string.seven_play_money),
                3 to SevenPlaySDK.getContext().getString(R.string.seven_play_to_account_money),
                4 to SevenPlaySDK.getContext().getString(R.string.seven_play_apply_date),
                5 to SevenPlaySDK.getContext().getString(R.string.seven_play_order_status)
            )[columnId] ?: ""
        }
    }
}
