/*
 * Shows the media files held by the parent AlbumHost's MediaCollection as a horizontally paged
 * video preview, one page per item. It adds a fixed header with a title counter and a
 * selected-count button, and a fixed footer with a checkbox and an AlbumPreviewFooterListFragment
 * strip. onCreate copies the collection's items into mCheckItem and the list data before the views
 * exist, so the header text and the footer strip start from the filled list. The decoration's
 * index callback and the PageCallback methods keep currentIndex, the checkbox and the footer in
 * step, and start or release the JZVD player. Going back writes the selection into the collection;
 * the count button instead passes it to the selection callback and finishes the host.
 */
package com.example.qiwan.sdk.album.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.qi.wan.game.xy_365_base.SimpleListFragment
import com.example.qi.wan.game.xy_365_base.recycler.JssBaseViewHolder
import com.example.qi.wan.game.xy_365_base.uitl.downloadAndShow
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.album.utils.GalleryDecoration
import com.example.qiwan.sdk.album.utils.PageCallback
import com.example.qiwan.sdk.album.utils.ViewPagerLayoutManager
import com.example.qiwan.sdk.album.utils.loadImageWithListener
import com.example.qiwan.sdk.album.utils.videolist.widget.video_view.AlbumVideoPlayer
import cn.jzvd.JZDataSource
import cn.jzvd.JZMediaSystem
import cn.jzvd.Jzvd
import app.marker.Marker
import media.album.MediaCollection
import media.album.MediaFile
import picker.AlbumHost

/**
 *@Description: 预览视频Fragment
 */
class AlbumVideoPreviewFragment : SimpleListFragment<MediaFile>(), View.OnClickListener, PageCallback {

    /**
     * Created eagerly so onCreate can hand it the same data; it then mirrors the current index and
     * check state, and its item clicks scroll this list.
     */
    private var mPreviewFooterList: AlbumPreviewFooterListFragment = AlbumPreviewFooterListFragment.newInstance()
    private var mToolbar: TextView? = null
    private var mCheckItemTextView: TextView? = null
    private var mCheckBox: CheckBox? = null
    private var editorImg: TextView? = null
    /**
     * Upper bound shown in the "n/max" count text; onCreate replaces it with the collection's
     * columnCount when that is present.
     */
    private var maxSelectedCount: Int = 1
    /**
     * Working copy of the collection's items; positions match the adapter because mData is filled
     * from this list in the same order.
     */
    private val mCheckItem: MutableList<MediaFile> = ArrayList()
    /**
     * Count of items currently unchecked; computeCheckItemList uses it to decide whether to filter
     * at all.
     */
    private var unCheckItemCount = 0
    /**
     * Page index shared by the indicator callback, the page callbacks, footer clicks and the
     * checkbox handler.
     */
    private var currentIndex = 0
    private var mScrollState: Int = 0
    private var funBean: MediaCollection? = null // 功能传值bean


