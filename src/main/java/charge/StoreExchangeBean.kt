/*
 * Gson model for one store exchange order record, with every field read from JSON as a string,
 * including amounts, dates and the state code.
 */
package charge

import com.google.gson.annotations.SerializedName

/**
 * state stays a raw string code; StoreExchangeTab.fromBean matches it against "1", "2" and "3" to
 * pick a color, while stateName supplies the shown text.
 */
data class StoreExchangeBean(
    @SerializedName("orders_num")
    var ordersNum: String,
    @SerializedName("coinMoney")
    var coinMoney: String,
    @SerializedName("coinMoneyUsd")
    var coinMoneyUsd: String,
    @SerializedName("state")
    var state: String,
    @SerializedName("stateName")
    var stateName: String,
    @SerializedName("date")
    var date: String
) {
    override fun toString(): String {
        return "StoreExChangeBean(orders_num=$ordersNum, coinMoney=$coinMoney, coinMoneyUsd=$coinMoneyUsd" +
                ", state=$state, stateName=$stateName, date=$date)"
    }

    companion object
}
