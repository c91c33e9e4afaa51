/*
 * Holds one question of three strings read by Gson, and compares questions by id, title and
 * description.
 */
package app.data.account

import com.google.gson.annotations.SerializedName

class QuestionItem {
    @SerializedName("description")
    val description = ""

    @SerializedName("id")
    private val id = ""

    @SerializedName("title")
    val title = ""

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is QuestionItem) return false

        if (id != other.id) return false
        if (title != other.title) return false
        if (description != other.description) return false
        return true
    }

    override fun hashCode(): Int {
        // Starts from id, then folds in title and description with multiplier 31, the same three
        // fields equals compares.
        var result = id.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + description.hashCode()
        return result
    }

    override fun toString(): String {
        return "AccountBandSettingQuestion(id=$id, title=$title, description=$description)"
    }
}
