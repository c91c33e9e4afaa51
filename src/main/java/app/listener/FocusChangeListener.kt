/*
 * A callback that receives a view and whether it now has focus.
 */
package app.listener

import android.view.View

interface FocusChangeListener {
    fun onFocusChange(view: View, hasFocus: Boolean)
}
