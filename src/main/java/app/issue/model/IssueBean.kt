/*
 * Holds one issue record that Gson fills from the JSON fields question_id, title and description.
 * Two records are equal only when all three fields match. The hash is built from the same three
 * fields, so equal records hash the same.
 */
package app.issue.model

import com.google.gson.annotations.SerializedName

class IssueBean {

    @SerializedName("question_id")
    lateinit var questionId: String

    @SerializedName("title")
    lateinit var title: String

    @SerializedName("description")
    lateinit var description: String

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IssueBean) return false
        return questionId == other.questionId && title == other.title && description == other.description
    }

    override fun hashCode(): Int {
        // All three lateinit fields must be set before equals, hashCode or toString runs, because
        // reading an unset lateinit property throws.
        return (questionId.hashCode() * 31 + title.hashCode()) * 31 + description.hashCode()
    }

    override fun toString(): String {
        return "IssueBean(question_id=$questionId, title=$title, description=$description)"
    }
}
