/*
 * A JzvdStd video player that only swaps in its own layout; the one-argument constructor passes a
 * null attribute set.
 */
package com.example.qiwan.sdk.album.utils.videolist.widget.video_view

import android.content.Context
import android.util.AttributeSet
import com.example.qiwan.sdk.R
import app.marker.Marker
import cn.jzvd.JzvdStd

class AlbumVideoPlayer(context: Context, attrs: AttributeSet?) : JzvdStd(context, attrs), Marker {
    constructor(context: Context) : this(context, null)
    override fun getLayoutId(): Int {
        return R.layout.album_cad_video_player
    }
}
