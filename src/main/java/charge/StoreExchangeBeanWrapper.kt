/*
 * Gson model for a response carrying a list of StoreExchangeBean records plus a submitName string.
 */
package charge

import com.google.gson.annotations.SerializedName

data class StoreExchangeBeanWrapper(
    @SerializedName("list")
    val list: List<StoreExchangeBean>? = null,
    @SerializedName("submitName")
    val submitName: String = ""
) {
    override fun toString(): String {
        return "StoreExChangeBeanWrapper(list=$list, submitName=$submitName)"
    }
}
