/*
 * Shows media folders as a vertical list with dividers, each row showing the folder's first file
 * as a picture, its name, and whether it is the selected row. Rows come only from loadListData,
 * which records the selected position before handing the data over, since onNetRequest fetches
 * nothing. A tap on a row's selector view reports the row position to the registered
 * AlbumFolderSelector. The fragment does not move the selection itself, so the host must call
 * loadListData again to redraw it.
 */
package com.example.qiwan.sdk.album.ui

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.example.qi.wan.game.xy_365_base.SimpleListFragment
import com.example.qi.wan.game.xy_365_base.recycler.JssBaseViewHolder
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.album.utils.setViewImage
import media.album.MediaFolder

class AlbumFolderFragment : SimpleListFragment<MediaFolder>(), OnItemChildClickListener {

    companion object {

        @JvmStatic
        fun newInstance(): AlbumFolderFragment {
            val bundle = Bundle()
            val fragment = AlbumFolderFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Receives the adapter position of the tapped folder row.
     */
    interface AlbumFolderSelector {
        fun onSelector(position : Int)
    }

    private var albumFolderSelector : AlbumFolderSelector? = null

    /**
     * Compared with each holder's layoutPosition in convertItem to decide which row is drawn as
     * selected.
     */
    private var selectedPos = 0

    override fun addItemDecoration(): RecyclerView.ItemDecoration {
        val decoration = DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL)
        decoration.setDrawable(ColorDrawable(ContextCompat.getColor(_mActivity, R.color.black_06)))

        return decoration
    }

    override fun getItemLayout(): Int {
        return R.layout.album_folder_fragment_item_layout
    }

    override fun onNetRequest() {

    }

    fun loadListData(data : Collection<MediaFolder>,selectedPosition : Int){
        // Stored before loadListDate so rows bound from the new data compare against the new
        // position.
        this.selectedPos = selectedPosition
        loadListDate(data)
    }

    fun setAlbumFolderSelector(listener: AlbumFolderSelector?) {
        albumFolderSelector = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setAlwaysRefresh(false)
        // Data arrives through loadListData, so paging is switched off.
        setEnableLoadMore(false)
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        mAdapter?.setOnItemChildClickListener(this)
        // Registers the selector view so that taps on it reach onItemChildClick.
        mAdapter?.addChildClickViewIds(R.id.albumFolderSelector)
    }

    override fun convertItem(holder: JssBaseViewHolder?, item: MediaFolder) {
        val paths = item.files

        // A row is bound only when its folder has at least one file, whose path supplies the
        // picture.
        if (paths!=null&&paths.isNotEmpty()){
            holder?.setViewImage(R.id.albumFolderAvatar,paths[0]?.path)
                ?.setText(R.id.albumFolderName,item.name)
                ?.setViewSelect(R.id.albumFolderSelector,holder.layoutPosition==selectedPos)

        }


    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Passes only the position; with no selector set the tap is ignored.
        albumFolderSelector?.onSelector(position)

    }

}
