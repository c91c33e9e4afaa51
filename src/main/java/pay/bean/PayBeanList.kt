/*
 * Gson wrapper for the pay method items under the JSON key list.
 */
package pay.bean

import app.callback.PayMethod
import com.google.gson.annotations.SerializedName

data class PayBeanList(
    @SerializedName("list") val list: MutableList<PayMethod.PayBeanItem>,
)
