/*
 * Implements PanelListener by forwarding each of its four callbacks to a matching nullable lambda,
 * so callers can supply only the events they need. Any event whose lambda is null is dropped. The
 * lambdas can be assigned directly, including from Java through the JvmField fields, or through
 * the setters, which accept only non-null functions.
 */
package app.listener

import app.binding2.BindingTrigger

class PanelListenerAdapter : PanelListener {
    @JvmField
    var onNone: (() -> Unit)? = null
    @JvmField
    var onKeyboard: (() -> Unit)? = null
    @JvmField
    var onPanel: ((BindingTrigger) -> Unit)? = null
    @JvmField
    var onPanelSizeChange: ((BindingTrigger, Boolean, oldW: Int, oldH: Int, w: Int, h: Int) -> Unit)? =
        null

    override fun onNone() {
        onNone?.invoke()
    }

    override fun onKeyboard() {
        onKeyboard?.invoke()
    }

    override fun onPanel(panel: BindingTrigger) {
        onPanel?.invoke(panel)
    }

    fun setOnNone(onNone: () -> Unit) {
        this.onNone = onNone
    }

    override fun onPanelSizeChange(
        panel: BindingTrigger,
        portrait: Boolean,
        oldW: Int,
        oldH: Int,
        w: Int,
        h: Int
    ) {
        // Arguments pass through in declaration order, with the old size before the new one.
        onPanelSizeChange?.invoke(panel, portrait, oldW, oldH, w, h)
    }

    fun setOnKeyboard(onKeyboard: () -> Unit) {
        this.onKeyboard = onKeyboard
    }

    fun setOnPanel(onPanel: (BindingTrigger) -> Unit) {
        this.onPanel = onPanel
    }

    fun setOnPanelSizeChange(onPanelSizeChange: (BindingTrigger, Boolean, oldW: Int, oldH: Int, w: Int, h: Int) -> Unit) {
        this.onPanelSizeChange = onPanelSizeChange
    }

}
