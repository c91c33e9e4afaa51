/*
 * Header view that inflates its own layout and shows an optional banner image. showBanner hides
 * the banner at once for a null URL. For any other value it loads the image and sets visibility
 * from the load result: the banner is shown on success and hidden on error.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.ImageView
import android.widget.LinearLayout

import com.example.qi.wan.game.xy_365_base.uitl.ImageLoadCallback
import com.example.qi.wan.game.xy_365_base.uitl.hide
import com.example.qi.wan.game.xy_365_base.uitl.loadImageWithPreview
import com.example.qi.wan.game.xy_365_base.uitl.show
import com.example.qiwan.sdk.R

class ServiceFragmentHeader @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    private val bannerView: ImageView

    init {
        inflate(context, R.layout.main_service_fragment_header, this)
        bannerView = findViewById(R.id.mBanner)
    }

    /**
     * Visibility for a non-null URL is set only in the callback, so the banner keeps its previous
     * state until loading finishes.
     */
    fun showBanner(banner: String?) {
        if (banner == null) {
            bannerView.hide()
            return
        }
        Log.d("ServiceFragmentHeader", "onShowImg: banner $banner")
        bannerView.loadImageWithPreview(banner,object :ImageLoadCallback{
            override fun onError(e: Exception?) {
                bannerView.hide()
            }
            override fun onSuccess() {
                bannerView.show()
            }

        })
    }
}
