/*
 * A callback that receives a visible flag and a height value.
 */
package app.listener

interface KeyboardListener {
    fun onKeyboardHeightChanged(
        visible: Boolean,
        height: Int
    )
}
