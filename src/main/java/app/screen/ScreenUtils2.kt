/*
 * Reads measurements from the window's decor view, so several results are 0 before the window has
 * been laid out. The system-bar heights come from the visible display frame, the part of the
 * window not covered by system bars.
 */
package app.screen

import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.view.Window
import android.view.WindowManager

/**
 * Screen and system-bar measurements of a window, in pixels (used by app.device.ScreenMetrics).
 */
object ScreenUtils2 {

    /**
     * Any orientation other than landscape, including undefined, counts as portrait.
     */
    @JvmStatic
    fun isPortrait(context: Context): Boolean =
        context.resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE

    @JvmStatic
    fun isFullScreen(context: Context, window: Window): Boolean =
        (window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0

    @JvmStatic
    fun hasNotch(window: Window): Boolean {
        // Display cutouts are reported from API 28 on; before the view is attached the insets are
        // null and this returns false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return false
        return window.decorView.rootWindowInsets?.displayCutout != null
    }

    /**
     * Height of the navigation bar when the window shows one, else 0.
     */
    @JvmStatic
    fun getNavigationBarHeight(context: Context, window: Window): Int {
        val decorHeight = window.decorView.height
        val frame = visibleFrame(window)
        // Decor height 2400 with visible bottom 2270 gives 130; a frame reaching the decor bottom,
        // or an unmeasured decor, gives 0.
        if (decorHeight == 0 || frame.bottom >= decorHeight) return 0
        return decorHeight - frame.bottom
    }

    @JvmStatic
    fun getStatusBarHeight(window: Window): Int = visibleFrame(window).top

    /**
     * Top of the content view in the window: status bar plus any action bar above the content.
     */
    @JvmStatic
    fun getToolbarHeight(window: Window): Int {
        val content = window.findViewById<android.view.View>(android.R.id.content) ?: return 0
        val location = IntArray(2)
        content.getLocationInWindow(location)
        return location[1]
    }

    @JvmStatic
    fun getScreenHeight(window: Window): Int = window.decorView.height

    @JvmStatic
    fun getScreenWithoutSystemUiHeight(window: Window): Int = visibleFrame(window).height()

    @JvmStatic
    fun getScreenWithoutNavigationHeight(context: Context): Int =
        context.resources.displayMetrics.heightPixels

    private fun visibleFrame(window: Window): Rect {
        val rect = Rect()
        window.decorView.getWindowVisibleDisplayFrame(rect)
        return rect
    }
}
