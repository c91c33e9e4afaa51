/*
 * Subclasses the JzvdStd video player only so that it inflates R.layout.main_gift_bag_video_player
 * instead of the player's own layout.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.view.videoview

import android.content.Context
import android.util.AttributeSet
import com.example.qiwan.sdk.R
import cn.jzvd.JzvdStd

class GiftBagVideoPlayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : JzvdStd(context, attrs) {

    override fun getLayoutId(): Int {
        return R.layout.main_gift_bag_video_player
    }

}
