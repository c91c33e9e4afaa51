/*
 * Stores a chat message list as one JSON string in a LitePal row keyed by indexId and restores it
 * asynchronously, rebuilding each message with the concrete class of a registered prototype.
 * Saving updates or inserts the row, so a later save for the same id replaces the earlier data.
 * Loading hands the result to a callback rather than returning it, and a single shared instance is
 * reached through getInstance.
 */
package app.msgstore

import android.util.Log
import app.chat.message.ChatMessageItem
import com.blankj.utilcode.util.GsonUtils
import com.example.litepal.withKotlin.LitePal
import com.example.qiwan.sdk.main.db.OnLineMsgBeanWrapper
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser

class OnLineMsgStore {
    fun saveMessages(mId: String, messages: Collection<ChatMessageItem>) {
        OnLineMsgBeanWrapper().setIndexId(mId).setData(GsonUtils.toJson(messages))
            .saveOrUpdateAsync("indexId = ?", mId).listen {
                Log.d("LitePalHelper", "saveOnLineMsg: it $it")
            }
    }

    fun loadMessages(mId: String, res: (List<ChatMessageItem>) -> Unit) {
        val messages = mutableListOf<ChatMessageItem>()
        Log.d("LitePalHelper", "findOnLineMsg: mId $mId")
        LitePal.where("indexId = ?", mId).findAsync(OnLineMsgBeanWrapper::class.java).listen {
            Log.d("LitePalHelper", "findOnLineMsg: it $it")
            if (it.isNotEmpty()) {
                // Only the first matching row is read.
                val data = it.first().data
                Log.d("LitePalHelper", "findOnLineMsg: $data")
                // An exception anywhere, such as a missing itemType, ends decoding; messages
                // decoded before it are still passed on.
                try {
                    val root = JsonParser().parse(data)
                    if (root is JsonArray) {
                        for (element in root) {
                            if (element is JsonObject) {
                                val itemType = element["itemType"].asInt
                                // The JSON alone cannot say which subclass to build, so itemType
                                // selects the last registered prototype of that type and its
                                // runtime class drives deserialization; unknown types are skipped.
                                val prototype = ChatMessageItem.listAll.findLast { itemType == it.itemType }
                                if (prototype == null) {
                                    continue
                                }
                                val message = GsonUtils.fromJson(
                                    GsonUtils.toJson(element),
                                    prototype.javaClass
                                )

                                messages.add(message)

                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            // Called on every completion, with an empty list when no row exists.
            res(messages)
        }
    }

    companion object {
        @Volatile
        private var instance: OnLineMsgStore? = null

        /**
         * Synchronized so that concurrent first calls create only one instance.
         */
        @Synchronized
        fun getInstance(): OnLineMsgStore {
            return instance ?: OnLineMsgStore().also {
                instance = it
            }
        }
    }
}
