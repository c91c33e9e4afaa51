package com.example.qi.wan.game.xy_365_base.uitl

import com.google.gson.annotations.SerializedName

/**
 * One page of the user centre's bottom bar, as /config lists it under "menu". A status of -1
 * hides the page.
 */
data class MenuConfig(
    @SerializedName("pageId")
    val pageId: Int = 0,

    @SerializedName("status")
    val status: Int = 0,
) {
    val isHidden: Boolean
        get() = status == -1
}
