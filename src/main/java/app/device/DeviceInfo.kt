/*
 * Carries one snapshot of a window's bar and screen heights, taken in one orientation.
 */
package app.device

import android.view.Window

data class DeviceInfo(
    val window: Window,
    val isPortrait: Boolean,
    val statusBarH: Int,
    val navigationBarH: Int,
    val toolbarH: Int,
    val screenH: Int,
    val screenWithoutSystemUiH: Int,
    val screenWithoutNavigationH: Int
) {
    /**
     * Portrait always uses the stored bar height; in landscape only a pad keeps it, any other
     * device gets 0.
     */
    fun getNavigationBarHeightFor(isPortrait: Boolean, isPad: Boolean): Int {
        return if (isPortrait) {
            navigationBarH
        } else {
            if (isPad) navigationBarH else 0
        }
    }
}
