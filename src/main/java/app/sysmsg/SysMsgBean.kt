package app.sysmsg

import com.google.gson.annotations.SerializedName

/**
 * One system message of "/systemMessageList". Keys missing from the JSON keep "".
 */
class SysMsgBean {
    @SerializedName("avatarImages")
    val avatarImages: String = ""

    @SerializedName("title")
    val title: String = ""

    @SerializedName("date")
    val date: String = ""

    @SerializedName("content")
    val content: String = ""

    override fun toString(): String {
        return "SysMsgBean(avatarImages=$avatarImages, title=$title, date=$date, content=$content)"
    }
}
