/*
 * Measures a window's system bars and screen heights through ScreenUtils2 and packs them into
 * DeviceInfo snapshots. The constructor sets the large-screen, portrait, full-screen and notch
 * flags. getDeviceInfo re-reads the last three on every call, so they reflect the latest call.
 * Each freshly built snapshot is stored in the slot for its orientation. A call with cache set
 * returns that slot once it is filled.
 */
package app.device

import android.content.Context
import android.content.res.Configuration
import android.view.Window
import app.screen.ScreenUtils2

class ScreenMetrics(val context: Context, val window: Window) {

    /**
     * 是否是大屏
     */
    var largeScreen = false
    /**
     * 是否竖屏
     */
    var portrait = true

    var fullScreen = false

    var notch = false

    init {
        // Large means SCREENLAYOUT_SIZE_LARGE or above, so xlarge layouts count too; unlike the
        // other flags, this one is never re-read.
        largeScreen = (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
        portrait = ScreenUtils2.isPortrait(context)
        fullScreen = ScreenUtils2.isFullScreen(context, window)
        notch = ScreenUtils2.hasNotch(window)
    }

    /**
     * One cached snapshot per orientation; each stays null until the first getDeviceInfo call in
     * that orientation, and every uncached call overwrites it.
     */
    private var portraitInfo: DeviceInfo? = null
    private var landscapeInfo: DeviceInfo? = null

    /**
     * 获取设备信息
     * @param cache 要读取缓存， 横竖屏会缓存， 瞬时值会被缓存起来
     *
     */
    fun getDeviceInfo(cache: Boolean = false): DeviceInfo {
        // The orientation is re-read before the cache check, so a rotated window reads the slot
        // for its new orientation.
        portrait = ScreenUtils2.isPortrait(context)
        fullScreen = ScreenUtils2.isFullScreen(context, window)
        notch = ScreenUtils2.hasNotch(window)
        if (cache) {
            if (portrait) {
                if (portraitInfo != null) {
                    return portraitInfo!!
                }
            }
            if (!portrait) {
                if (landscapeInfo != null) {
                    return landscapeInfo!!
                }
            }
        }
        val navigationBarHeight = ScreenUtils2.getNavigationBarHeight(context, window)
        val statusBarHeight = ScreenUtils2.getStatusBarHeight(window)
        // A toolbar height equal to the status bar height is stored as 0, e.g. 24 and 24 give 0,
        // while 24 and 56 keep 56.
        val toolBarHeight = ScreenUtils2.getToolbarHeight(window).let {
            if (it == statusBarHeight) 0 else it
        }
        val screenHeight = ScreenUtils2.getScreenHeight(window)
        val screenWithoutSystemUiHeight = ScreenUtils2.getScreenWithoutSystemUiHeight(window)
        val screenWithoutNavigationHeight = ScreenUtils2.getScreenWithoutNavigationHeight(context)

        val device =
            DeviceInfo(
                window,
                portrait,
                statusBarHeight,
                navigationBarHeight,
                toolBarHeight,
                screenHeight,
                screenWithoutSystemUiHeight,
                screenWithoutNavigationHeight
            )
        if (portrait) {
            portraitInfo = device
        } else {
            landscapeInfo = device
        }
        return device
    }

}
