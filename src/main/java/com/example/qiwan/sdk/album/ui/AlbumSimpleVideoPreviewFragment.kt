/*
 * Shows the files of a video collection as a horizontal pager of video players and plays the one
 * in view. setFunctionBean must run before onInitView: it copies the file list into both
 * mCheckItem and the list data, and the header title is then built from that count. The pager
 * layout manager reports page changes back through PageCallback to start or release playback,
 * while the gallery decoration keeps the "index/count" title and currentIndex in step. Players are
 * released when the fragment pauses, when the playing item's view leaves the window, or when the
 * current page is released.
 */
package com.example.qiwan.sdk.album.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import app.marker.Marker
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
import media.album.MediaCollection
import media.album.MediaFile
import media.album.VideoCollection
import me.yokeyword.fragmentation.anim.DefaultVerticalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

class AlbumSimpleVideoPreviewFragment : SimpleListFragment<MediaFile>(), View.OnClickListener,
    PageCallback {
    private var functionBean: MediaCollection? = null

    //选中的多个文件
    private val mCheckItem: MutableList<MediaFile> = ArrayList()

    //选中后的文件数量
    private var mCheckItemTextView: TextView? = null

    private var mToolbar: TextView? = null
    /**
     * Jzvd handles the back press first; only when it returns false does the fragment's own back
     * handling run.
     */
    override fun onBackPressedSupport(): Boolean {
        if (Jzvd.backPress()) {
            return true
        }
        return super.onBackPressedSupport()
    }

    override fun onPause() {
        super.onPause()
        // Stops every player, so no video keeps playing while the fragment is not resumed.
        Jzvd.releaseAllVideos()
    }

    /**
     * Page in view; starts at 0, and both the decoration's indicator and onPageSelected update it.
     */
    private var currentIndex = 0

    private var mScrollState = 0
    private var maxSelectedCount = 1

    /**
     * Starts the player in the recycler's first attached child view rather than looking up the
     * adapter item at position; it does nothing when no child is attached yet or the child has no
     * mVideoFrame.
     */
    private fun autoPlayVideo(position: Int) {//列表播放
        if (mRecyclerView != null && mRecyclerView!!.getChildAt(0) != null) {
            //页面加载完毕后自动播放第一条
            val mVideoFrame: AlbumVideoPlayer? =
                mRecyclerView!!.getChildAt(0)?.findViewById(R.id.mVideoFrame)
            if (mVideoFrame != null) { //自动播放
                mVideoFrame.startVideo()
            }
        }
    }

    private fun initHeaderView() {//初始化 头部View
        addFixedHeader(R.layout.album_fragment_preview_header)
        mCheckItemTextView = headerFixed?.findViewById(R.id.mCheckItemTextView)
        mToolbar = headerFixed?.findViewById(R.id.mToolbar)

        // With currentIndex 0 and three files, the title reads "1/3"; the count text starts
        // hidden.
        mCheckItemTextView?.visibility = View.GONE
        mToolbar?.text =
            _mActivity.getString(R.string.album_preview_title, "${currentIndex + 1}/${mCheckItem.size}")

        mToolbar?.setOnClickListener(this)
        mCheckItemTextView?.setOnClickListener(this)
    }

    override fun addItemDecoration(): RecyclerView.ItemDecoration {
        val decoration = GalleryDecoration()
        // The decoration passes the page index and total, so index 1 of 3 shows "2/3"; the stored
        // index is what onPageSelected and onPageRelease compare against.
        decoration.setIndexIndicator { index, count ->
            mToolbar?.text =
                _mActivity.getString(R.string.album_preview_title, "${index + 1}/${count}")
            this.currentIndex = index
        }
        return decoration
    }

    override fun getItemLayout(): Int {
        return R.layout.album_fragment_video_preview_item
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        // Registering the fragment as listener is what routes page events to onPageSelected and
        // onPageRelease.
        val mLayoutManager = ViewPagerLayoutManager(_mActivity, OrientationHelper.HORIZONTAL, false)
        mLayoutManager.setOnViewPagerListener(this)
        return mLayoutManager
    }

    /**
     * Returns null when no holder is bound at that position, for example a page scrolled out of
     * view, or when the holder is not a JssBaseViewHolder.
     */
    fun getListItem(position: Int): Marker? {
        return when (val viewHolder = mRecyclerView?.findViewHolderForAdapterPosition(position)) {
            is JssBaseViewHolder -> {
                viewHolder.getView<AlbumVideoPlayer>(R.id.mVideoFrame)
            }
            else -> {
                null
            }
        }
    }

    fun listItemSize(): Int {
        return mData.size
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultVerticalAnimator()
    }

    override fun onInitComplete() {
        autoPlayVideo(currentIndex)
    }

    override fun onClick(v: View?) {
        // Only the toolbar has a branch; a tap on it acts as back.
        if (v?.id == R.id.mToolbar) {
            onBackPressedSupport()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Jzvd.setVideoImageDisplayType(Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_ORIGINAL)
        // Load more and forced refresh are turned off because all data comes from setFunctionBean,
        // not from a request.
        mSuperBackPressedSupport = false
        setEnableLoadMore(false)
        setAlwaysRefresh(false)

    }

    /**
     * Appends without clearing, so a second call adds the same files again; a null collection or
     * file list leaves both lists unchanged.
     */
    fun setFunctionBean(functionBean: VideoCollection?) {
        this.functionBean = functionBean
        functionBean?.fileList?.let {
            maxSelectedCount = it.size
            mCheckItem.addAll(it)
        }
        mData.addAll(mCheckItem)
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        addBagLayout(R.layout.main_seven_play_bg_layout)
        mSwipeRefreshLayout?.isEnabled = false
        initHeaderView()

        // Opens on the stored page, which is 0 unless currentIndex was set before the view was
        // created.
        mRecyclerView?.scrollToPosition(currentIndex)
        mRecyclerView?.addOnChildAttachStateChangeListener(object :
            RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {}

            //正在播放的条目移出窗口时释放播放器
            override fun onChildViewDetachedFromWindow(view: View) {
                val mVideoFrame = view.findViewById<AlbumVideoPlayer>(R.id.mVideoFrame)
                // Releases only when the detached view holds the URL that the current player is
                // playing, so removing some other page does not stop playback.
                if (mVideoFrame != null && Jzvd.CURRENT_JZVD != null && mVideoFrame.jzDataSource != null && mVideoFrame.jzDataSource.containsTheUrl(
                        Jzvd.CURRENT_JZVD.jzDataSource.getCurrentUrl()
                    )
                ) {
                    // A current player that is still preparing is kept; any other state releases every video.
                    if (Jzvd.CURRENT_JZVD != null && Jzvd.CURRENT_JZVD.state != Jzvd.STATE_PREPARING) {
                        Jzvd.releaseAllVideos()
                    }
                }
            }
        })

    }

    override fun convertItem(holder: JssBaseViewHolder?, item: MediaFile) {
        val mVideoFrame = holder?.getView<AlbumVideoPlayer>(R.id.mVideoFrame)
        // Available files loop and get their poster through loadImageWithListener; other files
        // only get their poster through downloadAndShow.
        val dataSource = JZDataSource(item.path).apply {
            looping = item.isAvailable
        }

        mVideoFrame?.setUp(dataSource, 0, JZMediaSystem::class.java)
        if (item.isAvailable) {
            mVideoFrame?.posterImageView?.let { loadImageWithListener(it, item.path) }
        } else {
            mVideoFrame?.posterImageView?.downloadAndShow(item.path)
        }
    }

    /**
     * Empty because there is nothing to fetch: the list is filled locally.
     */
    override fun onNetRequest() {

    }

    override fun onFirstRequest() {

    }
    /**
     * Releases only when the page being released is the current one.
     */
    override fun onPageRelease(isNext: Boolean, position: Int) {//切换销毁播放
        if (currentIndex == position) {
            Jzvd.releaseAllVideos()
        }
    }

    override fun onPageSelected(position: Int, isBottom: Boolean) {
        // Selecting the page that is already current does nothing, so a playing video is not
        // restarted; otherwise playback starts and the index moves to the new page.
        if (currentIndex == position) return
        autoPlayVideo(position)
        currentIndex = position
    }
}
