package app.sysmsg

import com.google.gson.annotations.SerializedName

/**
 * One page of "/systemMessageList". list is null when the JSON has no "list" key.
 */
class SysMsgBeanFrame {
    @SerializedName("list")
    val list: List<SysMsgBean>? = null

    override fun toString(): String = "SysMsgBeanFrame(list=$list)"
}
