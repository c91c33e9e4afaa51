/*
 * Models one gift banner that Gson fills from the JSON keys url, images, id, packageName and type,
 * with value-based equals, hashCode and toString over all five fields.
 */
package app.gift

import com.google.gson.annotations.SerializedName

class GiftBannerBean (

    @SerializedName("url")
    val url: String,

    @SerializedName("images")
    val images: String,

    @SerializedName("id")
    val id: Int,

    @SerializedName("packageName")
    val packageName: String,

    @SerializedName("type")
    val type: String
) {
    override fun toString(): String = "GiftBannerBean(id=${this.id}, type=${this.type}, url=${this.url}, images=${this.images}, packageName=${this.packageName})"

    /**
     * Two beans are equal only when all five fields match; the first field that differs ends the
     * check.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GiftBannerBean) return false
        if (this.id != other.id) return false
        if (this.type != other.type) return false
        if (this.url != other.url) return false
        if (this.images != other.images) return false
        if (this.packageName != other.packageName) return false
        return true
    }

    /**
     * Folds the fields in the order id, type, url, images and packageName with the usual
     * multiplier 31, so equal beans get equal hashes; after two steps the result is 31 * id +
     * type.hashCode().
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + images.hashCode()
        result = 31 * result + packageName.hashCode()
        return result
    }
}
