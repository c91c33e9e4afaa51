/*
 * Drives a work-order chat screen: it fetches the chat info, pages in earlier messages, polls for
 * newer ones, and caches shown messages per user and work id. loadPreviousChats hands older
 * messages to the view and then always calls startPolling, whatever the outcome. startPolling
 * repeatedly calls pollNewChats, which posts read states and new messages back to the view on the
 * main thread. seenIds is shared by loadFromCache, filterNewChats and both list requests, so each
 * chat id reaches the view at most once. attachFragment must come first, because with no fragment
 * no polling coroutine is launched, and resetAndSave drops every callback reference.
 */
package app.chat

import android.util.Log

import androidx.lifecycle.lifecycleScope

import com.blankj.utilcode.util.GsonUtils
import com.example.qi.wan.game.xy_365_base.GPlayBaseFragment
import com.example.qi.wan.game.xy_365_base.uitl.ToastUtil
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenPlaySDK

import ikidou.reflect.TypeBuilder

import api.RetrofitRequest

import app.account.AccountUtils
import app.chat.message.ChatMessageItem
import app.chat2.ChatList
import app.chat2.ChatMessage
import app.chat2.OnLineBean
import app.chat2.OnLineBeanInfo
import app.msgstore.OnLineMsgStore
import app.network.ErrorListener
import app.network.FailureListener
import app.network.SuccessListener
import network.bean.RequestType

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ServiceChatListPresenter {
    companion object {
    }

    /**
     * Holds the loop time that sets the polling interval. It is replaced by loadChatInfo and by
     * every poll response.
     */
    var chatInfo: OnLineBean? = null
    private var pollJob: Job? = null
    private var fragment: GPlayBaseFragment? = null
    private var view: ChatListener? = null
    var heightListener: ChatHeightListener? = null
    var listener: ChatCallback? = null

    /**
     * Chat ids already handed to the view or loaded from cache. Entries are only ever added, never
     * removed.
     */
    private val seenIds = HashSet<String>()
    var workId: String = ""
    /**
     * The first poll response is applied at once. Later ones wait dataTime seconds first.
     */
    private var firstLoad: Boolean = true

    /**
     * The key is built from the user id and workId, so workId must be set before saving or loading
     * the cache.
     */
    fun getCacheKey(): String {
        return "OnLineMsgListFragment-${AccountUtils.getUid()}-${workId}"
    }

    private fun pollNewChats() {
        // Uses the newest shown chat as the anchor, or an empty string when the view has none.
        // Unread ids are sent joined by ", ".
        val chatID = view?.getLastChat()?.chatId ?: ""
        val ls = ArrayList<String?>()
        view?.getChatListUnRead()?.forEach { ls.add(it.chatId) }

        RetrofitRequest.newBuilder(RequestType(ChatList::class.java))
            .addParam("work_id", workId)
            .addParam("chat_id", chatID)
            .addParam("noreadList", ls.joinToString())
            .setUrl("/serviceWorkOrderChatListNext")
            .setSuccessListener(SuccessListener<ChatList> {
                val readList = it?.readList
                // Convert the read list into a String map
                val readStatusMap = mutableMapOf<String, String>()
                if (readList != null) {
                    // Round-trips readList through JSON to turn it into a String-to-String map,
                    // whatever its declared shape.
                    val previewJson = GsonUtils.toJson(readList)
                    val type = TypeBuilder.newInstance(MutableMap::class.java)
                        .addTypeParam(String::class.java)
                        .addTypeParam(String::class.java)
                        .build()
                    val userMap = GsonUtils.fromJson<Map<String, String>>(previewJson, type)
                    readStatusMap.putAll(userMap)
                }

                // Runs in the fragment's lifecycleScope, not in pollJob, so cancelling polling
                // does not stop a response that is already waiting here.
                fragment?.lifecycleScope?.launch(Dispatchers.Main) {
                    view?.refreshReadList(readStatusMap)
                    if (!firstLoad) {
                        // For example, a dataTime of 3 waits 3000 ms before new messages appear,
                        // while a null dataTime waits 0 ms. Read states were already refreshed
                        // before this wait.
                        delay((it?.dataTime ?: 0) * 1000L)
                    }
                    firstLoad = false
                    val list = it?.list
                    if (!list.isNullOrEmpty()) {
                        view?.chatListLooper(filterNewChats(list))
                    }
                    // Each poll replaces chatInfo, possibly with null, which sends the next loop
                    // back to the 2 s default.
                    chatInfo = it?.info
                    listener?.onSuccess()
                }
            })
            .build()
            .post()
    }

    fun loadChatInfo() {
        RetrofitRequest.newBuilder(RequestType(OnLineBeanInfo::class.java))
            .addParam("work_id", workId)
            .setUrl("/serviceWorkOrderChatInfo")
            .setSuccessListener(SuccessListener<OnLineBeanInfo> {
                chatInfo = it?.info
                listener?.onSuccess()
            })
            .setErrorListener(ErrorListener { code, msg ->
                listener?.onError(msg)
            })
            .setFailureListener(FailureListener {
                listener?.onError(SevenPlaySDK.getContext().getString(R.string.str_not_network))
            })
            .build()
            .post()
    }


    fun startPolling() {
        // Cancels the old loop so only one polling loop runs at a time.
        pollJob?.cancel()
        // The interval is read once per call. A loop time of 5 gives 5000 ms, and a null chatInfo
        // gives 2000 ms. A later change to chatInfo only takes effect at the next startPolling
        // call.
        val interval = (chatInfo?.getLoopTime() ?: 2L) * 1000L
        pollJob = fragment?.lifecycleScope?.launch(Dispatchers.IO) {
            repeat(Int.MAX_VALUE) {
                Log.d("OnLineMsgListFragment", "pollNewChats: 111")
                // pollNewChats only sends the request, so the delay counts from sending, not from
                // the response.
                pollNewChats()
                delay(interval)
            }
        }
    }

    fun resetAndSave(ls: Collection<ChatMessageItem>) {
        // Any callback that arrives later finds null references and does nothing.
        fragment = null
        heightListener = null
        view = null
        listener = null
        if (ls.isNotEmpty()) {
            saveToCache(ls)
        }
    }

    fun saveToCache(ls: Collection<ChatMessageItem>) {
        OnLineMsgStore.getInstance().saveMessages(getCacheKey(), ls)
    }

    fun loadFromCache(res: (List<ChatMessageItem>) -> Unit) {
        val list: ArrayList<ChatMessageItem> = ArrayList()
        // Marks cached ids as seen, so server messages with the same ids are not shown twice. A
        // null chatModel records an empty-string id.
        OnLineMsgStore.getInstance().loadMessages(getCacheKey()) { ls ->
            ls.forEach {
                val id = it.chatModel?.chatId ?: ""
                seenIds.add(id)
                list.add(it)
            }
            Log.d("OnLineMsgListFragment", "loadFromCache: $list")
            res(list)
        }
    }

    fun filterNewChats(list: List<ChatMessage>?): List<ChatMessageItem> {
        val ls = ArrayList<ChatMessageItem>()
        list?.forEach {
            Log.d("OnLineMsgListFragment", "filterNewChats: ${GsonUtils.toJson(it)}")
            // add returns false for an id already present, which also drops duplicates within this
            // same list. An id is marked seen even when create returns null for it.
            if (seenIds.add(it.chatId)) {
                val item = ChatMessageItem.create(it)
                if (item != null) {
                    ls.add(item)
                }
            }
        }

        return ls
    }

    fun attachFragment(mFragment: GPlayBaseFragment) {
        fragment = mFragment
    }

    fun setView(chatListener: ChatListener?) {
        view = chatListener
    }

    fun loadPreviousChats(showToast: Boolean) {
        // Uses the oldest shown chat as the anchor. Results are sorted ascending by chatIdAsLong
        // before filtering.
        val chatID = view?.getFirstChat()?.chatId ?: ""
        RetrofitRequest.newBuilder(RequestType(ChatList::class.java))
            .addParam("work_id", workId)
            .addParam("chat_id", chatID)
            .setUrl("/serviceWorkOrderChatListPre")
            .setSuccessListener(SuccessListener<ChatList> {
                view?.let { chatListener ->
                    chatListener.chatFormer(filterNewChats(it?.list?.sortedBy { it.chatIdAsLong }))
                }
                startPolling()
            })
            .setFailureListener(object : FailureListener {
                override fun onFailure() {
                    if (showToast) {
                        ToastUtil.showToastLimited(
                            SevenPlaySDK.getContext(),
                            SevenPlaySDK.getContext().getString(R.string.str_not_network)
                        )
                    }
                    // On failure the view gets an empty list, and polling still starts.
                    view?.chatFormer(emptyList())
                    startPolling()
                }
            })
            .setErrorListener(object : ErrorListener {
                override fun onError(code: Int, msg: String) {
                    if (showToast) {
                        ToastUtil.showToastLimited(SevenPlaySDK.getContext(), msg)
                    }
                    // The server message is toasted only when showToast is true. The view still
                    // gets an empty list so it can finish loading.
                    view?.chatFormer(emptyList())
                    startPolling()
                }
            })
            .build()
            .post()
    }
}
