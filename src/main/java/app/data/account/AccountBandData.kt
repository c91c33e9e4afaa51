/*
 * Holds two nullable lists that Gson fills from the JSON keys "list" and "questionList", and
 * compares instances by what the lists contain.
 */
package app.data.account

import com.google.gson.annotations.SerializedName

class AccountBandData(
    @SerializedName("list")
    val list: MutableList<AccountBandItem>? = null,
    @SerializedName("questionList")
    val questionList: MutableList<QuestionItem>? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AccountBandData) return false
        // List equality checks elements in order with AccountBandItem.equals, so two separately
        // parsed responses with the same items are equal.
        if (list != other.list) return false
        if (questionList != other.questionList) return false

        return true
    }

    override fun hashCode(): Int {
        // A null list hashes as 0, which fits equals treating two null lists as equal.
        var result = list?.hashCode() ?: 0
        result = 31 * result + (questionList?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AccountBandSettingData(list=$list, questionList=$questionList)"
    }
}
