package com.example.qi.wan.game.xy_365_base.uitl

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

/**
 * View helpers of the SDK: inflating, plain show/hide, and the show/hide animations its screens
 * and view holders play. A view shown with an animation ends VISIBLE at full alpha and in place;
 * a view hidden with one ends GONE, reset to full alpha and in place.
 */
object AnimUtils {

    private const val DURATION = 250L

    /** Inflates [layoutId] with [parent] as its parent, adding it when [attachToRoot]. */
    @JvmStatic
    fun inflate(parent: ViewGroup, @LayoutRes layoutId: Int, attachToRoot: Boolean): View =
        LayoutInflater.from(parent.context).inflate(layoutId, parent, attachToRoot)

    @JvmStatic
    fun show(view: View) {
        view.animate().cancel()
        view.alpha = 1f
        view.translationX = 0f
        view.visibility = View.VISIBLE
    }

    @JvmStatic
    fun hide(view: View) {
        view.animate().cancel()
        view.visibility = View.GONE
    }

    /** Fades the view in. */
    @JvmStatic
    fun fadeIn(view: View) {
        view.animate().cancel()
        if (view.visibility != View.VISIBLE) {
            view.alpha = 0f
            view.visibility = View.VISIBLE
        }
        view.translationX = 0f
        view.animate().alpha(1f).setDuration(DURATION).start()
    }

    /** Fades the view out, then hides it. */
    @JvmStatic
    fun fadeOut(view: View) {
        view.animate().cancel()
        view.animate().alpha(0f).setDuration(DURATION).withEndAction {
            view.visibility = View.GONE
            view.alpha = 1f
        }.start()
    }

    /** Slides a page in from the right edge. */
    @JvmStatic
    fun enterAnim(view: View) {
        view.animate().cancel()
        view.alpha = 1f
        view.visibility = View.VISIBLE
        view.translationX = slideDistance(view)
        view.animate().translationX(0f).setDuration(DURATION).start()
    }

    /** Slides a page out to the left edge, then hides it. */
    @JvmStatic
    fun exitAnim(view: View) {
        view.animate().cancel()
        view.animate().translationX(-slideDistance(view)).setDuration(DURATION).withEndAction {
            view.visibility = View.GONE
            view.translationX = 0f
        }.start()
    }

    @JvmStatic
    fun showWithAnim(view: View) = fadeIn(view)

    @JvmStatic
    fun hideWithAnim(view: View) = fadeOut(view)

    @JvmStatic
    fun showView(view: View) = fadeIn(view)

    @JvmStatic
    fun hideView(view: View) = fadeOut(view)

    @JvmStatic
    fun animateIn(view: View) = enterAnim(view)

    @JvmStatic
    fun animateOut(view: View) = exitAnim(view)

    @JvmStatic
    fun playEnterAnim(view: View) = enterAnim(view)

    /** The width the view slides by: its own, or its parent's before it has been laid out. */
    private fun slideDistance(view: View): Float {
        val width = if (view.width > 0) view.width else (view.parent as? View)?.width ?: 0
        return width.toFloat()
    }
}

/** Shows the view at once. */
fun View?.show() {
    this?.let { AnimUtils.show(it) }
}

/** Hides the view at once. */
fun View?.hide() {
    this?.let { AnimUtils.hide(it) }
}

fun View?.fadeIn() {
    this?.let { AnimUtils.fadeIn(it) }
}

fun View?.fadeOut() {
    this?.let { AnimUtils.fadeOut(it) }
}

/** Plays the hide animation of a view that another one is replacing. */
fun View?.startAnim() {
    this?.let { AnimUtils.hideWithAnim(it) }
}

fun inflate(parent: ViewGroup, @LayoutRes layoutId: Int, attachToRoot: Boolean): View =
    AnimUtils.inflate(parent, layoutId, attachToRoot)
