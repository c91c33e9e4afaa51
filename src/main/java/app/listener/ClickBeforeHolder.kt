/*
 * Adapts a lambda to ClickListener: onClick passes the view to onClickBefore and does nothing
 * while it is null.
 */
package app.listener

import android.view.View

class ClickBeforeHolder : ClickListener {
    @JvmField
    var onClickBefore: ((View) -> Unit)? = null
    override fun onClick(view: View) {
        onClickBefore?.invoke(view)
    }

    fun setOnClickBefore(onClickBefore: (View) -> Unit) {
        this.onClickBefore = onClickBefore
    }
}
