/*
 * Four callbacks: onNone, onKeyboard, onPanel with a BindingTrigger, and a size change carrying a
 * portrait flag plus old and new width and height.
 */
package app.listener

import app.binding2.BindingTrigger

interface PanelListener {
    fun onNone()
    fun onKeyboard()
    fun onPanel(panel: BindingTrigger)
    fun onPanelSizeChange(
        panel: BindingTrigger,
        portrait: Boolean,
        oldW: Int,
        oldH: Int,
        w: Int,
        h: Int
    )
}
