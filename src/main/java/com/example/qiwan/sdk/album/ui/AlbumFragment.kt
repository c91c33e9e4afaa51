/*
 * Shows the media files of one folder as a four-column grid the user picks from, with a fixed
 * header (title and confirm button), a fixed footer (preview button and folder switcher) and a
 * folder panel laid over the centre. onCreate reads the MediaCollection from an AlbumHost parent
 * and registers a rescan receiver. onInitView builds the header, footer and panel. onNetRequest
 * then loads the folders through MediaLoader, and reloadData puts the files of currentFolder into
 * the list. The selection lives in mCheckItem and is copied into funBean.items after each tap.
 * presentData must run after any change to it so the counters on both buttons stay current.
 */
package com.example.qiwan.sdk.album.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.text.format.Formatter
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.example.qi.wan.game.xy_365_base.SimpleListFragment
import com.example.qi.wan.game.xy_365_base.recycler.JssBaseViewHolder
import com.example.qi.wan.game.xy_365_base.uitl.decoration.GridSpacingItemDecoration
import com.example.qi.wan.game.xy_365_base.widgets.loading_layout.LoadingLayout
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.album.utils.loadImage
import com.example.qiwan.sdk.album.utils.setViewImage
import com.example.qiwan.sdk.album.utils.setViewImageWithCallback
import com.example.qiwan.sdk.album.view.AlbumFolderLayout
import app.media.MediaLoader
import media.album.MediaCollection
import media.album.MediaFile
import media.album.MediaFolder
import app.AppContextHolder
import picker.AlbumHost

