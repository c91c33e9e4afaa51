/*
 * Shows the parent AlbumHost's media items as a horizontal, one-page-at-a-time preview, with a
 * footer thumbnail list kept in step. onCreate copies the host collection's items into mCheckItem
 * and the adapter data. onInitView builds the header, footer and snap paging. Both the
 * decoration's page callback and footer clicks move currentIndex and rewrite the toolbar title.
 * Checkbox clicks flip isChecked on the current item and track unCheckItemCount. Submitting hands
 * the computed selection to the collection's callback, while going back writes it into the
 * collection's items and calls mChangedListener.
 */
package com.example.qiwan.sdk.album.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.example.qi.wan.game.xy_365_base.SimpleListFragment
import com.example.qi.wan.game.xy_365_base.recycler.JssBaseViewHolder
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.album.utils.GalleryDecoration
import com.example.qiwan.sdk.album.utils.setViewImage
import media.album.MediaCollection
import media.album.MediaFile
import picker.AlbumHost

class AlbumPreviewFragment : SimpleListFragment<MediaFile>(), View.OnClickListener {
    /**预览底部列表delegate*/
    private var mPreviewFooterList: AlbumPreviewFooterListFragment = AlbumPreviewFooterListFragment.newInstance()
    private var mCheckBox: CheckBox? = null
    private var editorImg: TextView? = null
    private var mCheckItemTextView: TextView? = null
    private var mToolbar: TextView? = null
    private var currentIndex = 0//当前选中索引
    /**
     * A separate list holding the collection's item references, so clearing the collection's list
     * in onBackPressedSupport does not empty this one.
     */
    private val mCheckItem = ArrayList<MediaFile>() //传进的选中图片
    var mChangedListener:(()->Unit)? = null

    private var maxSelectedCount = 1 //总共能选多少张图片?

    /**
     * Rises on each uncheck and falls on each recheck, so the label shows size minus this value;
     * for example, 5 items with 2 unchecked gives "3/max".
     */
    private var unCheckItemCount = 0 //反选的图片数量

    private var funBean: MediaCollection? = null//回调函数bean

    override fun getItemLayout(): Int = R.layout.album_fragment_preview_item

    override fun getLayoutManager(): RecyclerView.LayoutManager =
        LinearLayoutManager(_mActivity, LinearLayoutManager.HORIZONTAL, false)

    override fun addItemDecoration(): RecyclerView.ItemDecoration {
        return GalleryDecoration().apply {
            // Called with the visible page index and item count. mCheckItem[index] lines up with
            // the page because mData was filled from mCheckItem in the same order.
            setIndexIndicator { index, count ->
                mToolbar?.text =
                    _mActivity.getString(R.string.album_preview_title, "${index + 1}/${count}")
                currentIndex = index
                mCheckBox?.isChecked = mCheckItem[index].isChecked
                mPreviewFooterList.setCurrentIndexCheck(currentIndex, mCheckBox?.isChecked ?: false)
            }
        }
    }

