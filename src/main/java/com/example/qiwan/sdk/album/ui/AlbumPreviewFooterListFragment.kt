/*
 * Shows preview files as a horizontal strip of thumbnails and highlights the one at currentIndex.
 * Files come from addData rather than from a request, since onNetRequest and onFirstRequest do
 * nothing. The index moves when a row is tapped, which notifies mListItemClick, or when the host
 * calls setCurrentIndex or setCurrentIndexCheck. Every path that sets the index forces an
 * out-of-range value to 0, judged by the size of mCheckItem, so files must be added before an
 * index is set.
 */
package com.example.qiwan.sdk.album.ui

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.qi.wan.game.xy_365_base.SimpleListFragment
import com.example.qi.wan.game.xy_365_base.recycler.JssBaseViewHolder
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.album.utils.setViewImage
import com.example.qiwan.sdk.album.utils.setViewImageWithCallback
import media.album.MediaFile

class AlbumPreviewFooterListFragment : SimpleListFragment<MediaFile>() {

    companion object {

        fun newInstance(): AlbumPreviewFooterListFragment {
            val bundle = Bundle()
            val fragment = AlbumPreviewFooterListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private var currentIndex = 0

    /**
     * Receives the tapped file after the highlight moves; it is not called when the tapped row is
     * already current.
     */
    var mListItemClick :((item:MediaFile?) -> Unit)? = null

    /**
     * Its size bounds every index check, and notifyItemChanged writes into it at currentIndex.
     */
    private val mCheckItem = mutableListOf<MediaFile>()


    fun addData(newData: List<MediaFile>){
        mCheckItem.addAll(newData)
        // Appends the whole of mCheckItem, not just newData, to the adapter's list.
        mData.addAll(mCheckItem)
    }

    override fun addItemDecoration(): RecyclerView.ItemDecoration {
        val decoration = DividerItemDecoration(_mActivity, DividerItemDecoration.HORIZONTAL)
        decoration.setDrawable(ContextCompat.getDrawable(_mActivity,R.drawable.album_preview_list_shap) ?: ColorDrawable())
        return decoration
    }

    override fun getItemLayout(): Int {
        return R.layout.album_fragment_preview_footer_list_item
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(_mActivity,LinearLayoutManager.HORIZONTAL,false)
    }

    override fun onNetRequest() {

    }

    fun notifyItemChanged(item: MediaFile){
        // Replaces the entry at the current index and redraws only that row; the caller must pass
        // the file for the current position.
        mCheckItem[currentIndex] = item
        mAdapter?.notifyItemChanged(currentIndex)
    }

    override fun onFirstRequest() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
        setEnableLoadMore(false)
        setAlwaysRefresh(false)
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        mSwipeRefreshLayout?.isEnabled = false
        // Applies an index that setCurrentIndex stored before the view existed.
        mRecyclerView?.scrollToPosition(currentIndex)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        // Tapping the current row changes nothing and sends no callback.
        if (currentIndex==position) return
        // With three files, position 5 or -1 becomes 0, and position 2 stays 2.
        currentIndex = if (position<0 || position >= mCheckItem.size){
            0
        }else{
            position
        }
        mRecyclerView?.scrollToPosition(currentIndex)
        val checkItem = mAdapter?.getItem(currentIndex)

        // A full redraw, so the old row loses its highlight and the new row gains it.
        mAdapter?.notifyDataSetChanged()

        mListItemClick?.invoke(checkItem)
    }

    fun setCurrentIndex(index : Int){
        // Stores the index only, with no scroll or redraw; onInitView scrolls to it.
        currentIndex = if (index<0 || index >= mCheckItem.size){
            0
        }else{
            index
        }
    }

    fun setCurrentIndexCheck(index : Int, check: Boolean){
        if (currentIndex!=index){
            currentIndex = if (index<0 || index >= mCheckItem.size){
                0
            }else{
                index
            }

            mRecyclerView?.scrollToPosition(currentIndex)
        }

        // Checked against the adapter's own data, which is a separate list from mCheckItem.
        if (mAdapter!=null&&currentIndex<(mAdapter?.data?.size ?: 0)){
            val checkItem = mAdapter?.getItem(currentIndex)
            // Sets the check flag on the current file even when the index did not change.
            checkItem?.setChecked(check)
            mAdapter?.notifyDataSetChanged()
        }



    }

    override fun convertItem(holder: JssBaseViewHolder?, item: MediaFile) {

        // Uses path when displayName is empty, and displayName otherwise, as the image source.
        val path = if (TextUtils.isEmpty(item.displayName)) item.path else item.displayName
        // Media type 2 loads through setViewImageWithCallback and all other types through
        // setViewImage, and both highlight the row whose layoutPosition equals currentIndex.
        when(item.mediaType){
            2->{
                holder?.setViewImageWithCallback(R.id.preViewImg,path)
                    ?.setViewSelect(R.id.mPreViewCheckStatus,currentIndex == holder.layoutPosition)
            }
            else->{
                holder?.setViewImage(R.id.preViewImg,path)
                    ?.setViewSelect(R.id.mPreViewCheckStatus,currentIndex == holder.layoutPosition)
            }
        }

    }


}
