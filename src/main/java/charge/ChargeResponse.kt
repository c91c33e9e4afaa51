/*
 * Gson model whose single "info" field holds a ChargeInfo; toString prints it under the label
 * ChargeBean.
 */
package charge

import com.google.gson.annotations.SerializedName

data class ChargeResponse(
    @SerializedName("info") var info: ChargeInfo
) {
    override fun toString(): String {
        return "ChargeBean(info=$info)"
    }
}