    companion object {
        fun newInstance(): AlbumVideoPreviewFragment {
            val args = Bundle()
            val fragment = AlbumVideoPreviewFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onFirstRequest() {
    }

    override fun onNetRequest() {
    }

    override fun addItemDecoration(): RecyclerView.ItemDecoration {
        return GalleryDecoration().apply {
            // The indicator reports a zero-based index while the title is one-based, e.g. index 2
            // of 5 shows "3/5"; the checkbox is reloaded from the item's flag so it follows the
            // page.
            setIndexIndicator { index, count ->
                mToolbar?.text = _mActivity.getString(R.string.album_preview_title, "${index + 1}/${count}")
                currentIndex = index
                mCheckBox?.isChecked = mCheckItem[index].isChecked
                /*联动底部列表*/
                mPreviewFooterList.setCurrentIndexCheck(
                    currentIndex,
                    mCheckBox?.isChecked ?: false
                )

            }
        }
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return ViewPagerLayoutManager(_mActivity, RecyclerView.HORIZONTAL, false).apply {
            setOnViewPagerListener(this@AlbumVideoPreviewFragment)
        }
    }

    override fun getItemLayout(): Int {
        return R.layout.album_fragment_video_preview_item
    }

    override fun convertItem(
        holder: JssBaseViewHolder?,
        item: MediaFile
    ) {
        // Every page binds its player to the item path; available items load the poster through
        // loadImageWithListener, the rest through downloadAndShow.
        val mVideoFrame: AlbumVideoPlayer? = holder?.getView(
            R.id.mVideoFrame
        )

        val jzDataSource = JZDataSource(item.path)
        jzDataSource.looping = item.isAvailable
        jzDataSource.looping = true
        mVideoFrame?.setUp(jzDataSource, 0, JZMediaSystem::class.java)
        if (item.isAvailable) {
            mVideoFrame?.posterImageView?.let { loadImageWithListener(it, item.path) }
        } else {
            mVideoFrame?.posterImageView?.downloadAndShow(item.path)
        }
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        // Pull-to-refresh is off because the list is fixed from the collection.
        mSwipeRefreshLayout?.isEnabled = false
        initHeaderView()
        initContentFrameView()
        // Applies an index given through setCurrentIndex before the view was built.
        mRecyclerView?.scrollToPosition(currentIndex)
        // Maps the clicked footer file back to its position by equality; with duplicates the last
        // match wins, and with no match currentIndex stays unchanged.
        mPreviewFooterList.mListItemClick = {
            mCheckItem.forEachIndexed { index, mediaFile ->
                if (it == mediaFile) {
                    currentIndex = index
                }
            }
            mToolbar?.text = _mActivity.getString(
                R.string.album_preview_title,
                "${currentIndex + 1}/${mCheckItem.size}"
            )
            mRecyclerView?.scrollToPosition(currentIndex)
        }
        mRecyclerView?.addOnChildAttachStateChangeListener(object :
            RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewDetachedFromWindow(view: View) {
                val jzvd: AlbumVideoPlayer? = view.findViewById(
                    R.id.mVideoFrame
                )
                // Releases only when the detached page's player holds the URL now playing, so
                // detaching another page leaves playback alone; a player still preparing is not
                // released.
                if (jzvd != null && Jzvd.CURRENT_JZVD != null && jzvd.jzDataSource != null && jzvd.jzDataSource.containsTheUrl(
                        Jzvd.CURRENT_JZVD.jzDataSource.getCurrentUrl()
                    )
                ) {
                    if (Jzvd.CURRENT_JZVD != null
                        && Jzvd.CURRENT_JZVD.state != Jzvd.STATE_PREPARING
                    ) {
                        Jzvd.releaseAllVideos()
                    }
                }
            }

            override fun onChildViewAttachedToWindow(view: View) {}
        })
    }

    override fun onInitComplete() {
        autoPlayVideo(currentIndex)
    }

    /**
     * The position argument is not used: the player started is the one in the first attached
     * child.
     */
    private fun autoPlayVideo(position: Int) {
        if (mRecyclerView != null && mRecyclerView?.getChildAt(0) != null) {
            val jzvd: AlbumVideoPlayer? =
                mRecyclerView?.getChildAt(0)?.findViewById(
                    R.id.mVideoFrame
                )
            jzvd?.startVideo()
        }
    }

    override fun onPageSelected(position: Int, isBottom: Boolean) {
        // The same page reported again is ignored, so a playing video is not restarted.
        if (currentIndex == position) return
        autoPlayVideo(position)
        currentIndex = position
    }

    override fun onPageRelease(isNext: Boolean, position: Int) {
        // Only the page recorded as current stops playback when released.
        if (currentIndex == position) Jzvd.releaseAllVideos()
    }

    override fun onPause() {
        super.onPause()
        // Stops playback whenever the fragment leaves the foreground.
        Jzvd.releaseAllVideos()
    }

    /**
     * 设置当前选中显示index
     */
    fun setCurrentIndex(index: Int) {
        // An out-of-range index falls back to 0. mCheckItem is only filled in onCreate, so before
        // that the index is kept, and onCreate checks it again against the filled list.
        currentIndex = if (index < 0 || mCheckItem.isNotEmpty() && index >= mCheckItem.size) 0 else index
        mPreviewFooterList.setCurrentIndex(currentIndex)
    }

    private fun initContentFrameView() {
        addFixedContent(R.layout.album_fragment_preview_footer)
        mContent?.visibility = View.VISIBLE
        loadRootFragment(R.id.selected_List, mPreviewFooterList)
        editorImg = mContent?.findViewById(R.id.editorImg)
        mCheckBox = mContent?.findViewById(R.id.mCheckBox)
        editorImg?.visibility = View.GONE
        editorImg?.setOnClickListener(this)
        mCheckBox?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mToolbar -> {
                onBackPressedSupport()
            }
            R.id.mCheckItemTextView -> {
                funBean?.selectionCallback?.onSelected(computeCheckItemList())
                if (parentFragment is AlbumHost) {
                    (parentFragment as AlbumHost?)?.finish()
                }
            }
            R.id.mCheckBox -> {
                // The item's flag is toggled by itself, not copied from the checkbox, and the
                // counter moves with it; e.g. 4 items, one unchecked, max 9 shows "3/9".
                mCheckItem[currentIndex].isChecked = !mCheckItem[currentIndex].isChecked
                if (!mCheckItem[currentIndex].isChecked) {
                    unCheckItemCount++
                } else {
                    unCheckItemCount--
                }
                mCheckItemTextView?.text = _mActivity.getString(
                    R.string.album_selector,
                    "${mCheckItem.size - unCheckItemCount}/${maxSelectedCount}"
                )

                /*联动底部列表*/
                mPreviewFooterList.setCurrentIndexCheck(
                    currentIndex,
                    mCheckBox?.isChecked ?: false
                )

            }
        }
    }

