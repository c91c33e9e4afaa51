/*
 * Background view that inflates a layout holding a background image and a loading icon, then loads
 * the game background URL from the session config. On attach it tries a load, and if no config
 * exists yet it first subscribes under the "BgView" key on EventNotify so that a Boolean true
 * event retries. Load outcomes set two flags that make loadImageIfNeeded a no-op after a success
 * or failure, and detaching unsubscribes the same key.
 */
package com.example.qi.wan.game.xy_365_base.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.example.qi.wan.game.xy_365_base.uitl.AppSession
import com.example.qi.wan.game.xy_365_base.uitl.EventNotify
import com.example.qi.wan.game.xy_365_base.uitl.ImageLoadCallback
import com.example.qi.wan.game.xy_365_base.uitl.inflate
import com.example.qi.wan.game.xy_365_base.uitl.loadImageWithPreview
import com.example.qiwan.sdk.R

open class JPlayBgView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    FrameLayout(context, attrs, defStyle) {
    /**
     * Set from the load callback; once either is true, loadImageIfNeeded stops reloading.
     */
    var mIsErrorImg = false
    var mIsLoadImg = false
    val mLoadingIcon: GLoadingIcon

    init {
        inflate(this, R.layout.g_base_seven_play_bg_layout_1, true)
        mLoadingIcon = findViewById(R.id.mLoadingIcon)
    }

    open fun loadImage() {
        val mBgImageView = findViewById<ImageView>(R.id.mBgImageView)
        mLoadingIcon.visibility = View.VISIBLE
        // Without a config the icon stays visible and nothing loads; the subscription retries
        // later.
        val gameConfig = AppSession.instance.gameConfig ?: return
        mLoadingIcon.visibility = View.GONE
        mBgImageView?.also {
            it.loadImageWithPreview(
                gameConfig.getGameBackground() ?: "",
                object : ImageLoadCallback {
                    override fun onError(e: Exception) {
                        mIsErrorImg = true
                    }

                    override fun onSuccess() {
                        mIsLoadImg = true
                    }
                }
            )
        }
    }

    fun unregisterListener() {
        EventNotify.instance.unsubscribe("BgView")
    }

    fun registerListener() {
        // A config already present means the immediate load in onAttachedToWindow can proceed, so
        // no subscription is made.
        if (AppSession.instance.gameConfig != null) {
            return
        }
        // Wait for the config to arrive, then retry loading the background
        EventNotify.instance.subscribe("BgView") {
            if (it is Boolean && it) {
                loadImageIfNeeded()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Skipped in the layout editor preview so it never reaches AppSession or EventNotify.
        if (!isInEditMode) {
            registerListener()
            loadImageIfNeeded()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        unregisterListener()
    }

    /**
     * Also tries after XML inflation; until a callback sets a flag, this and the attach call may
     * both start a load.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        if (!isInEditMode) {
            loadImageIfNeeded()
        }
    }

    fun loadImageIfNeeded() {
        if (!mIsLoadImg && !mIsErrorImg) {
            loadImage()
        }
    }

    companion object
}
