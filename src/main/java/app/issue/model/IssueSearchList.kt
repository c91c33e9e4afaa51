/*
 * Wraps the issue summaries found under the JSON key list, and its equality comes from the data
 * class.
 */
package app.issue.model

import com.google.gson.annotations.SerializedName

data class IssueSearchList(
    @SerializedName("list")
    val list: List<IssueSummary>? = null
) {
    override fun toString(): String = "IssueSearchListBean(list=$list)"
}
