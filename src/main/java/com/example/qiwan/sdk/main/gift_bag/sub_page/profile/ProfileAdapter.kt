/*
 * Binds rows of string-keyed maps to a row layout like a plain SimpleAdapter, except that image
 * slots also load their value through loadImageWithPreview.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.profile

import android.widget.ImageView
import android.widget.SimpleAdapter
import com.example.qi.wan.game.xy_365_base.SupportActivity
import com.example.qi.wan.game.xy_365_base.uitl.loadImageWithPreview

class ProfileAdapter(
    activity: SupportActivity,
    data: List<Map<String, Any?>>,
    layoutId: Int, from: Array<String>,
    to: IntArray
) : SimpleAdapter(activity, data, layoutId, from, to) {


    override fun setViewImage(v: ImageView?, value: String?) {
        super.setViewImage(v, value)
        if (v != null) {
            // A null value is loaded as an empty string.
            v.loadImageWithPreview(value ?: "")
        }
    }
}
