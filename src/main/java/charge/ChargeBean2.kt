package charge

import com.google.gson.annotations.SerializedName

/**
 * Gson can still leave info null when the key is absent.
 */
data class ChargeBean2(
    @SerializedName("info") var info: ChargeBeanFame
) {
    override fun toString(): String {
        return "ChargeBean(info=$info)"
    }
}
