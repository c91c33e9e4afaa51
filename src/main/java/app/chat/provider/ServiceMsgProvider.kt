/*
 * Binds a customer-service text message into its chat row, taking the trimmed content, sender
 * name, time and avatar from the item's chat model. The bubble view is tagged with the provider
 * name and the text. measureBubble runs the base step first and then measures the bubble with no
 * size limits.
 */
package app.chat.provider

import app.chat.base.BaseMsgProvider
import app.chat.message.ChatMessageItem
import app.chat.message.ServiceMsgBean
import com.example.qi.wan.game.xy_365_base.recycler.JssBaseViewHolder
import com.example.qi.wan.game.xy_365_base.widgets.ChatBubbleView
import com.example.qiwan.sdk.R

/**
 * 客服文本消息的 BaseMsgProvider。
 */
class ServiceMsgProvider : BaseMsgProvider<ChatMessageItem, JssBaseViewHolder>() {
    override fun getLayoutId(): Int { return R.layout.main_seven_play_provider_service_msg_bean }

    override fun getItemType(): Int { return ServiceMsgBean.getTypeCode() }

    override fun convert(helper: JssBaseViewHolder?, item: ChatMessageItem) {
        val data = item.chatModel
        data?.uiPos = helper?.layoutPosition ?: 0
        val title = (data?.content ?: "").trim()
        helper?.setText(R.id.mTitle, title)
                ?.setText(R.id.mServiceName, data?.authorName)
                ?.setText(R.id.mTime, data?.date)
                ?.setImageNetUrl(R.id.mAvatar, data?.avatarImages ?: "")

        val bubbleLayout = helper?.getView<ChatBubbleView>(R.id.mBubbleLayout)
        bubbleLayout?.setTag("ServiceMsgProvider $title")
    }

    override fun measureBubble(holder: JssBaseViewHolder) {
        super.measureBubble(holder)
        // Both specs of 0 mean UNSPECIFIED with size 0, so the bubble takes its own preferred
        // width and height.
        holder.getView<ChatBubbleView>(R.id.mBubbleLayout).measure(0, 0)
    }
}
