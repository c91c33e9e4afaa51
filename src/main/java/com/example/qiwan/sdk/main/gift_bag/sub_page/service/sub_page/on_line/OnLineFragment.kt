/*
 * Runs an online customer-service chat for one work order, talking to the server over HTTP posts.
 * onCreate reads the title and work id and gives the id to an embedded message-list fragment.
 * lazyInit asks that list to load the order's chat info, and the results arrive here through
 * onSuccess or onError. onSuccess sets the input area to match the order's state and attaches the
 * list the first time only. Text, image and video messages go out through chatAdd, and the reply
 * is appended to the list. A panel helper, built once, switches between the keyboard and an emoji
 * panel whose EmojiView exists only while that panel has height.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line

import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import com.blankj.utilcode.util.DebouncingUtils
import com.effective.android.panel.view.panel.PanelView
import com.example.qi.wan.game.xy_365_base.GPlayBaseFragment
import com.example.qi.wan.game.xy_365_base.uitl.EventNotify
import com.example.qi.wan.game.xy_365_base.uitl.ToastUtil
import com.example.qi.wan.game.xy_365_base.widgets.statelayout.StateLayout
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.chanel.view.FileImageView
import com.example.qiwan.sdk.chanel.view.FileVideoView
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.issue.IssueFragment
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.OnLineMsgListFragment
import com.vanniktech.emoji.EmojiTheming
import com.vanniktech.emoji.EmojiView
import com.vanniktech.emoji.Emoji
import com.vanniktech.emoji.recent.NoRecentEmoji
import com.vanniktech.emoji.search.NoSearchEmoji
import com.vanniktech.emoji.listeners.OnEmojiBackspaceClickListener
import com.vanniktech.emoji.listeners.OnEmojiClickListener
import app.chat.ChatCallback
import app.chat.ChatHeightListener
import app.chat2.ChatAddList
import app.chat2.OnLineBean
import app.network.ErrorListener
import app.network.FailureListener
import app.network.StringSuccessListener
import app.network.SuccessListener
import api.RetrofitRequest
import java.text.BreakIterator
import network.bean.RequestType
import panelswitch.ChatTouchHelper
import ui.callback.ListCallback
import ui.callback.ListSink

class OnLineFragment : GPlayBaseFragment(), View.OnClickListener, OnEmojiClickListener,
    OnEmojiBackspaceClickListener, ChatCallback, ChatHeightListener {
    private var mTitle = ""
    /**
     * Read from the "work_id" argument and passed to the list. Both requests here send the list's
     * chat-info workId instead, or an empty string when there is no chat info.
     */
    private var workId = ""
    private var mUploadLay: View? = null
    private var mServiceEndUp: View? = null
    private var mServiceGoOn: View? = null
    private var mInputEd: EditText? = null
    private var mHelper: ChatTouchHelper? = null

    //emj
    @JvmField
    var emjIcon: View? = null
    private var sendMsg: View? = null
    @JvmField
    var emojiView: EmojiView? = null
    @JvmField
    var unfilledHeight = 0
    /**
     * Created together with the fragment, so onCreate can already give it the work id before any
     * view exists.
     */
    private val mMsgList: OnLineMsgListFragment = OnLineMsgListFragment.newInstance()
    /**
     * Guards loadRootFragment so the list is attached to R.id.listMsg only on the first successful
     * load. Later refreshes reuse the same instance.
     */
    private var isListMsg = false

    private var mUpLoadImg: FileImageView? = null
    private var mUpLoadVideo: FileVideoView? = null
    private var mChatFrame: View? = null
    private var mChatOver: View? = null
    /**
     * Set once a state change has been requested. onDestroy then posts a sticky "To_Refresh"
     * event.
     */
    private var isServiceChange = false
    private var mLoading: StateLayout? = null

    override fun getLayoutId(): Int {
        return R.layout.main_on_line_fragment
    }

    /**
     * Blank input sends nothing. The field is cleared and the keyboard hidden before the request
     * goes out, and "2" is the content type used for text.
     */
    private fun sendTxtMsg() {
        val text = mInputEd?.text?.toString() ?: ""
        if (text.isEmpty()) return
        mInputEd?.setText("")
        hideSoftInput()
        chatAdd("2", text)
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mChatOver = view.findViewById(R.id.main_chat_over)
        mChatFrame = view.findViewById(R.id.main_chat_frame)
        mUpLoadImg = view.findViewById(R.id.img_v1)
        mUpLoadVideo = view.findViewById(R.id.video_v1)
        mUploadLay = view.findViewById(R.id.mUploadLay)
        mServiceEndUp = view.findViewById(R.id.seven_play_end_up_service)
        mServiceGoOn = view.findViewById(R.id.seven_play_service_go_on)
        mInputEd = view.findViewById(R.id.mInputEd)

        //emj
        emjIcon = view.findViewById(R.id.emj_icon)
        sendMsg = view.findViewById(R.id.sendMsg)

        mLoading = view.findViewById(R.id.mOnLineLoading)
        mLoading?.setNoBackground(true)


        view.findViewById<TextView>(R.id.mNavBack)?.text = mTitle

        intArrayOf(
            R.id.mNavBack, R.id.issue_title, R.id.seven_play_service_go_on,
            R.id.seven_play_end_up_service, R.id.sendMsg
        ).forEach {
            view.findViewById<View>(it).setOnClickListener(this)
        }

        // Built before it is handed to the list, so mMsgList.mHelper is not null.
        onCreatePanelSwitchHelper()

        mMsgList.mHelper = mHelper
        mMsgList.setOnUnfilledHeight(this)
        mMsgList.setServiceWorkOrderChatInfo(this)

        // Only the send action acts. Returning false leaves the editor action unconsumed.
        mInputEd?.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEND -> {
                    mHelper?.hidePanel()
                    sendTxtMsg()
                }
            }
            false
        }

        mUpLoadVideo?.attachFragment = this
        mUpLoadImg?.attachFragment = this

        // Only the first path of a non-empty result is sent, as content type "1". reset shows the
        // upload layout again.
        mUpLoadImg?.callBack = object : ListCallback {
            override fun submit(ls: List<String>) {
                if (ls.isNotEmpty()) {
                    chatAdd("1", ls[0])
                }
            }

            override fun reset() {
                mUploadLay?.visibility = View.VISIBLE
            }
        }

        // Same flow as the image callback, but it sends content type "4".
        mUpLoadVideo?.callBack = object : ListSink {
            override fun submit(ls: List<String>) {
                if (ls.isNotEmpty()) {
                    chatAdd("4", ls[0])
                }
            }

            override fun reset() {
                mUploadLay?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The retry action re-runs the same load, so a failed load can be repeated from the error
     * state.
     */
    override fun lazyInit() {
        super.lazyInit()
        mLoading?.setMRetryAction {
            getServiceWorkOrderChatInfo()
        }
        getServiceWorkOrderChatInfo()
    }

    /**
     * A visible panel is closed first and consumes the back press. Otherwise the fragment pops.
     * The press is reported as handled either way.
     */
    override fun onBackPressedSupport(): Boolean {
        if (mHelper?.hidePanel() == true) {
            return true
        }
        pop()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing arguments bundle or key leaves both strings empty.
        this.mTitle = arguments?.getString("mTitle", "") ?: ""
        this.workId = arguments?.getString("work_id", "") ?: ""
        mMsgList.setWorkId(workId)

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNavBack -> pop()
            R.id.issue_title -> {
                // The debounce key combines TAG and the view id, so repeat taps on this title
                // within 2000 ms open no extra IssueFragment.
                if (DebouncingUtils.isValid(TAG + "-" + v?.id, 2000)) {
                    start(
                            IssueFragment.newInstance(
                                    SevenPlaySDK.getContext().getString(R.string.issue_title)
                            )
                    )
                }

            }
            // Both buttons send the same request, and upDataService picks the state from isServed.
            // The flag is set as soon as the request is posted, before any result.
            R.id.seven_play_end_up_service, R.id.seven_play_service_go_on -> {
                upDataService()
                isServiceChange = true
            }
            R.id.sendMsg -> {
                mHelper?.hidePanel()
                sendTxtMsg()
            }
            else -> {

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The upload views and the list's requests are dropped from their callbacks so that they
        // no longer reach this fragment after it is destroyed.
        mUpLoadImg?.callBack = null
        mUpLoadVideo?.callBack = null
        mMsgList.setServiceWorkOrderChatInfo(null)
        if (isServiceChange) {
            EventNotify.get().with("To_Refresh").postStickyData("")
        }
    }

    ///---------------- http
    private fun getServiceWorkOrderChatInfo() {
        // The list performs the request and reports back through onSuccess or onError.
        mLoading?.showLoading()
        mMsgList.getServiceWorkOrderChatInfo()
    }

    /**
     * Runs on every successful load, including the reload after a state change, so the input area
     * is refreshed each time.
     */
    override fun onSuccess() {
        mLoading?.showContent()
        upData(mMsgList.getChatInfo())
        if (!isListMsg) {
            isListMsg = true
            loadRootFragment(R.id.listMsg, mMsgList)
        }
    }

    override fun onError(msg: String) {
        mLoading?.setErrorTextEx(msg)
        mLoading?.showError()
    }

    /**
     * 发消息
     */
    private fun chatAdd(contentType: String, content: String) {
        // Every outcome hides the upload layout and the panel. Only success appends the returned
        // list to the chat, while errors and failures show a rate-limited toast.
        RetrofitRequest.newBuilder(RequestType(ChatAddList::class.java))
            .addParam("contenttype", contentType)
            .addParam("content", content)
            .addParam("work_id", mMsgList.getChatInfo()?.workId ?: "")
            .setUrl("/serviceWorkOrderChatAdd")
            .setSuccessListener(object : SuccessListener<ChatAddList> {
                override fun onSuccess(response: ChatAddList?) {
                    mUploadLay?.visibility = View.GONE
                    mMsgList.addChatModel(response?.list)
                    mHelper?.hidePanel()
                }
            }).setErrorListener(object : ErrorListener {
                override fun onError(code: Int, msg: String) {
                    mUploadLay?.visibility = View.GONE
                    mHelper?.hidePanel()
                    ToastUtil.showToastLimited(
                            _mActivity,
                            msg
                    )
                }
            }).setFailureListener(object : FailureListener {
                override fun onFailure() {
                    mUploadLay?.visibility = View.GONE
                    mHelper?.hidePanel()
                    ToastUtil.showToastLimited(
                            _mActivity,
                            _mActivity.getString(R.string.str_not_network)
                    )
                }
            }).build().post()
    }

    /**
     * Resets to the open-chat layout first, then only state two locks it. States zero and one both
     * show the end-service button.
     */
    private fun upData(onLineInfo: OnLineBean?) {
        mMsgList.onUpData()
        sendMsg?.visibility = View.VISIBLE
        mInputEd?.inputType = InputType.TYPE_CLASS_TEXT


        emjIcon?.visibility = View.VISIBLE
        mUpLoadImg?.visibility = View.VISIBLE
        mUpLoadVideo?.visibility = View.VISIBLE
        mChatOver?.visibility = View.GONE
        mChatFrame?.isEnabled = true


        when {
            onLineInfo != null && onLineInfo.isStateZero -> {
                mServiceGoOn?.visibility = View.GONE
                mServiceEndUp?.visibility = View.VISIBLE
            }
            onLineInfo != null && onLineInfo.isStateOne -> {
                mServiceGoOn?.visibility = View.GONE
                mServiceEndUp?.visibility = View.VISIBLE
            }
            onLineInfo != null && onLineInfo.isStateTwo -> {
                mServiceGoOn?.visibility = View.VISIBLE
                // TYPE_NULL keeps the soft keyboard from opening for the field while the chat is
                // over.
                mInputEd?.inputType = InputType.TYPE_NULL
                mServiceEndUp?.visibility = View.GONE

                mUpLoadImg?.visibility = View.GONE
                mUpLoadVideo?.visibility = View.GONE
                emjIcon?.visibility = View.INVISIBLE

                mChatOver?.visibility = View.VISIBLE
                mChatFrame?.isEnabled = false
                sendMsg?.visibility = View.GONE
            }
            else -> {
            }
        }
    }

    /**
     * 修改客服状态
     */
    private fun upDataService() {
        // Sends state 2 when the chat info says isServed is true, and 1 otherwise, including when
        // there is no chat info. Success reloads the chat info, which runs onSuccess and then
        // upData with the new state.
        RetrofitRequest.newBuilder(RequestType(String::class.java))
            .setUrl("/serviceWorkOrderChatState")
            .addParam(
                "work_id",
                mMsgList.getChatInfo()?.workId ?: ""
            )
            .addParam("state", if (mMsgList.getChatInfo()?.isServed == true) 2 else 1)
            .setSuccessListener(object : StringSuccessListener {
                override fun onSuccess(response: String?) {
                    getServiceWorkOrderChatInfo()
                }

            }).setErrorListener(object : ErrorListener {
                override fun onError(code: Int, msg: String) {
                    ToastUtil.showToastLimited(
                            _mActivity,
                            msg
                    )
                }
            }).setFailureListener(object : FailureListener {
                override fun onFailure() {
                    ToastUtil.showToastLimited(
                            _mActivity,
                            _mActivity.getString(R.string.str_not_network)
                    )
                }
            }).build().post()
    }

    ///---------------   emj   -----------------------------------------------
    override fun onEmojiBackspaceClick() {
        // Always removes from the end of the text, not at the cursor.
        val msg = mInputEd?.text?.toString() ?: ""
        if (msg.isNotEmpty()) {
            // The last whole character goes, so an emoji of several UTF-16 units goes at once.
            val characters = BreakIterator.getCharacterInstance().apply { setText(msg) }
            // preceding(length) gives the start of the last character. For "ab😀" (length 4) it
            // returns 2, leaving "ab".
            mInputEd?.setText(msg.substring(0, characters.preceding(msg.length)))
        }
    }

    override fun onEmojiClick(emoji: Emoji) {
        // The emoji is appended at the end, whatever the cursor position, and the cursor is then
        // moved to the new end.
        val e = (mInputEd?.text ?: "").toString() + emoji.unicode
        mInputEd?.setText(e)
        mInputEd?.setSelection(e.length)
    }

    /**
     * 创建panel
     */
    private fun onCreatePanelSwitchHelper() {
        // Built only once, so repeated calls keep the first helper and its listeners.
        if (mHelper != null) return
        mHelper = ChatTouchHelper
            .Builder(this)
            .setDebug(true)
            .addEditTextFocusChangeListener {
                // Focusing the input scrolls the message list to its newest item.
                setOnFocusChange { _, hasFocus ->
                    if (hasFocus) {
                        mMsgList.scrollToBottom()
                    }
                }
            }
            .addViewClickListener {
                // Runs before the helper handles a click. Tapping the emoji icon scrolls the list
                // to the bottom.
                setOnClickBefore { v: View? ->
                    if (v?.id == emjIcon?.id) {
                        mMsgList.scrollToBottom()
                    }
                }
            }
            .addKeyboardStateListener {
                // Opening the keyboard releases the emoji view, and it is set up again the next
                // time the emoji panel gets height.
                setOnKeyboardChange { isOpen, _ ->
                    if (isOpen) {
                        emojiView?.tearDown()
                        emojiView = null
                    }
                }
            }
            .addPanelChangeListener {
                setOnKeyboard { emjIcon?.isSelected = false }
                setOnNone { emjIcon?.isSelected = false }
                // The icon is selected only while the shown panel is the one bound to it.
                setOnPanel { iPanelView ->
                    emjIcon?.isSelected = iPanelView?.bindingTriggerViewId == emjIcon?.id
                }
                // Only the emoji panel is handled. A positive height is copied onto
                // emojiViewFrame, and the EmojiView is then set up with that frame and this
                // fragment as its click and backspace listeners. A height of zero tears it down.
                setOnPanelSizeChange { iPanelView, _, _, _, _, panelHeight ->
                    if (iPanelView?.bindingTriggerViewId == emjIcon?.id
                        && iPanelView is PanelView
                    ) {
                        if (panelHeight > 0) {
                            val emojiViewFrame =
                                iPanelView.findViewById<View>(R.id.emojiViewFrame)
                            val layoutParams = emojiViewFrame.getLayoutParams()
                            layoutParams.height = panelHeight
                            emojiViewFrame.setLayoutParams(layoutParams)
                            emojiView = iPanelView.findViewById(R.id.emojiView)
                            emojiView?.run {
                                setUp(
                                    emojiViewFrame,
                                    this@OnLineFragment,
                                    this@OnLineFragment,
                                    null,
                                    EmojiTheming.from(context),
                                    NoRecentEmoji,
                                    NoSearchEmoji
                                )
                            }

                        } else {
                            emojiView?.tearDown()
                            emojiView = null
                        }
                    }
                }
            }
            .addContentScrollMeasurer {
                // The unfilled part of the list is not scrolled. For example, a distance of 600
                // with an unfilled height of 200 scrolls 400.
                getScrollDistance { v -> v - unfilledHeight }
                getScrollViewId { R.id.listMsg }
            }
            .build()
    }

    /**
     * Called by the message list to report its unfilled height.
     */
    override fun setUnfilledHeight(newUnfilledHeight: Int) {
        unfilledHeight = newUnfilledHeight
    }

    companion object {
        private const val TAG = "OnLineFragment"

        /**
         * The argument keys match those read in onCreate, so both values reach the fragment and
         * the list.
         */
        fun create(mTitle: String, work_id: String): OnLineFragment {
            val fragment = OnLineFragment()
            fragment.arguments = bundleOf(
                "mTitle" to mTitle,
                "work_id" to work_id
            )
            return fragment
        }
    }
}
