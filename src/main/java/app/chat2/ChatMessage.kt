/*
 * Maps one chat message from JSON through Gson, keeping most flags as strings and exposing them
 * through boolean getters that compare against fixed codes such as "0" or "1".
 */
package app.chat2

import com.google.gson.annotations.SerializedName

open class ChatMessage {
    @SerializedName("video")
    var video: String? = null
        private set

    @SerializedName("chat_id")
    val chatId: String = ""

    @SerializedName("userid")
    private val userId: String = ""

    @SerializedName("touid")
    private val toUid: String = ""

    @SerializedName("content")
    val content: String = ""

    @SerializedName("aname")
    val authorName: String = ""

    @SerializedName("date")
    val date: String = ""

    @SerializedName("isread")
    var isRead: String = ""

    @SerializedName("isreadContent")
    var isReadContent: String = ""

    @SerializedName("avatarImages")
    var avatarImages: String? = null
        private set

    @SerializedName("isuser")
    private val isUser: String = ""

    @SerializedName("contenttype")
    private val contentType: String = ""

    @SerializedName("question_id")
    val questionId: String = ""

    @SerializedName("title")
    val title: String = ""

    @SerializedName("description")
    val description: String = ""

    /**
     * Starts at -1 and, unlike the server fields, can be changed freely by callers.
     */
    @SerializedName("uiPos")
    var uiPos: Int = -1

    /**
     * Parses chatId on every read; an empty or non-numeric id prints the stack trace and yields 0,
     * so a result of 0 can also mean the parse failed.
     */
    val chatIdAsLong: Long
        get() = try {
            this.chatId.toLong()
        } catch (e: Exception) {
            e.printStackTrace()
            0L
        }

    val isUnRead: Boolean
        get() = this.isRead == "0"

    /**
     * Any questionId other than "0", including the empty default, counts as having a question.
     */
    val hasQuestion: Boolean
        get() = this.questionId != "0"

    /**
     * Each of these seven getters matches contentType exactly, so an empty or unlisted value makes
     * all of them false.
     */
    val isContentTypeZero: Boolean
        get() = this.contentType == "0"

    val isContentTypeOne: Boolean
        get() = this.contentType == "1"

    val isContentTypeTwo: Boolean
        get() = this.contentType == "2"

    val isContentTypeThree: Boolean
        get() = this.contentType == "3"

    val isContentTypeFour: Boolean
        get() = this.contentType == "4"

    val isContentTypeFive: Boolean
        get() = this.contentType == "5"

    val isContentTypeSix: Boolean
        get() = this.contentType == "6"

    val isSentByUser: Boolean
        get() = this.isUser == "1"
}
