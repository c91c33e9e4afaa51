/*
 * Gson model of a common reply with code, message and extend; success is read under its own field
 * name.
 */
package network.bean

import com.google.gson.annotations.SerializedName

data class CommonBean(

    @SerializedName("code")
    val code: Int = 0,


    @SerializedName("extend")
    private val extend: String = "",


    var success: Boolean = false,


    @SerializedName("message")
    val message: String? = null) {

    companion object {

    }
}
