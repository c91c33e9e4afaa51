/*
 * Shows a customer-service chat as a scrolling message list, which this fragment fills from a
 * ServiceChatListPresenter that it drives and that calls back through the ChatListener methods.
 * onInitView wires the presenter to the fragment. onNetRequest then fills the list from a cache
 * and starts polling, or asks for earlier chats when the cache is empty or throws. Pull-to-refresh
 * also asks for earlier chats, which chatFormer prepends, while chatListLooper appends polled
 * messages. Two copies of the same header, one scrolling inside the list and one pinned above it,
 * swap visibility as the list scrolls.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.example.qi.wan.game.xy_365_base.MultiListFragment
import com.example.qi.wan.game.xy_365_base.recycler.JssBaseViewHolder
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.util.OnLineMsgListTouchListener
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.view.OnLineMsgListHeaderTwo
import app.chat.ChatCallback
import app.chat.ChatHeightListener
import app.chat.ChatListener
import app.chat.ServiceChatListPresenter
import app.chat.message.ChatMessageItem
import app.chat.provider.EmojiMsgProvider
import app.chat.provider.ServiceImgMsgProvider
import app.chat.provider.ServiceMoreMsgProvider
import app.chat.provider.ServiceMsgProvider
import app.chat.provider.ServiceVideoProvider
import app.chat.provider.UserImgProvider
import app.chat.provider.UserMsgProvider
import app.chat.provider.UserVideoProvider
import app.chat2.ChatMessage
import app.chat2.OnLineBean
import panelswitch.ChatTouchHelper
import app.chat.base.BaseMsgProvider

class OnLineMsgListFragment :
  MultiListFragment<ChatMessageItem, BaseMsgProvider<ChatMessageItem, JssBaseViewHolder>>(),
  ChatListener {

  private var mHeaderFixTwo: OnLineMsgListHeaderTwo? = null
  private var mHeaderScrollTwo: OnLineMsgListHeaderTwo? = null

  private val mRepository = ServiceChatListPresenter()

  var mHelper: ChatTouchHelper? = null

  /**
   * Estimates the scroll offset by assuming every item above is as tall as the first visible one:
   * index 2, height 100 and top -30 give 2*100+30 = 230.
   */
  private fun exChanged() {
    val layoutManager = mRecyclerView?.layoutManager as LinearLayoutManager
    // 屏幕中第一个item的位置
    val index: Int = layoutManager.findFirstVisibleItemPosition()
    val firstView = layoutManager.findViewByPosition(index)
    // 第一个可见item的高度
    val containerHeight: Int = firstView?.height ?: 0
    // 第一个item滚动了多少像素
    val scroll: Int = index * containerHeight - (firstView?.top ?: 0)
    // With containerHeight 100 and header content 40, the pinned copy takes over once scroll
    // reaches 60, just before the in-list header leaves the screen.
    if (scroll >= containerHeight - (mHeaderScrollTwo?.getContentHeight() ?: 0)) {
      mHeaderFixTwo?.swapVisibility(mHeaderScrollTwo)
    } else {
      mHeaderScrollTwo?.swapVisibility(mHeaderFixTwo)
    }
  }

  // <editor-fold defaultstate="collapsed" desc="初始化">
  companion object {
    private const val TAG: String = "OnLineMsgListFragment"

    fun newInstance(): OnLineMsgListFragment {
      val args = Bundle()
      val fragment = OnLineMsgListFragment()
      fragment.arguments = args
      return fragment
    }
  }

  /**
   * Earlier history comes through pull-to-refresh rather than load-more, so load-more stays off
   * here and again in onRefresh.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    mSuperBackPressedSupport = false
    setAddDividerItemDecoration(false)
    setEnableLoadMore(false)
    setAlwaysRefresh(true)
  }

  override fun onDestroy() {
    // Current messages are handed to the presenter before teardown, so they are saved while mData
    // still holds them.
    mRepository.resetAndSave(mData)
    super.onDestroy()
    setOnUnfilledHeight(null)
    mHelper = null
  }

  override fun addHeaderAndFooterInList() {
    super.addHeaderAndFooterInList()
    val header = OnLineMsgListHeaderTwo(_mActivity)
    mHeaderScrollTwo = header
    // Added as an adapter header, so it counts in headerLayoutCount, which chatFormer and
    // scrollToBottom add to data positions.
    mAdapter?.addHeaderView(header)
  }

  override fun onInitView(savedInstanceState: Bundle?) {
    super.onInitView(savedInstanceState)
    mSwipeRefreshLayout?.setProgressBackgroundColorSchemeResource(R.color.seven_play_8056e8f2)
    mSwipeRefreshLayout?.setColorSchemeResources(R.color.seven_play_line, R.color.seven_play_line, R.color.seven_play_line)
    mSwipeRefreshLayout?.setElevation(0f)
    Log.d(TAG, "onInitView: ")
    // Pinned copy lives in mContent outside the RecyclerView; exChanged toggles it against the
    // scrolling copy.
    val headerFixTwo = OnLineMsgListHeaderTwo(_mActivity)
    mHeaderFixTwo = headerFixTwo
    headerFixTwo.applyHeaderStyle()
    mContent?.addView(mHeaderFixTwo)
    mContent?.setVisibility(View.VISIBLE)
    mRecyclerView?.setPadding(
      SizeUtils.dp2px(16F), SizeUtils.dp2px(16F),
      SizeUtils.dp2px(16F), 0
    )
    mRecyclerView?.clipToPadding = false
    mRecyclerView?.overScrollMode = View.OVER_SCROLL_NEVER
    // mHelper is read only once, here, so it must be set before onInitView to reach the touch
    // listener.
    mRecyclerView?.addOnItemTouchListener(OnLineMsgListTouchListener(mHelper))
    mAdapter?.setOnItemChildClickListener(null)
    mRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {

      override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        exChanged()
        val manager = recyclerView.layoutManager
        if (manager is LinearLayoutManager) {
          if (recyclerView.childCount > 0) {
            val view = recyclerView.getChildAt(recyclerView.childCount - 1)
            val bottom = view.bottom //最后一个元素距离父布局顶部的距离
            val paddingBottom = recyclerView.paddingBottom //父布局的paddingBottom
            val height = recyclerView.height
            // Space left below the last child: height 800, paddingBottom 0 and bottom 600 give
            // 200; negative once messages overflow the view.
            val unfilledHeight = height - paddingBottom - bottom
            mRepository.heightListener?.setUnfilledHeight(unfilledHeight)
          }
        }
      }

    })

    mRepository.attachFragment(this)

    // Presenter callbacks such as chatFormer and chatListLooper reach this fragment only after
    // setView.
    mRepository.setView(this)

    onUpData()
  }

  override fun onNetRequest() {
    Log.d(TAG, "onNetRequest: ")
    try {
      // A non-empty cache is shown and polling starts; an empty cache, or any exception, falls
      // back to loading earlier chats with false.
      mRepository.loadFromCache {
        if (it.isNotEmpty()) {
          chatList(it)
          mRepository.startPolling()
        } else {
          mRepository.loadPreviousChats(false)
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
      mRepository.loadPreviousChats(false)
    }
  }

  /**
   * Resets paging to the first page and loads earlier chats with true, unlike the false passed
   * from onNetRequest.
   */
  override fun onRefresh() {
    mFirstRequest = false
    mAdapter?.loadMoreModule?.isEnableLoadMore = false
    pageIndex = mPrimaryPageIndex
    onRefreshNetRequest()
  }

  private fun onRefreshNetRequest() {
    mRepository.loadPreviousChats(true)
  }

  /**
   * Each provider draws one kind of message (user or service text, image, video, emoji) and is
   * chosen per item by the multi-type adapter.
   */
  override fun listItemProviderList(): List<BaseMsgProvider<ChatMessageItem, JssBaseViewHolder>> {
    return listOf(
      UserMsgProvider(),
      UserImgProvider(),
      ServiceMsgProvider(),
      ServiceMoreMsgProvider(),
      ServiceImgMsgProvider(),
      UserVideoProvider(),
      ServiceVideoProvider(),
      EmojiMsgProvider()
    )
  }
  // </editor-fold>


  fun getChatInfo(): OnLineBean? {
    return mRepository.chatInfo
  }

  fun getServiceWorkOrderChatInfo(){
    mRepository.loadChatInfo()
  }

  /**
   * Both header copies get the same info; nothing changes while chatInfo is null.
   */
  fun onUpData() {
    mRepository.chatInfo?.let {
      mHeaderScrollTwo?.bindInfo(it)
      mHeaderFixTwo?.bindInfo(it)
    }
  }

  /**
   * An empty list ends the refresh instead of loading, but the list still jumps to the bottom.
   */
  fun chatList(ls: List<ChatMessageItem>) {
    Log.d(TAG, "chatList: $ls")
    if (ls.isNotEmpty()) {
      loadListDate(ls)
    } else {
      onEndUp()
    }
    scrollToBottom()
  }

  override fun chatFormer(ls: List<ChatMessageItem>) {
    if (mData.isEmpty()) {
      chatList(ls)
    } else {
      // Older messages go in front. Scrolling to ls.size plus headers keeps the first previously
      // shown message in place: 10 new with 1 header gives position 11, then 32dp up reveals part
      // of the new ones.
      mAdapter?.addData(0, ls)
      mRecyclerView?.scrollToPosition(ls.size + (mAdapter?.headerLayoutCount ?: 0))
      mRecyclerView?.smoothScrollBy(0, -SizeUtils.dp2px(32F))
    }
    onEndUp()
  }

  override fun chatListLooper(ls: List<ChatMessageItem>) {
    if (mData.isEmpty()) {
      chatList(ls)
    } else {
      // Checked before adding, because after adding the list could always scroll further; the view
      // follows new messages only if the user was already at the bottom.
      val scroll = mRecyclerView?.canScrollVertically(1) == false
      mAdapter?.addData(ls)
      if (scroll) {
        scrollToBottom()
      }
    }
  }

  fun addChatModel(list: List<ChatMessage>?) {
    // Only messages that filterNewChats lets through are appended.
    mAdapter?.addData(mRepository.filterNewChats(list))
    scrollToBottom()
  }

  fun scrollToBottom() {
    val manager = mRecyclerView?.layoutManager as? LinearLayoutManager
    // Last adapter position is messages plus headers minus one: 5 messages and 1 header give
    // position 5; nothing happens when both are zero.
    val skipBottomView = mData.size + (mAdapter?.headerLayoutCount ?: 0)
    if (skipBottomView > 0) {
      manager?.scrollToPosition(skipBottomView - 1)
    }
  }

  override fun refreshReadList(map: Map<String, String>) {
    // Each key is a chatId, each value the read content; every matching message is marked read and
    // redrawn at its uiPos, or at 0 when uiPos is null.
    map.forEach { (k, v) ->
      mData.forEach { model ->
        val chat = model.chatModel
        if (k == (chat?.chatId ?: "")) {
          chat?.isRead = "1"
          chat?.isReadContent = v
          mAdapter?.notifyItemChanged(chat?.uiPos ?: 0)
        }
      }
    }
  }

  /**
   * Collects messages sent by the user that are still unread; messages without a chatModel are
   * skipped.
   */
  override fun getChatListUnRead(): MutableList<ChatMessage> {
    val arr = mutableListOf<ChatMessage>()
    mData.forEach {
      it.chatModel?.let { model ->
        if (model.isSentByUser && model.isUnRead) {
          arr.add(model)
        }
      }
    }
    return arr
  }

  /**
   * Null when the list is empty or the first item has no chatModel.
   */
  override fun getFirstChat() = if (mData.isEmpty()) {
    null
  } else {
    mData.first().chatModel
  }

  override fun getLastChat() = if (mData.isEmpty()) {
    null
  } else {
    mData.last().chatModel
  }

  fun setOnUnfilledHeight(mUnfilledHeight: ChatHeightListener?) {
    // Also the listener onScrolled reports unfilled height to; onDestroy clears it.
    mRepository.heightListener = mUnfilledHeight
  }

  fun setServiceWorkOrderChatInfo(mServiceWorkOrderChatInfo: ChatCallback?) {
    mRepository.listener = mServiceWorkOrderChatInfo
  }

  fun setWorkId(workId: String) {
    mRepository.workId = workId
  }
}
