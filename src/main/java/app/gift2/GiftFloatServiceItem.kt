package app.gift2

import com.google.gson.annotations.SerializedName

/**
 * One row of "/serviceMainList". images holds the action code "1" to "5", description the title,
 * itemId the text shown under it and copied, name the icon URL and message the unread text.
 */
class GiftFloatServiceItem {
    @SerializedName("images")
    val images: String? = null

    @SerializedName("description")
    val description: String = ""

    @SerializedName("itemId")
    val itemId: String = ""

    @SerializedName("name")
    val name: String = ""

    @SerializedName("message")
    var message: String = ""

    /**
     * True while the row has unread text; clearing message clears the flag.
     */
    val messageFlag: Boolean
        get() = !message.isNullOrEmpty()

    override fun toString(): String {
        return "GiftFloatServiceItem(images=$images, description=$description, itemId=$itemId, name=$name, message=$message)"
    }
}
