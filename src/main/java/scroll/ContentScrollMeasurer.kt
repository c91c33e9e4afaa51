package scroll

/**
 * Tells the panel switcher how far the content view with [getScrollViewId] must scroll when a
 * panel or the keyboard of [getScrollDistance]'s default height opens below it.
 */
interface ContentScrollMeasurer {

    fun getScrollDistance(defaultDistance: Int): Int

    fun getScrollViewId(): Int
}
