/*
 * Login background view: it reuses the play background layout and session wait, but crops the
 * image to fill the view and loads the SDK background URL instead, with no load callback.
 */
package com.example.qi.wan.game.xy_365_base.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.example.qi.wan.game.xy_365_base.uitl.AppSession
import com.example.qi.wan.game.xy_365_base.uitl.loadImageWithPreview
import com.example.qiwan.sdk.R

class JLogInBgView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    JPlayBgView(context, attrs, defStyle) {
    override fun loadImage() {
        val mBgImageView = findViewById<ImageView>(R.id.mBgImageView)
        mBgImageView.scaleType = ImageView.ScaleType.CENTER_CROP
        mLoadingIcon.visibility = View.VISIBLE
        // With no config yet, the loading icon stays shown until a later retry.
        val gameConfig = AppSession.instance.gameConfig ?: return
        mLoadingIcon.visibility = View.GONE
        mBgImageView.loadImageWithPreview(gameConfig.getSdkBackGround() ?: "")
    }

    companion object
}
