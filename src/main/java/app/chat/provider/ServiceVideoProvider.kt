/*
 * Binds service-sent video items to a row showing the service name, time, avatar and a cover
 * image, and opens a full-height VideoViewPop when the cover is tapped. The message's content
 * field is the cover URL and its video field is the playback path. Both are trimmed and used the
 * same way in the row and in the popup.
 */
package app.chat.provider

import android.view.View
import app.chat.base.BaseMsgProvider
import app.chat.message.ChatMessageItem
import app.chat.message.ServiceMsgVideoBean
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.qi.wan.game.xy_365_base.recycler.JssBaseViewHolder
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.pop.VideoViewPop
import com.lxj.xpopup.XPopup

class ServiceVideoProvider : BaseMsgProvider<ChatMessageItem, JssBaseViewHolder>() {

    init {
        addChildClickViewIds(R.id.mVideo)
    }

    override fun getLayoutId(): Int = R.layout.main_seven_play_provider_service_video_bean
    override fun getItemViewType(): Int = ServiceMsgVideoBean.getTypeCode()
    override fun convert(helper: JssBaseViewHolder?, item: ChatMessageItem) {
        val data = item.chatModel
        data?.let {
            // Stores the row's position on the model, or 0 when there is no holder.
            it.uiPos = helper?.layoutPosition ?: 0
        }

        val cover = (data?.content?:"").trim()
        helper?.setText(R.id.mServiceName, data?.authorName)

            ?.setText(R.id.mTime,data?.date)
            ?.setImageNetUrlNor(R.id.mVideo,cover)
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
                // No popup opens without an attached fragment, because the width of its root view
                // sets the popup width.
                if (!DebouncingUtils.isValid(view) || fragment == null) return

                val d = data.chatModel
                val width = fragment.requireView().width
                // Both the maximum height and the fixed height are the full app screen height.
                val popH = ScreenUtils.getAppScreenHeight()
                XPopup.Builder(context)
                    .hasStatusBar(false)
                    .hasNavigationBar(false)
                    .maxWidth(width)
                    .maxHeight(popH)
                    .popupHeight(popH)
                    .asCustom(VideoViewPop(context).apply {
                        mVideoCoverPath = (d?.content?:"").trim()
                        // Missing cover or video fields become empty strings instead of null.
                        mVideoPath = (d?.video?:"").trim()
                    })
                    .show()
            }
        }
    }

}
