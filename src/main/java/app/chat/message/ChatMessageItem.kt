/*
 * Gives every chat list row a common type: each bean implements MultiItemEntity, so an adapter can
 * pick a layout by itemType, and each bean carries the ChatMessage it shows. Conversion takes two
 * steps: resolveItemType reads the sender flag and content-type flags to pick a type code, then
 * create finds the bean in listAll with that code and sets its chatModel.
 */
package app.chat.message

import app.chat2.ChatMessage
import com.chad.library.adapter.base.entity.MultiItemEntity

interface ChatMessageItem : MultiItemEntity {

    companion object Factory {

        /**
         * Builds eight new beans with no message on each read, so create can set chatModel on its
         * pick without touching any earlier result.
         */
        val listAll: List<ChatMessageItem>
            get() {
                return listOf(
                    UserMsgBean(null),
                    UserMsgImgBean(null),
                    UserVideoBean(null),
                    ServiceMsgBean(null),
                    ServiceImgMsgBean(null),
                    ServiceMoreMsgBean(null),
                    ServiceMsgVideoBean(null),
                    ServiceMsgEmjBean(null),
                )
            }

        // Maps a message to the item type code of its bean; 0 when nothing matches
        fun resolveItemType(message: ChatMessage): Int {
            return if (message.isSentByUser) {
                if (message.isContentTypeOne) {
                    UserMsgImgBean.getTypeCode()
                } else if (message.isContentTypeTwo) {
                    UserMsgBean.getTypeCode()
                } else if (message.isContentTypeFour) {
                    UserVideoBean.getTypeCode()
                } else 0
            } else {
                // Checks run in order and the first true flag wins, so a received message flagged
                // both three and one gets 3000, not 2010.
                if (message.isContentTypeFive || message.isContentTypeThree) {
                    ServiceMoreMsgBean.getTypeCode()
                } else if (message.isContentTypeOne) {
                    ServiceImgMsgBean.getTypeCode()
                } else if (message.isContentTypeTwo) {
                    ServiceMsgBean.getTypeCode()
                } else if (message.isContentTypeSix) {
                    ServiceMsgEmjBean.getTypeCode()
                } else if (message.isContentTypeFour) {
                    ServiceMsgVideoBean.getTypeCode()
                } else 0
            }
        }

        // Picks the last bean whose item type matches and attaches the message to it
        fun create(message: ChatMessage): ChatMessageItem? {
            // A type of 0 matches none of the codes, which run from 1000 to 3000, so create then
            // returns null.
            val type = resolveItemType(message)
            var select: ChatMessageItem? = null
            listAll.forEach {
                if (type == it.itemType) {
                    select = it
                }
            }
            select?.chatModel = message
            return select
        }

    }

    var chatModel: ChatMessage?
}
