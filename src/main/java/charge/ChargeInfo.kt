/*
 * Holds the pay description and the list of selectable ChargeBean account types read by Gson. The
 * index of the chosen type stays mutable.
 */
package charge

import com.google.gson.annotations.SerializedName

/**
 * accountTypeListIndexOfSelected defaults to -1, which is no valid index, so check bounds before
 * indexing accountTypeList.
 */
data class ChargeInfo(
    @SerializedName("payDescriptionTitle") val payDescriptionTitle: String? = null,
    @SerializedName("payDescription") val payDescription: String? = null,
    @SerializedName("accountTypeListIndexOfSelected") var accountTypeListIndexOfSelected: Int = -1,
    @SerializedName("accountTypeList") val accountTypeList: MutableList<ChargeBean>? = null
) {
    /**
     * Replaces the data-class text. A null list prints as null, and each ChargeBean prints through
     * its own toString.
     */
    override fun toString(): String {
        return "ChargeBeanFame(payDescriptionTitle=$payDescriptionTitle" +
                ", payDescription=$payDescription, accountTypeListIndexOfSelected=$accountTypeListIndexOfSelected" +
                ", accountTypeList=$accountTypeList)"
    }
}
