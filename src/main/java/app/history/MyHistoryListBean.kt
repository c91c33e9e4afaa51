/*
 * Wraps the JSON "list" array of history entries. Equality and hash delegate to that list, so two
 * wrappers match only when their entries are equal pairwise, in order, under MyHistoryBean.equals.
 */
package app.history

import com.google.gson.annotations.SerializedName

class MyHistoryListBean {
    @SerializedName("list")
    val list: List<MyHistoryBean> = listOf()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MyHistoryListBean) return false

        if (list != other.list) return false

        return true
    }

    override fun hashCode(): Int {
        return list.hashCode()
    }

    override fun toString(): String {
        return "MyHistoryListBean(list=$list)"
    }

}
