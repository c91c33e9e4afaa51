/*
 * Wraps the issue records found under the JSON key list. Equality and hashing follow that list, so
 * a missing list hashes to 0 and equals only another missing list.
 */
package app.issue.model

import com.google.gson.annotations.SerializedName

class IssueBeanList {
    @SerializedName("list")
    var list: List<IssueBean>? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IssueBeanList) return false
        return list == other.list
    }

    override fun hashCode(): Int {
        return list?.hashCode() ?: 0
    }

    override fun toString(): String = "IssueBeanList(list=$list)"
}
