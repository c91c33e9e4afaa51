/*
 * Binds videos the user sent to a row showing the time, read status, avatar and a cover image, and
 * plays them in a VideoViewPop when the cover is tapped. The model's trimmed content is the cover
 * URL and its trimmed video field is the playback path.
 */
package app.chat.provider

import android.view.View
import app.chat.base.BaseMsgProvider
import app.chat.message.ChatMessageItem
import app.chat.message.UserVideoBean
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.qi.wan.game.xy_365_base.recycler.JssBaseViewHolder
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.pop.VideoViewPop
import com.lxj.xpopup.XPopup

/**
 * 用户发送的视频
 */
class UserVideoProvider : BaseMsgProvider<ChatMessageItem, JssBaseViewHolder>() {

    init {
        addChildClickViewIds(R.id.mVideo)
    }

    override fun getLayoutId(): Int = R.layout.main_seven_play_provider_user_video
    override fun getItemViewType(): Int = UserVideoBean.getTypeCode()
    override fun convert(helper: JssBaseViewHolder?, item: ChatMessageItem) {

        val data = item.chatModel
        data?.let {
             // Keeps the model's uiPos in step with the holder's layout position, or 0 if the
             // holder is null.
             it.uiPos = helper?.layoutPosition?:0
        }

        // The read status text comes straight from isReadContent, and the cover loads through
        // setImageNetUrlNor as in the image rows.
        helper?.setText(R.id.mTime,data?.date)
            ?.setText(R.id.mReadingStatus,data?.isReadContent)
            ?.setImageNetUrlNor(R.id.mVideo,(data?.content?:"").trim())
            ?.setImageNetUrl(R.id.mAvatar,data?.avatarImages?:"")
    }

    override fun onChildClick(
        helper: BaseViewHolder,
        view: View,
        data: ChatMessageItem,
        position: Int
    ) {
        super.onChildClick(helper, view, data, position)

        when (view.id) {
            R.id.mVideo -> {
                val fragment = adapter?.attachFragment
                // Repeated taps inside the debounce window, or a missing attached fragment, end
                // here without a popup.
                if (!DebouncingUtils.isValid(view) || fragment == null) return
                val width = fragment.requireView().width
                // The popup is as wide as the fragment root view and exactly as tall as the app
                // screen.
                val popH = ScreenUtils.getAppScreenHeight()

                val d = data.chatModel

                XPopup.Builder(context)
                    .hasStatusBar(false)
                    .hasNavigationBar(false)
                    .maxWidth(width)
                    .maxHeight(popH)
                    .popupHeight(popH)
                    .asCustom(VideoViewPop(context).apply {
                        mVideoCoverPath = (d?.content?:"").trim()
                        mVideoPath = (d?.video?:"").trim()
                    })
                    .show()
            }
        }
    }

}
