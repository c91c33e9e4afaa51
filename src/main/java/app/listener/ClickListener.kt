/*
 * A single-method callback that receives the clicked view.
 */
package app.listener

import android.view.View

interface ClickListener {
    fun onClick(view: View)
}
