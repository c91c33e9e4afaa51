/*
 * Binds a chat row for the ServiceMsgEmjBean type code using the service emoji layout; convert
 * treats the message content as an image URL and also sets the author name, time and avatar on the
 * row through chained view-holder calls.
 */
package app.chat.provider

import app.chat.message.ChatMessageItem
import app.chat.message.ServiceMsgEmjBean
import com.example.qi.wan.game.xy_365_base.recycler.JssBaseViewHolder
import com.example.qiwan.sdk.R
import app.chat.base.BaseMsgProvider

class EmojiMsgProvider : BaseMsgProvider<ChatMessageItem, JssBaseViewHolder>() {
    override fun getLayoutId(): Int {
        return R.layout.main_seven_play_provider_service_emj_msg_bean
    }

    override fun getItemType(): Int {
        return ServiceMsgEmjBean.getTypeCode()
    }

    override fun convert(helper: JssBaseViewHolder?, item: ChatMessageItem) {
        val chatModel = item.chatModel

        // Stores the row's adapter position on the model; a null holder stores 0.
        chatModel?.uiPos = helper?.layoutPosition?:0

        // Content is trimmed before use as a URL; a null model or content gives an empty URL.
        val emojiUrl = chatModel?.content?.trim()?:""
        helper?.setImageNetUrl(R.id.mEmj, emojiUrl)?.setText(R.id.mServiceName, chatModel?.authorName)?.
        setText(R.id.mTime, chatModel?.date)?.setImageNetUrl(R.id.mAvatar, chatModel?.avatarImages ?: "")

    }
}
