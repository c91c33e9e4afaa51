/*
 * Holds the game configuration that Gson fills by the serialized names, with read-only getters
 * over the fields. The integer tourist flag is turned into a boolean, and a missing menu list is
 * replaced by a fixed default.
 */
package com.example.qi.wan.game.xy_365_base.uitl

import com.google.gson.annotations.SerializedName

data class GameConfigBean(
    @SerializedName("gameBackground")
    private var gameBackground: String? = null,

    @SerializedName("companyInformation")
    private val companyInformation: String? = null,

    @SerializedName("sdkBackGround")
    private var sdkBackGround: String? = null,

    @SerializedName("gamePackageDes")
    private val gamePackageDes: String? = null,

    @SerializedName("googlePayNews")
    private val googlePayNews: Int = 0,

    @SerializedName("isTourist")
    private val isTourist: Int = 0,

    @SerializedName("menu")
    private var menuConfigLs: List<MenuConfig>? = null,

    )  {
    fun isTourist():Boolean {
        // Only the value 1 counts as true, so the default 0 and any other number read as false.
        return isTourist == 1
    }

    fun getGameBackground():String? {
        return gameBackground
    }

    fun getGamePackageDes():String? {
        return gamePackageDes
    }


    fun getMenu():List<MenuConfig> {
        // When the JSON has no menu, or it is null, a new default list of five entries is built on
        // every call, so callers never get null.
        return menuConfigLs ?: listOf(
            MenuConfig(1),
            MenuConfig(2),
            MenuConfig(3),
            MenuConfig(100,-1),
            MenuConfig(4)
        )
    }



    fun getSdkBackGround():String? {
        return sdkBackGround
    }

    fun getGooglePayNews():Int{
        return googlePayNews
    }
    fun getCompanyInformation(): String? {
       return companyInformation
    }
}
