/*
 * Provides the footer view for a pull-up refresh layout. It inflates its own layout into itself.
 * When the refresh layout calls startAnim, it starts the loading image's frame animation. The
 * pull, release, finish and reset callbacks do nothing, and getView hands the layout this same
 * instance.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.charge.view

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.lcodecore.tkrefreshlayout.IBottomView
import com.example.qiwan.sdk.R

class SevenPlayLoadingView : FrameLayout, IBottomView {

    private val loadingImage: ImageView

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(context, R.layout.main_seven_play_refresh_loading_view, this)
        loadingImage = findViewById(R.id.iv_loading)
    }

    override fun reset() {
    }

    override fun onPullReleasing(fraction: Float, maxBottomHeight: Float, bottomHeight: Float) {
    }

    override fun startAnim(maxBottomHeight: Float, bottomHeight: Float) {
        val drawable = loadingImage.drawable
        // Only an AnimationDrawable can be started, so any other drawable, or no drawable, is left
        // as it is.
        if (drawable is AnimationDrawable) {
            drawable.start()
        }
    }

    override fun onFinish() {
    }

    override fun onPullingUp(fraction: Float, maxBottomHeight: Float, bottomHeight: Float) {
    }

    override fun getView(): View = this

}
