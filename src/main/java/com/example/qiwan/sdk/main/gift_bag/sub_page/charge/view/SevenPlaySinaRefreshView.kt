/*
 * Customizes the library's Sina-style pull-down header. getLayout supplies this app's own layout
 * id in place of the library's. The constructor's body runs only after the superclass constructor
 * has finished. It then sets the pull-down, release and refreshing prompts from app string
 * resources, so each constructor overload ends up with the same texts.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.charge.view

import android.content.Context
import android.util.AttributeSet
import com.example.qiwan.sdk.R
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView

class SevenPlaySinaRefreshView : SinaRefreshView {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        with(context) {
            pullDownStr = getString(R.string.seven_play_pull_down_str)
            releaseRefreshStr = getString(R.string.seven_play_release_refresh_str)
            refreshingStr = getString(R.string.seven_play_refreshing_str)
        }
    }

    override fun getLayout(): Int = R.layout.main_seven_play_sina_refresh_view

}
