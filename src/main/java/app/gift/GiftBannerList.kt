/*
 * Wraps the banner list read from the JSON key list, comparing and hashing by the list itself, so
 * two wrappers with equal banners in the same order are equal.
 */
package app.gift

import com.google.gson.annotations.SerializedName

class GiftBannerList (

    @SerializedName("list")
    val list: List<GiftBannerBean>
) {
    override fun toString(): String = "GiftBannerBeanLs(list=${this.list})"


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GiftBannerList) return false
        if (this.list != other.list) return false
        return true
    }

    override fun hashCode(): Int {
        return list.hashCode()
    }
}
