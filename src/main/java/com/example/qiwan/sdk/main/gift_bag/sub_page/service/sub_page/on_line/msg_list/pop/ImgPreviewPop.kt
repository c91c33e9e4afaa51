/*
 * Bottom popup that shows one image from imgUrl and closes on its close button. Callers must set
 * imgUrl before the popup is created, because onCreate reads it once to load the image. Dismissing
 * the popup hides the system bars again.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.pop

import android.content.Context
import android.view.View
import com.example.qi.wan.game.xy_365_base.uitl.hideSystemBars
import com.example.qi.wan.game.xy_365_base.uitl.loadImageWithPreview
import com.example.qiwan.sdk.R
import com.lxj.xpopup.core.BottomPopupView

/**
 * 图片预览
 */
class ImgPreviewPop(context: Context) : BottomPopupView(context)
    , View.OnClickListener {
    var imgUrl = ""

    override fun getImplLayoutId(): Int = R.layout.main_seven_play_img_preview_pop
    override fun onCreate() {
        super.onCreate()

        val ids = intArrayOf(R.id.mClose)
        ids.forEach { findViewById<View>(it).setOnClickListener(this) }
        // Later changes to imgUrl do not reload this view.
        findViewById<android.widget.ImageView>(R.id.mPhotoView).loadImageWithPreview(imgUrl)
    }
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.mClose->dismiss()
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        context.hideSystemBars()
    }
}
