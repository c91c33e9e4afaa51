/*
 * Bottom popup that plays a looping video over a cover image and closes on its close button.
 * mVideoPath and mVideoCoverPath are read only in onCreate, so they must be set before the popup
 * is created. Playback starts right away. On dismiss, all Jzvd videos are released and the system
 * bars are hidden again.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.pop

import android.content.Context
import android.view.View
import com.blankj.utilcode.util.ScreenUtils
import com.example.qi.wan.game.xy_365_base.uitl.hideSystemBars
import com.example.qi.wan.game.xy_365_base.uitl.loadImage
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.view.videoview.GiftBagVideoPlayer
import cn.jzvd.Jzvd
import com.lxj.xpopup.core.BottomPopupView
import cn.jzvd.JZDataSource
import cn.jzvd.JZMediaSystem

class VideoViewPop(context: Context) : BottomPopupView(context), View.OnClickListener {
    var mVideoPath = ""
    var mVideoCoverPath =""

    private var mGiftBagVideoPlayer : GiftBagVideoPlayer? = null
    override fun getImplLayoutId(): Int = R.layout.main_seven_play_service_video_view_pop

    override fun getMaxHeight(): Int = (ScreenUtils.getAppScreenHeight() * 0.7f).toInt()

    override fun onCreate() {
        super.onCreate()

        val ids = intArrayOf(R.id.mClose)
        ids.forEach { findViewById<View>(it)?.setOnClickListener(this) }
        mGiftBagVideoPlayer = findViewById(R.id.mGiftBagVideoPlayer)

        val jzDataSource = JZDataSource(mVideoPath)
        // With looping on, the clip restarts when it ends instead of stopping.
        jzDataSource.looping = true

        // The player must be set up with the system media engine before the poster is loaded and
        // startVideo is called.
        mGiftBagVideoPlayer?.setUp(jzDataSource, 0, JZMediaSystem::class.java)
        mGiftBagVideoPlayer?.posterImageView?.apply {
            loadImage(mVideoCoverPath)
        }
        mGiftBagVideoPlayer?.startVideo()
    }
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.mClose->{
                dismiss()
            }
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        // Releasing here stops playback, so the video does not go on playing after the popup
        // closes.
        Jzvd.releaseAllVideos()
        context.hideSystemBars()
    }
}
