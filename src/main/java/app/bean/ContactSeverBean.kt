/*
 * Holds a drawable resource id and a title string as one value.
 */
package app.bean

import androidx.annotation.DrawableRes

data class ContactSeverBean( @DrawableRes val icon: Int, val mTitle: String)
