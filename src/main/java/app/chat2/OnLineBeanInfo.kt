/*
 * Wraps an OnLineBean under the JSON key "info", defaulting to null.
 */
package app.chat2

import com.google.gson.annotations.SerializedName

data class OnLineBeanInfo(
    @SerializedName("info") val info: OnLineBean? = null
)
