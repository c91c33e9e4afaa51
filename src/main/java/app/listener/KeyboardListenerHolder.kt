/*
 * Lets a lambda act as a KeyboardListener. Each call forwards visible and height to
 * onKeyboardChange and is ignored while that lambda is null.
 */
package app.listener

class KeyboardListenerHolder : KeyboardListener {
    @JvmField
    var onKeyboardChange: ((Boolean, Int) -> Unit)? = null

    override fun onKeyboardHeightChanged(visible: Boolean, height: Int) {
        onKeyboardChange?.invoke(visible, height)
    }

    fun setOnKeyboardChange(onKeyboardChange: (Boolean, Int) -> Unit) {
        this.onKeyboardChange = onKeyboardChange
    }
}