class AlbumFragment : SimpleListFragment<MediaFile>(),
    OnItemChildClickListener,
    View.OnClickListener,
    AlbumFolderFragment.AlbumFolderSelector {
    /**
     * Collection supplied by an AlbumHost parent: its mediaType picks the texts, checked enables
     * the camera header, selectionCallback receives the result, and items mirrors the selection;
     * it stays null when the parent is not an AlbumHost.
     */
    private var funBean: MediaCollection? = null

    companion object {
        private const val TAG_ID = 1000
        private const val TAG = "AlbumFragment"
        @JvmStatic
        fun newInstance(): AlbumFragment {
            val args = Bundle()
            val fragment = AlbumFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private val mAlbumFolderData = arrayListOf<MediaFolder>()
    /**
     * Index into mAlbumFolderData; it survives reloads, and an index past the end makes reloadData
     * show an empty MediaFolder.
     */
    private var currentFolder: Int = 0
    private val spanCount: Int = 4
    /**
     * A set, so adding a file that is already held leaves the count unchanged.
     */
    private val mCheckItem = hashSetOf<MediaFile>()
    /**
     * Upper limit on selected files; onCreate replaces it with funBean.columnCount when that is
     * non-null, otherwise it stays 1.
     */
    private var maxSelectedCount: Int = 1
    private var mCheckItemTextView: TextView? = null
    private var mPreViewTextView: TextView? = null
    private var mToolbar: TextView? = null
    /**
     * Created with the fragment so onCreate can register this fragment as its selector before any
     * view exists.
     */
    private val albumFolderFragment = AlbumFolderFragment.newInstance()
    private var albumFolderMask: AlbumFolderLayout? = null
    private var albumFolderName: TextView? = null
    private var albumFolderAvatar: ImageView? = null
    /**
     * The empty text follows mediaType: "image" gives album_no_img, "video" gives album_no_video,
     * and anything else, including a null funBean, gives album_no_media.
     */
    override fun preEmptyView() {
        val layout = listEmptyView?.findViewById<LoadingLayout>(R.id.mStateLayout)
        layout?.let {
            it.setMEmptyText(
                when (funBean?.mediaType) {
                    "image" -> AppContextHolder.getContext().getString(R.string.album_no_img)
                    "video" -> AppContextHolder.getContext().getString(R.string.album_no_video)
                    else -> AppContextHolder.getContext().getString(R.string.album_no_media)
                }
            )
        }
        layout?.showEmpty()
    }

    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        initListHeader()
    }

    /**
     * Child clicks are wired on every call. The camera header is added only when funBean.checked
     * is true, and removeAllHeaderView first keeps repeated calls from stacking headers.
     */
    private fun initListHeader() {
        mAdapter?.addChildClickViewIds(R.id.albumChecked)
        mAdapter?.setOnItemChildClickListener(this)
        // The camera entry is only shown as a list header when the collection enables it
        if (funBean?.checked != true) {
            return
        }
        val inflater: LayoutInflater = LayoutInflater.from(_mActivity)
        // Inflating against the root with attachToRoot false only borrows its layout params; the
        // cast needs the fragment's root view to be a ViewGroup.
        val header: View =
            inflater.inflate(R.layout.album_fragment_list_header, view as ViewGroup, false)
        mAdapter?.removeAllHeaderView()
        mAdapter?.addHeaderView(header)
        val mCameraCover: ImageView = header.findViewById(R.id.mCameraCover)
        mCameraCover.setOnClickListener(this)
        mCameraCover.setImageResource(R.drawable.album_camera_icon)
    }

    private fun initRootFooter() {
        footerFixed?.removeAllViews()
        addFixedFoot(R.layout.album_fragment_root_footer)
        mPreViewTextView = footerFixed?.findViewById(R.id.mPreViewTextView)
        albumFolderAvatar = footerFixed?.findViewById(R.id.albumFolderAvatar)
        albumFolderName = footerFixed?.findViewById(R.id.albumFolderName)
        footerFixed?.findViewById<View>(R.id.albumFolderLayout)?.setOnClickListener(this)
        // Any mediaType other than "image" (for example "video", "all" or null) opens the video
        // preview; both previews start at index 0.
        mPreViewTextView?.setOnClickListener {
            if (mCheckItem.isEmpty()) {
                return@setOnClickListener
            }
            if (funBean?.mediaType == "image") {
                val fragment = AlbumPreviewFragment.newInstance()
                fragment.setCurrentIndex(0)
                // After the preview reports a change, funBean.items is taken as the selection
                // source, then the grid and counters are redrawn.
                fragment.mChangedListener = {
                    mCheckItem.clear()
                    funBean?.items?.let { it1 ->
                        mCheckItem.addAll(
                            it1
                        )
                    }
                    mAdapter?.notifyDataSetChanged()
                    presentData()
                }
                supportDelegate.start(fragment)
            } else {
                val fragment = AlbumVideoPreviewFragment.newInstance()
                fragment.setCurrentIndex(0)
                fragment.mChangedListener = {
                    mCheckItem.clear()
                    funBean?.items?.let { it1 ->
                        mCheckItem.addAll(
                            it1
                        )
                    }
                    mAdapter?.notifyDataSetChanged()
                    presentData()
                }
                supportDelegate.start(fragment)
            }
        }

    }


    private fun initRootHeader() {
        headerFixed?.removeAllViews()
        addFixedHeader(R.layout.album_fragment_root_header)
        mToolbar = headerFixed?.findViewById(R.id.mToolbar)
        mToolbar?.let {
            // The title follows mediaType; an unknown or null type falls back to album_file.
            it.text = when (funBean?.mediaType) {
                "image" -> AppContextHolder.getContext()
                    .getString(R.string.album_pic)
                "video" -> AppContextHolder.getContext()
                    .getString(R.string.album_video)
                "all" -> AppContextHolder.getContext()
                    .getString(R.string.album_media)
                else -> AppContextHolder.getContext().getString(R.string.album_file)
            }
        }
        mToolbar?.let {
            it.setOnClickListener {
                onBackPressedSupport()
            }
        }
        mCheckItemTextView = headerFixed?.findViewById(R.id.mCheckItemTextView)
        // The confirm button hands over a list copy of the selection, then closes the host only
        // when the parent is an AlbumHost.
        mCheckItemTextView?.setOnClickListener {
            funBean?.selectionCallback?.onSelected(mCheckItem.toList())
            val parent = parentFragment
            if (parent is AlbumHost) {
                parent.finish()
            }
        }
    }

    private fun initCenter() {
        mContent?.removeAllViews()
        mContent?.visibility = View.VISIBLE
        addFixedContent(R.layout.album_fragment_folder_panel)
        albumFolderMask = mContent?.findViewById(R.id.albumFolderMask)
        // While the folder panel is expanded, swipe refresh is turned off so a pull gesture cannot
        // reload the list under the overlay; the folder name's selected state tracks the same
        // flag.
        albumFolderMask?.setToggleListener {
            mSwipeRefreshLayout?.isEnabled = !(albumFolderMask?.expanded ?: false)
            albumFolderName?.isSelected = albumFolderMask?.expanded ?: false
        }
        // The folder list fragment is hosted in the panel's popup container; id 0 is passed when
        // the panel view is missing.
        loadRootFragment(albumFolderMask?.albumFolderPopupMenuViews?.id ?: 0, albumFolderFragment)
    }

    private val mFileReScan = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d(TAG, "onReceive: ")
            when (intent?.action) {
                "file_scan" -> {
                    // Clearing isLoaded makes the next load fetch again, and the selection is
                    // rebuilt from funBean.items so counters match after the rescan.
                    isLoaded = false
                    mCheckItem.clear()
                    mCheckItem.addAll(funBean?.items ?: emptyList())
                    presentData()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Android 13 and later require an export flag for runtime receivers; RECEIVER_NOT_EXPORTED
        // limits "file_scan" to this app's own broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            _mActivity.registerReceiver(mFileReScan, IntentFilter("file_scan"), Context.RECEIVER_NOT_EXPORTED)
        } else {
            _mActivity.registerReceiver(mFileReScan, IntentFilter("file_scan"))
        }
        albumFolderFragment.setAlbumFolderSelector(this)
        val parent = parentFragment
        // All files of a folder arrive in one load, so paging is turned off.
        enableLoadMore = false
        alwaysRefresh = false
        if (parent is AlbumHost) {
            funBean = parent.getMediaCollection()
            maxSelectedCount = funBean?.columnCount ?: maxSelectedCount
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The receiver is registered on the activity, so it must be unregistered here or the
        // activity keeps a reference to this fragment.
        _mActivity.unregisterReceiver(mFileReScan)
    }




    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        // Lets the camera header stay visible while the grid is empty.
        mAdapter?.headerWithEmptyEnable = true
        initRootHeader()
        initRootFooter()
        initCenter()
        // Runs after the header and footer exist so the counters land on real views.
        presentData()
    }


    override fun addItemDecoration(): RecyclerView.ItemDecoration {
        return GridSpacingItemDecoration(
            spanCount,
            SizeUtils.dp2px(2F), true
        )
    }

    /**
     * Back first collapses an open folder panel, otherwise goes to the host; true is always
     * returned, so the event is consumed either way.
     */
    override fun onBackPressedSupport(): Boolean {
        val parent = parentFragment
        if (albumFolderMask?.expanded == true) {
            albumFolderMask?.toggle()
        } else if (parent is AlbumHost) {
            parent.onBackPressed()
        }
        return true
    }

    override fun onNetRequest() {
        mLoading?.showLoading()
        loadMedia()
    }

    private fun loadMedia() {
        MediaLoader.getInstance().loadFolders(
            lifecycleScope,
            funBean
        ) {
            // The loader's callback swaps the loading state for the content and fills the grid
            // with the current folder.
            mLoading?.showContent()
            reloadData(it)
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (view.id == R.id.albumChecked) {
            val item: MediaFile? = mAdapter?.getItem(position)
            // Limit check, e.g. max 3 with 3 selected: tapping an unchecked file shows a toast
            // with "3" and changes nothing, while tapping a checked one is still allowed so it can
            // be removed.
            if (mCheckItem.size >= maxSelectedCount) {
                if (item != null && !item.checked) {
                    Toast.makeText(_mActivity, "" + maxSelectedCount, Toast.LENGTH_SHORT).show()
                    return
                }
            }
            if (item != null) {
                item.checked = !item.checked
            }
            if (item != null && item.checked) {
                mCheckItem.add(item)
            } else if (item != null) {
                mCheckItem.remove(item)
            }
            // funBean.items is rewritten from the set so the preview screens and the selection
            // callback see the same selection.
            funBean?.items?.clear()
            funBean?.items?.addAll(mCheckItem)
            presentData()
            // Header views shift the adapter positions of the items
            val changedPosition: Int = position + (mAdapter?.headerLayoutCount ?: 0)
            mAdapter?.notifyItemChanged(changedPosition)
        }
    }

    /**
     * Both buttons show the count, for example "2/9" when 2 of 9 are picked, and are disabled
     * while nothing is selected.
     */
    private fun presentData() {
        mCheckItemTextView?.let {
            it.text =
                _mActivity.getString(R.string.album_selector, "${mCheckItem.size}/$maxSelectedCount")
            it.isEnabled = mCheckItem.size > 0
        }
        mPreViewTextView?.let {
            it.text =
                _mActivity.getString(R.string.album_selector_preview, mCheckItem.size.toString())
            it.isEnabled = mCheckItem.size > 0
        }
    }

    private fun reloadData(data: Collection<MediaFolder>) {
        mAlbumFolderData.clear()
        mAlbumFolderData.addAll(data)
        // If currentFolder is out of range, for example index 2 with two folders loaded, an empty
        // MediaFolder is used and the grid shows empty.
        val folder = mAlbumFolderData.getOrElse(currentFolder) { MediaFolder() }
        loadListDate(folder.files)
        // The footer thumbnail uses the first file of the folder, or an empty path when the folder
        // has no files.
        val lastPhoto = if (folder.files.isNotEmpty()) folder.files[0].path else ""
        loadImage(albumFolderAvatar, lastPhoto)
        albumFolderName?.text = folder.name
        Log.d(TAG, "reloadData:${mAlbumFolderData.size}")
        // With one folder or none there is nothing to switch between, so the footer, the panel and
        // the confirm button are hidden.
        when {
            mAlbumFolderData.isEmpty() -> {
                footerFixed?.visibility = View.GONE
                mContent?.visibility = View.GONE
                mCheckItemTextView?.visibility = View.GONE
            }

            mAlbumFolderData.size <= 1 -> {
                footerFixed?.visibility = View.GONE
                mContent?.visibility = View.GONE
                mCheckItemTextView?.visibility = View.GONE
            }
        }
    }

    override fun getItemLayout(): Int {
        return R.layout.album_fragment_item
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return GridLayoutManager(_mActivity, spanCount)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mCameraCover -> {

            }
            // A copy of the folder list is handed over together with the current index so the
            // panel can mark the folder that is showing.
            R.id.albumFolderLayout -> {
                albumFolderMask?.toggle()
                val data = arrayListOf<MediaFolder>()
                data.addAll(mAlbumFolderData)
                albumFolderFragment.loadListData(data, currentFolder)
            }
        }
    }

    override fun onSelector(position: Int) {
        // Picking the folder that is already shown only leaves the panel open.
        if (currentFolder == position) {
            return
        }
        currentFolder = position
        // A copy is needed because reloadData clears mAlbumFolderData before adding; passing that
        // same list would empty it.
        val data = arrayListOf<MediaFolder>()
        data.addAll(mAlbumFolderData)
        reloadData(data)
        albumFolderMask?.toggle()
    }
    /**
     * Files with mediaType 2 load their cover through the callback variant, the others through the
     * plain one; both set the formatted size, the selected overlay and the check state from
     * item.checked.
     */
    override fun convertItem(helper: JssBaseViewHolder?, item: MediaFile) {
        if (item.mediaType == 2) {
            helper?.let {
                it.setViewImageWithCallback(R.id.bg_cover, item.path)
                    ?.setText(R.id.mSizeTv,
                        Formatter.formatFileSize(AppContextHolder.getContext(),
                            item.size))
                    ?.setViewVisible(R.id.selectedCover, item.checked)
                    ?.setViewSelect(R.id.albumChecked, item.checked)
            }
        } else {
            helper?.let {
                it.setViewImage(R.id.bg_cover, item.path)
                    ?.setText(R.id.mSizeTv,
                        Formatter.formatFileSize(AppContextHolder.getContext(),
                            item.size))
                    ?.setViewVisible(R.id.selectedCover, item.checked)
                    ?.setViewSelect(R.id.albumChecked, item.checked)
            }
        }
    }
}