    override fun onFirstRequest() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The data is local, so the default back handling, load-more and always-refresh are
        // switched off, and both request hooks stay empty.
        mSuperBackPressedSupport = false
        setEnableLoadMore(false)
        setAlwaysRefresh(false)
        if (parentFragment is AlbumHost) {
            this.funBean = (parentFragment as AlbumHost).getMediaCollection()
            // The collection's columnCount becomes the denominator of the selector label; without
            // a value it stays 1.
            this.maxSelectedCount = this.funBean?.columnCount ?: maxSelectedCount
            mCheckItem.addAll(this.funBean?.items ?: mutableListOf())
            mData.addAll(mCheckItem)
            mPreviewFooterList.addData(mData)
            // Re-applies the stored index now that mCheckItem is filled, so an index of 7 with 5
            // items becomes 0 before it reaches the footer.
            setCurrentIndex(currentIndex)
        }
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        mSwipeRefreshLayout?.isEnabled = false
        initHeaderView()
        initContentFrameView()
        mRecyclerView?.scrollToPosition(currentIndex)
        val snapHelper = PagerSnapHelper()
        // PagerSnapHelper throws IllegalStateException if the RecyclerView already has an
        // OnFlingListener, so it is cleared first.
        mRecyclerView?.onFlingListener = null
        snapHelper.attachToRecyclerView(mRecyclerView)
        mPreviewFooterList.mListItemClick = { url ->
            for ((i, value) in mCheckItem.withIndex()) {
                if (url == value) {
                    currentIndex = i
                }
            }
            mToolbar?.text =
                _mActivity.getString(R.string.album_preview_title, "${currentIndex + 1}/${mCheckItem.size}")
            mRecyclerView?.scrollToPosition(currentIndex)
        }
    }

    override fun onNetRequest() {

    }

    override fun convertItem(holder: JssBaseViewHolder?, item: MediaFile) {
        // Prefers displayName over path when it is non-empty, the same rule computeCheckItemList
        // uses when it copies displayName into path.
        val fileData = if (TextUtils.isEmpty(item.displayName)) item.path else item.displayName
        holder?.setViewImage(R.id.mPhotoView, fileData)
    }

    private fun computeCheckItemList(): List<MediaFile> {
        // Mutates every item that has a displayName, so the returned files carry that value in
        // path.
        mCheckItem.onEach {
            if (!TextUtils.isEmpty(it.displayName)) {
                it.path = it.displayName
            }
        }
        var selectedList = mutableListOf<MediaFile>()
        // With no unchecks, every item is returned whatever its flag. Otherwise only checked items
        // are kept: 4 items with one unchecked gives 3.
        if (this.unCheckItemCount > 0) {
            mCheckItem.onEach {
                if(it.isChecked){
                    selectedList.add(it)
                }
            }
        } else {
            selectedList.addAll(mCheckItem)
        }
        return selectedList
    }

    /**
     * init content view
     */
    private fun initContentFrameView() {
        addFixedContent(R.layout.album_fragment_preview_footer)
        mContent?.visibility = View.VISIBLE
        // The footer thumbnail fragment lives in the selected_List container of the fixed footer
        // layout.
        loadRootFragment(R.id.selected_List, mPreviewFooterList)
        editorImg = mContent?.findViewById(R.id.editorImg)
        mCheckBox = mContent?.findViewById(R.id.mCheckBox)
        // The edit button is hidden but still keeps its click listener.
        editorImg?.visibility = View.GONE
        editorImg?.setOnClickListener(this)
        mCheckBox?.setOnClickListener(this)
    }

    /**
     * init header view
     */
    private fun initHeaderView() {
        addFixedHeader(R.layout.album_fragment_preview_header)
        mCheckItemTextView = headerFixed?.findViewById(R.id.mCheckItemTextView)
        mToolbar = headerFixed?.findViewById(R.id.mToolbar)
        mCheckItemTextView?.text = _mActivity.getString(
            R.string.album_selector,
            "${mCheckItem.size}/${this.maxSelectedCount}"
        )
        mToolbar?.text = _mActivity.getString(
            R.string.album_preview_title,
            "${currentIndex + 1}/${mCheckItem.size}"
        )
        mToolbar?.setOnClickListener(this)
        mCheckItemTextView?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mToolbar -> {//预览界面导航返回
                onBackPressedSupport()
            }
            R.id.mCheckItemTextView -> {//提交
                // Submitting hands the selection straight to the callback and closes the host,
                // without rewriting the collection's items the way back does.
                funBean?.selectionCallback?.onSelected(computeCheckItemList())
                val parentFrag = parentFragment
                if (parentFrag is AlbumHost) {
                    parentFrag.finish()
                }
            }
            R.id.mCheckBox -> {
                // Flips the flag on the shared item object, so the change is visible wherever that
                // MediaFile is referenced.
                this.mCheckItem[currentIndex].isChecked = !this.mCheckItem[currentIndex].isChecked

                if (!this.mCheckItem[currentIndex].isChecked) {
                    unCheckItemCount++
                }else{
                    unCheckItemCount--
                }
                //更改界面显示的已选中数量
                mCheckItemTextView?.text = _mActivity.getString(
                    R.string.album_selector,
                    "${mCheckItem.size - unCheckItemCount}/${this.maxSelectedCount}"
                )
                // The click has already toggled the checkbox, so its state matches the item's new
                // flag.
                mPreviewFooterList.setCurrentIndexCheck(currentIndex, mCheckBox?.isChecked ?: false)
            }
        }
    }

    override fun onBackPressedSupport(): Boolean {
        // Replaces the collection's list with the computed selection before notifying the
        // listener, so the listener sees the updated items.
        funBean?.items?.clear()
        funBean?.items?.addAll(computeCheckItemList())
        mChangedListener?.invoke()
        return super.onBackPressedSupport()
    }

    fun setCurrentIndex(currentIndex:Int){
        // Out-of-range indexes fall back to 0. Before onCreate fills mCheckItem the index is kept,
        // and onCreate checks it again against the filled list.
        val mCurrentIndex = if(currentIndex < 0 || this.mCheckItem.isNotEmpty() && currentIndex >= this.mCheckItem.size){
            0
        }else{
            currentIndex
        }

        this.currentIndex = mCurrentIndex
        mPreviewFooterList.setCurrentIndex(mCurrentIndex)
    }


    companion object {
        /**
         * The arguments bundle stays empty; all state comes from the parent AlbumHost in onCreate.
         */
        fun newInstance(): AlbumPreviewFragment {
            val args = Bundle()
            val fragment = AlbumPreviewFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
