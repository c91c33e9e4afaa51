/*
 * Binds a player's own message into its chat row, like the service text provider but showing read
 * status instead of a sender name. The item's chat model supplies the trimmed text, time, read
 * text and avatar. The bubble view is tagged with the provider name and the text, and
 * measureBubble then measures it unconstrained.
 */
package app.chat.provider

import app.chat.base.BaseMsgProvider
import app.chat.message.ChatMessageItem
import app.chat.message.UserMsgBean
import com.example.qi.wan.game.xy_365_base.recycler.JssBaseViewHolder
import com.example.qi.wan.game.xy_365_base.widgets.ChatBubbleView
import com.example.qiwan.sdk.R

/**
 * 玩家消息的 BaseMsgProvider。
 */
class UserMsgProvider : BaseMsgProvider<ChatMessageItem, JssBaseViewHolder>() {
    override fun getLayoutId(): Int { return R.layout.main_seven_play_provider_user_msg
    }

    override fun getItemType(): Int { return UserMsgBean.getTypeCode()
    }

    override fun convert(helper: JssBaseViewHolder?, item: ChatMessageItem) {
        val data = item.chatModel
        // Keeps the row's adapter position on the model, or 0 when the holder is null.
        data?.uiPos = helper?.layoutPosition ?: 0
        val title = (data?.content ?: "").trim()
        helper?.setText(R.id.mTitle, title)
                ?.setText(R.id.mTime, data?.date)
                ?.setText(R.id.mReadingStatus, data?.isReadContent)
                ?.setImageNetUrl(R.id.mAvatar, data?.avatarImages ?: "")
        val bubbleLayout = helper?.getView<ChatBubbleView>(R.id.mBubbleLayout)
        bubbleLayout?.setTag("UserMsgProvider $title")
    }

    override fun measureBubble(holder: JssBaseViewHolder) {
        super.measureBubble(holder)
        holder.getView<ChatBubbleView>(R.id.mBubbleLayout).measure(0, 0)
    }
}
