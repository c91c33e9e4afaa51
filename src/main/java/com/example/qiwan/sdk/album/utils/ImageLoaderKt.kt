/*
 * Loads a local image file, given by its path, into an ImageView through Glide, in two ways.
 * loadImage hands the request and the optional callback to GlideRequestHelper, whose block binds
 * the request to the view. loadImageWithListener instead attaches its own Glide listener, which
 * forwards failure and success to the callback.
 */
package com.example.qiwan.sdk.album.utils

import android.net.Uri
import android.util.Log
import android.widget.ImageView
import app.AppContextHolder
import com.bumptech.glide.DrawableTypeRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.example.qi.wan.game.xy_365_base.uitl.GlideRequestHelper
import com.example.qi.wan.game.xy_365_base.uitl.ImageLoadCallback
import app.util.fileuri.FileUriHelper
import java.io.File

/**
 * 图片加载实现方式
 */
fun loadImage(view: ImageView?, url: String, callback: ImageLoadCallback? = null) {
    // An empty path returns before any logging or Glide request, so the callback is never told
    // anything.
    if (url.isEmpty()) return

    Log.d("convertItem", "item.path $url")
    view?.let {
        // The path becomes a File and then a Uri through FileUriHelper, and Glide is started with
        // the context from AppContextHolder rather than the view's own.
        val request: DrawableTypeRequest<Uri> =
            Glide.with(AppContextHolder.getContext()).load(FileUriHelper.getUri(File(url)))

        GlideRequestHelper.configure(request, callback) {
            it.into(view)
        }
    }

}

/**
 * Loads the file at [url] into [view] and reports the result to [callback].
 */
fun loadImageWithListener(view: ImageView, url: String, callback: ImageLoadCallback? = null) {
    if (url.isEmpty()) return

    Glide.with(AppContextHolder.getContext()).load(FileUriHelper.getUri(File(url)))
        .listener(object : RequestListener<Uri, GlideDrawable> {

            override fun onException(
                e: Exception?,
                model: Uri?,
                target: Target<GlideDrawable>?,
                isFirstResource: Boolean
            ): Boolean {
                callback?.onError(e)
                // Returning false here and on success lets Glide carry on with its own handling,
                // so the result still reaches the view.
                return false
            }

            override fun onResourceReady(
                resource: GlideDrawable?,
                model: Uri?,
                target: Target<GlideDrawable>?,
                isFromMemoryCache: Boolean,
                isFirstResource: Boolean
            ): Boolean {

                callback?.onSuccess()

                return false
            }

        }).into(view)
}