    var mChangedListener: (() -> Unit)? = null

    override fun onBackPressedSupport(): Boolean {
        // backPress returns true when the player consumed the press, so the fragment stays;
        // otherwise the collection's items are replaced by the current selection before the
        // listener and default back handling run.
        return if (Jzvd.backPress()) {
            true
        } else {
            funBean?.items?.clear()
            funBean?.items?.addAll(computeCheckItemList())
            mChangedListener?.invoke()
            super.onBackPressedSupport()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
        setEnableLoadMore(false)
        setAlwaysRefresh(false)
        // Only a parent AlbumHost supplies data, otherwise the list stays empty; this runs before
        // onInitView, and setCurrentIndex rechecks an index set before the list was filled.
        if (parentFragment is AlbumHost) {
            funBean = (parentFragment as AlbumHost?)?.mediaCollection
            maxSelectedCount =
                funBean?.columnCount ?: maxSelectedCount
            mCheckItem.addAll(funBean?.items ?: emptyList())
            mData.addAll(mCheckItem)
            mPreviewFooterList.addData(mData)
            setCurrentIndex(currentIndex)
        }
    }

    /**
     * 初始化Header
     */
    private fun initHeaderView() {
        addFixedHeader(R.layout.album_fragment_preview_header)
        // Header text starts with every item counted as selected, since unCheckItemCount is still
        // 0.
        mCheckItemTextView = headerFixed?.findViewById(R.id.mCheckItemTextView)
        mToolbar = headerFixed?.findViewById(R.id.mToolbar)
        mCheckItemTextView?.text =
            _mActivity.getString(R.string.album_selector, "${mCheckItem.size}/${maxSelectedCount}")
        mToolbar?.text =
            _mActivity.getString(R.string.album_preview_title, "${currentIndex + 1}/${mCheckItem.size}")
        mToolbar?.setOnClickListener(this)
        mCheckItemTextView?.setOnClickListener(this)
    }

    /**
     * 计算选择的媒体文件
     */
    private fun computeCheckItemList(): List<MediaFile> {
        // As a side effect, each item with a non-empty displayName gets its path overwritten, so
        // both callers receive those paths.
        mCheckItem.forEach {
            if (!TextUtils.isEmpty(it.displayName)) {
                it.path = it.displayName
            }
        }
        return ArrayList<MediaFile>().apply {
            // Filters only after something was unchecked, e.g. 3 items with one unchecked return
            // 2; with the counter at 0, all items are returned without reading their flags.
            if (unCheckItemCount > 0) {
                mCheckItem.forEach {
                    if (it.isChecked) {
                        add(it)
                    }
                }
            } else {
                addAll(mCheckItem)
            }
        }
    }

    /**
     * 获取相应位置的Item
     */
    fun getListItem(position: Int): Marker? {
        // Only holders currently laid out are found, so positions off screen give null.
        val holder: RecyclerView.ViewHolder? = mRecyclerView?.findViewHolderForAdapterPosition(position)
        return if (holder is JssBaseViewHolder) {
            holder.getView<AlbumVideoPlayer>(R.id.mVideoFrame)
        } else null
    }

    /**
     * 集合的大小
     */
    fun listItemSize() = mData.size
}
