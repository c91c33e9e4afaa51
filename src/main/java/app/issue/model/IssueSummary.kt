/*
 * Holds an issue's question_id and title read by Gson, and compares summaries by both fields.
 * toString prints only the title, so anything that formats a summary with toString shows just that
 * text.
 */
package app.issue.model

import com.google.gson.annotations.SerializedName

class IssueSummary {
    @SerializedName("question_id")
    lateinit var questionId: String
    @SerializedName("title")
    lateinit var title: String

    override fun toString(): String = title

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IssueSummary) return false
        return questionId == other.questionId && title == other.title
    }

    override fun hashCode(): Int {
        return questionId.hashCode() * 31 + title.hashCode()
    }
}
