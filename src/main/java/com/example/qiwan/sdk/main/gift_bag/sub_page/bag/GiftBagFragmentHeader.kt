/*
 * Builds the header for the gift list. It inflates its own layout and wires a banner to an
 * initially empty GiftBagHeaderAdapter with a circle indicator. It exposes that adapter so the
 * fragment can fill it later. setBannerVisibility shows or hides the bag section and the banner
 * together.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.bag

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import app.gift.GiftBannerBean
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.gift_bag.sub_page.JssCircleIndicator
import com.youth.banner.Banner
import com.youth.banner.config.IndicatorConfig
import java.util.ArrayList

class GiftBagFragmentHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : LinearLayout(context, attrs, defStyle) {


    var bagLayout: LinearLayout
    var bannerView: Banner<GiftBannerBean, GiftBagHeaderAdapter>
    var adapter:GiftBagHeaderAdapter

    init {
        inflate(context,R.layout.main_gift_bag_fragment_header,this)
        bagLayout = findViewById(R.id.mBag)
        bannerView = findViewById(R.id.mBanner)

        // Starts with an empty list; items arrive only through adapter.addAll.
        adapter = GiftBagHeaderAdapter(ArrayList(), context)
        // Colors, widths and spacing are passed as resource ids; only the bottom margin is
        // resolved here, from a dimension truncated to whole pixels.
        bannerView.setIndicator(JssCircleIndicator(context)
            .setNormalColor(R.color.gift_bag_banner_normal_color)
            .setSelectedColor(R.color.gift_bag_banner_selected_color)
            .setNormalWidth(R.dimen.gift_bag_banner_normal_width)
            .setSelectedWidth(R.dimen.gift_bag_banner_selected_width)
            .setIndicatorSpace(R.dimen.gift_bag_banner_indicator_space)
            .setIndicatorMargins(
                IndicatorConfig.Margins(
                    0, 0, 0,
                    SevenPlaySDK.getContext().resources.getDimension(R.dimen.gift_bag_banner_margins).toInt()
                )
            ))
        bannerView.setAdapter(adapter)

    }

    /**
     * Both views always take the same value, such as View.GONE when no banners are available.
     */
    fun setBannerVisibility(visibility: Int){
        bagLayout.visibility = visibility
        bannerView.visibility = visibility
    }
}
