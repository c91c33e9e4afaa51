/*
 * Defines pages that fade their root view in or out depending on their opened status, with
 * implementations supplying the view, id, icon, title and open state.
 */
package pelvolia

import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.core.view.ViewCompat

interface AnimatedPage {

    fun onRootView(): View

    fun pageId(): Int

    fun isPageOpened(): Boolean

    fun onPageOpenedStatus(mOpenedStatus: Boolean)

    /**
     * 页面处于打开状态时淡入
     */
    fun onPageSupportVisible() {
        val view = onRootView()
        // Fades to full opacity only when opened; if closed, nothing animates and alpha stays as
        // it was.
        if (isPageOpened()) {
            ViewCompat.animate(view)
                    .setDuration(animateDuration())
                    .setInterpolator(DecelerateInterpolator())
                    .alpha(1F)
                    .start()
        }
    }

    /**
     * 页面处于关闭状态时淡出
     */
    fun onPageSupportInvisible() {
        val view = onRootView()
        if (!isPageOpened()) {
            ViewCompat.animate(view)
                    .setDuration(animateDuration())
                    .setInterpolator(DecelerateInterpolator())
                    .alpha(0F)
                    .start()
        }
    }

    /**
     * Default of 500 ms for both fades.
     */
    fun animateDuration(): Long {
        return 500
    }

    fun icon(): Int

    fun title(): Int
}
