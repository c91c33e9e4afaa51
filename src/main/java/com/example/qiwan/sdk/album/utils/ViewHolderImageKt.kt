/*
 * Chainable setters that find an ImageView by id in a possibly null view holder and load a path
 * into it.
 */
package com.example.qiwan.sdk.album.utils

import android.widget.ImageView
import com.example.qi.wan.game.xy_365_base.recycler.JssBaseViewHolder

/**
 * ImageView setter
 */
fun JssBaseViewHolder?.setViewImage(viewId: Int, path:String?): JssBaseViewHolder? {
    this?.getView<ImageView>(viewId)?.let {
        // A null path is turned into an empty one, which the loader ignores.
        loadImage(it, path ?: "")
    }
    return this
}

fun JssBaseViewHolder?.setViewImageWithCallback(viewId: Int, path:String?): JssBaseViewHolder? {
    this?.getView<ImageView>(viewId)?.let {
        loadImageWithListener(it, path ?: "")
    }
    return this
}
