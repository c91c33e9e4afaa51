/*
 * Installs a listener on a Glide request that reports success or failure to an optional
 * ImageLoadCallback. It then passes the resulting builder to block, which finishes configuring it;
 * configure itself starts no load.
 */
package com.example.qi.wan.game.xy_365_base.uitl

import com.bumptech.glide.DrawableRequestBuilder
import com.bumptech.glide.DrawableTypeRequest
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Attaches an [ImageLoadCallback] to a Glide request. The callback only observes: Glide still
 * puts the image (or the error image) into the target.
 */
object GlideRequestHelper {

    fun <T> configure(
        request: DrawableTypeRequest<T>,
        callback: ImageLoadCallback?,
        block: (DrawableRequestBuilder<T>) -> Unit
    ) {
        block(request.listener(object : RequestListener<T, GlideDrawable> {
            override fun onException(
                e: Exception?,
                model: T,
                target: Target<GlideDrawable>?,
                isFirstResource: Boolean
            ): Boolean {
                // The exception may be null; returning false leaves the failure to Glide's normal
                // handling.
                callback?.onError(e)
                return false
            }

            override fun onResourceReady(
                resource: GlideDrawable?,
                model: T,
                target: Target<GlideDrawable>?,
                isFromMemoryCache: Boolean,
                isFirstResource: Boolean
            ): Boolean {
                // Returning false lets Glide set the resource on the target as usual.
                callback?.onSuccess()
                return false
            }
        }))
    }
}
