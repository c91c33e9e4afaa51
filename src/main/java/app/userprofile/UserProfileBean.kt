/*
 * Maps a profile JSON object onto fields through SerializedName. Defaults are empty strings or
 * zero, except for the nullable list of UserProfileFun entries. equals, hashCode and toString all
 * cover the same nine fields, so two profiles are equal only when every field matches, including
 * each nested entry in order.
 */
package app.userprofile

import com.google.gson.annotations.SerializedName

class UserProfileBean {
    @SerializedName("userAvatarImages")
    val userAvatarImages: String = ""
    @SerializedName("systemMessageImages")
    val systemMessageImages: String = ""
    @SerializedName("messageNum")
    val messageNum: Int = 0
    @SerializedName("backgroundImages")
    val backgroundImages: String = ""
    @SerializedName("nick")
    val nick: String = ""
    @SerializedName("currency")
    val currency: String = ""
    @SerializedName("money")
    val money: String = ""
    @SerializedName("uid")
    val uid: String = ""
    /**
     * Nullable, unlike the other fields, so a missing key leaves null here rather than an empty
     * list.
     */
    @SerializedName("list")
    val list: List<UserProfileFun>? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserProfileBean) return false

        if (userAvatarImages != other.userAvatarImages) return false
        if (systemMessageImages != other.systemMessageImages) return false
        if (messageNum != other.messageNum) return false
        if (backgroundImages != other.backgroundImages) return false
        if (nick != other.nick) return false
        if (currency != other.currency) return false
        if (money != other.money) return false
        if (uid != other.uid) return false
        // List equality compares entries pairwise, in order, with UserProfileFun.equals, and a
        // null list equals only another null list.
        if (list != other.list) return false

        return true
    }

    override fun hashCode(): Int {
        var result = userAvatarImages.hashCode()
        result = 31 * result + systemMessageImages.hashCode()
        // messageNum is an Int, so it is added directly; Int.hashCode would give the same value.
        result = 31 * result + messageNum
        result = 31 * result + backgroundImages.hashCode()
        result = 31 * result + nick.hashCode()
        result = 31 * result + currency.hashCode()
        result = 31 * result + money.hashCode()
        result = 31 * result + uid.hashCode()
        // A null list adds 0, while an empty list adds its own hash of 1. The two cases are
        // already unequal under equals.
        result = 31 * result + (list?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "UserProfileBean(userAvatarImages=$userAvatarImages, systemMessageImages=$systemMessageImages, messageNum=$messageNum, backgroundImages=$backgroundImages, nick=$nick, currency=$currency, money=$money, uid=$uid, list=$list)"
    }

}
