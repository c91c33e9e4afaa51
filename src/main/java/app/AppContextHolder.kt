package app

import android.content.Context
import com.blankj.utilcode.util.Utils

/**
 * The SDK's one holder of the game's Application. SevenPlaySDK.init() takes no Context, so the
 * holder finds the Application itself through utilcode.
 */
object AppContextHolder {

    @JvmStatic
    fun getContext(): Context = Utils.getApp()
}
