/*
 * Bridges a lambda to FocusChangeListener. onFocusChange forwards the view and hasFocus to the
 * stored function and does nothing until the field or setOnFocusChange assigns one.
 */
package app.listener

import android.view.View

class FocusListenerHolder : FocusChangeListener {
    @JvmField
    var onFocusChange: ((view: View, hasFocus: Boolean) -> Unit)? = null

    fun setOnFocusChange(onFocusChange: (view: View, hasFocus: Boolean) -> Unit) {
        this.onFocusChange = onFocusChange
    }

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        onFocusChange?.invoke(view, hasFocus)
    }
}
