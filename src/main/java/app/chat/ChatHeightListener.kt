/*
 * Single-method callback that is handed a new unfilled height as an integer.
 */
package app.chat

interface ChatHeightListener {
    fun setUnfilledHeight(newUnfilledHeight: Int)
}
