package app.gift2

import com.google.gson.annotations.SerializedName

/**
 * "/serviceMainList": the service rows and the header banner image URL. Both stay null when
 * their keys are missing.
 */
class GiftFloatServiceList {
    @SerializedName("list")
    val list: List<GiftFloatServiceItem>? = null

    @SerializedName("banner")
    val banner: String? = null

    override fun toString(): String = "GiftFloatServiceList(list=$list, banner=$banner)"
}
