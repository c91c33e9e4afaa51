/*
 * Loads remote images into ImageViews with Glide, and keeps a BitmapDrawable copy of each URL in
 * CacheHelper so that later loads can show an image at once while Glide fetches it again.
 * cacheImage fills that cache asynchronously and loadCachedDrawable reads it. A transparent
 * ColorDrawable marks a cache miss, which loadImageWithPlaceholder tests by type. Every ImageView
 * loader returns early on an empty URL, and the ImageLoader object exposes two of them as static
 * calls.
 */
package com.example.qi.wan.game.xy_365_base.uitl

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.Log
import android.widget.ImageView
import app.AppContextHolder
import app.cache.CacheHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import java.io.File

fun loadCachedDrawable(url: String): Drawable {
    // A miss gives a transparent ColorDrawable instead of null, so callers can set it directly or
    // detect the miss with an is ColorDrawable check.
    return CacheHelper.getInstance().getDrawable(url) ?: ColorDrawable(Color.TRANSPARENT)
}

fun ImageView?.loadImage(url: String, callback: ImageLoadCallback?=null) {
    // With an empty URL nothing is requested, the callback is never called and the view keeps its
    // current image.
    if (url.isEmpty()) return
    // Glide is started with the application context rather than the view's, so the request follows
    // the application lifecycle.
    Glide.with(AppContextHolder.getContext())
        .load(url)
        .listener(object : RequestListener<String, GlideDrawable> {
            override fun onException(
                e: Exception?,
                model: String?,
                target: Target<GlideDrawable>?,
                isFirstResources: Boolean
            ): Boolean {
                callback?.onError(e)
                // Returning false lets Glide go on with its own failure handling after the
                // callback.
                return false
            }

            override fun onResourceReady(
                resource: GlideDrawable?,
                model: String?,
                target: Target<GlideDrawable>?,
                isFromMemoryCache: Boolean,
                isFirstResource: Boolean
            ): Boolean {
                callback?.onSuccess()
                // Returning false lets Glide still put the drawable into the view after onSuccess.
                return false
            }
        })
        .into(this)

}


fun ImageView?.loadImageWithPlaceholder(
    url: String,
    place: Int,
    callback: ImageLoadCallback?=null
) {
    val view = this
    if (url.isEmpty()) {
        // An empty URL shows the placeholder resource and starts no request.
        view?.setImageResource(place)
        return
    }
    // 缓存
    cacheImage(url)
    // 设置占位图
    view?.let {
        // 判断缓存中是否有值
        val drawable = loadCachedDrawable(url)
        // cacheImage has only just started its asynchronous load, so this check sees only what
        // earlier calls stored. The first load of a URL therefore shows place.
        if (drawable is ColorDrawable) {
            view.setImageResource(place)
        } else {
            view.setImageDrawable(loadCachedDrawable(url))

        }

        Glide.with(AppContextHolder.getContext())
            .load(url)
            .apply {
                // The builder uses place as both placeholder and error image, so a failed load
                // leaves the placeholder visible.
                GlideRequestHelper.configure(this,callback) { builder ->
                    builder.placeholder(place)
                        .error(place)
                        .into(view)
                }
            }
    }
}

fun ImageView?.downloadAndShow(url:String) {
    val view = this
    if (url.isEmpty()) {
        return
    }
    // Glide first downloads the URL to a file, then a second request decodes that file into the
    // view.
    Glide.with(AppContextHolder.getContext())
        .load(url)
        .downloadOnly(object : SimpleTarget<File>(){
            override fun onResourceReady(
                resource: File?,
                glideAnimation: GlideAnimation<in File>?
            ) {
                Glide.with(AppContextHolder.getContext()).load(resource)
                    .into(view)
            }
        })
}

fun ImageView?.loadImageWithPreview(
    url: String,
    callback: ImageLoadCallback?=null
) {
    val view = this
    if (url.isEmpty()) {
        return
    }
    // 缓存
    cacheImage(url)
    // 设置占位图
    Log.d("convertItem", "item.path "+url)
    view?.let {

        // On a cache miss this sets the transparent drawable, which clears whatever the view
        // showed before.
        view.setImageDrawable(loadCachedDrawable(url))
        Glide.with(AppContextHolder.getContext())
            .load(url)
            .apply {
                GlideRequestHelper.configure(this,callback) { builder ->
                    builder.placeholder(loadCachedDrawable(url))
                        .into(view)
                }
            }
    }
}

/**
 * Decodes the URL as a bitmap and, only when loading succeeds, stores it under the URL as key.
 * There is no empty-URL check here.
 */
fun cacheImage(url:String) {
    Glide.with(AppContextHolder.getContext())
        .load(url)
        .asBitmap()
        .into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(
                resource: Bitmap?,
                glideAnimation: GlideAnimation<in Bitmap?>?
            ) {
                CacheHelper.getInstance()
                    .putDrawable(
                        url, BitmapDrawable(
                            AppContextHolder.getContext().resources,
                            resource
                        )
                    )
            }
        })
}

/**
 * The loaders above for callers that name them through an object.
 */
object ImageLoader {

    @JvmStatic
    fun loadImage(view: ImageView?, url: String) = view.loadImage(url)

    /**
     * The fully qualified name is needed: a plain cacheImage would resolve to this member and call
     * itself.
     */
    @JvmStatic
    fun cacheImage(url: String) = com.example.qi.wan.game.xy_365_base.uitl.cacheImage(url)
}
