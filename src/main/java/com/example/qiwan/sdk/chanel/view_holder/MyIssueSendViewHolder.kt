/*
 * Keeps a horizontal strip of picked images for a post, capped at three, in which a null adapter
 * entry serves as the add-picture tile. Tapping the tile opens the album panel from ConfigFactory;
 * its callback puts new files at the front of the list and drops the tile once the cap is reached.
 * Deleting an image puts the tile back if it was gone. mCurrentAlbumFiles holds the picked files
 * so duplicates are skipped. initView must run first, because until then the adapter is null and
 * every count reads zero.
 */
package com.example.qiwan.sdk.chanel.view_holder

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.config.ConfigFactory
import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.example.qi.wan.game.xy_365_base.GPlayBaseFragment
import com.example.qi.wan.game.xy_365_base.recycler.JssBaseQuickAdapter
import com.example.qi.wan.game.xy_365_base.recycler.JssBaseViewHolder
import com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder.AbsViewHolder
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.album.utils.setViewImage
import media.album.MediaFile
import upload.ImageUploader
import kotlin.math.abs

class MyIssueSendViewHolder(context: Context, mParentView: ViewGroup) : AbsViewHolder(context, mParentView),
    OnItemChildClickListener {
    private var mAdapter: JssBaseQuickAdapter<MediaFile?>? = null

    //用来记录已经选择的图片
    private val mCurrentAlbumFiles: MutableSet<MediaFile?> = LinkedHashSet()
    private var mImageLs: RecyclerView? = null
    var attachFragment: GPlayBaseFragment? = null

    /**
     * @return 获取剩余数量
     */
    private fun currentAvailableCount(): Int {
        // imgSize counts only real images, so one picked image gives |1 - 3| = 2 free slots.
        return abs(imgSize - maxPicCount())
    }

    /**
     * @return 第一个为 null 的 position, 未找到返回 -1
     */
    private fun nullIndex(): Int {
        // Returns -1 when the add tile is missing, which happens only while the strip is full.
        var index = -1
        val itemCount = mAdapter?.getItemCount() ?: 0
        if (itemCount > 0) {
            for (i in 0 until itemCount) {
                val item = mAdapter?.getItem(i)
                if (item == null) {
                    index = i
                    break
                }
            }
        }
        return index
    }

    override fun getLayoutId(): Int {
        return R.layout.chanel_my_issue_send_view_holder
    }

    override fun initView() {
        mImageLs = mContentView?.findViewById(R.id.mImageLs)
        mImageLs?.setLayoutManager(LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false))
        mImageLs?.setHasFixedSize(true)
        mAdapter = object : JssBaseQuickAdapter<MediaFile?>(R.layout.chanel_my_issue_send_fragment_item_album) {
            override fun convert(holder: JssBaseViewHolder, item: MediaFile?) {
                super.convert(holder, item)
                onItemConvert(holder, item)
            }
        }
        // This lone null entry is the add tile shown before anything is picked.
        mAdapter?.addData(null as MediaFile?)
        mImageLs?.setAdapter(mAdapter)
        mAdapter?.addChildClickViewIds(R.id.mDelete, R.id.my_send_issue_pic)
        mAdapter?.setOnItemChildClickListener(this)
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val params = super.layoutParams()
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        return params
    }

    /**
     * A null entry shows only the add icon; a real file shows its picture and a delete button.
     */
    private fun onItemConvert(holder: JssBaseViewHolder?, item: MediaFile?) {
        holder?.setJsVisible(R.id.mDelete, item != null)
            ?.setJsVisible(R.id.mPic, item != null)
            ?.setJsVisible(R.id.my_send_issue_pic, item == null)?.setViewImage(R.id.mPic, item?.path)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (view.id == R.id.mDelete) {
            // The file leaves the set before its row is removed, so it can be picked again later.
            val item = mAdapter?.getItem(position)
            if (item != null) {
                mCurrentAlbumFiles.remove(item)
            }
            mAdapter?.removeAt(position)
            val nullIndex = nullIndex()
            // If the strip was full, it had no tile, so one is appended at the end to allow
            // picking again.
            if (nullIndex < 0) {
                mAdapter?.addData(null as MediaFile?)
            }
        } else if (view.id == R.id.my_send_issue_pic) {
            // Repeated quick clicks on the same view are ignored.
            if (DebouncingUtils.isValid(view)) {
                val currentAvailableCount = currentAvailableCount()
                if (currentAvailableCount <= 0) return
                // The panel is capped at the remaining slot count, so one pick cannot pass the
                // limit.
                ConfigFactory.getInstance().createConfig(
                    false
                ).setMaxCount(currentAvailableCount)
                    .setCallback { res ->
                        res?.let {
                            for (mediaFile in res) {
                                if (mCurrentAlbumFiles.add(mediaFile)) {
                                    // New files go in at position 0, which keeps the add tile
                                    // last.
                                    mAdapter?.addData(0, mediaFile)
                                }
                            }
                        }
                        val nullIndex: Int = nullIndex()
                        if (nullIndex >= 0) {
                            // With the tile present, the count minus one is the number of images:
                            // 3 images plus the tile gives 4 - 1 = 3, which meets the cap, so the
                            // tile is removed.
                            if ((mAdapter?.getItemCount()?.minus(1) ?: 0) >= maxPicCount()) {
                                mAdapter?.removeAt(nullIndex)
                            }
                        }
                    }.showPanel(attachFragment)
            }
        }
    }

    /**
     * @return 设置选择的图片数量
     */
    private fun maxPicCount(): Int {
        return 3
    }

    /**
     * Counts the non-null entries, which are the chosen images without the add tile.
     */
    val imgSize: Int
        get() {
            var size = 0
            val itemCount = mAdapter?.getItemCount() ?: 0
            if (itemCount > 0) {
                for (i in 0 until itemCount) {
                    val item = mAdapter?.getItem(i)
                    if (item != null) {
                        size++
                    }
                }
            }
            return size
        }

    /**
     * 上传图片
     */
    fun uploadImg(res: (result: List<String>) -> Unit) {
        val paths = mutableListOf<String>()
        val itemCount = mAdapter?.getItemCount() ?: 0
        if (itemCount>0){
            for (index in 0 until itemCount) {
                val item = mAdapter?.getItem(index)
                if (item != null){
                    // A missing path is sent as an empty string, so the list keeps one entry for
                    // each image.
                    paths.add(item.path?:"")
                }
            }
        }
        // The upload runs in the attached fragment's lifecycle scope. The callback passes on the
        // results only when there are at least as many as there are paths; otherwise it passes an
        // empty list.
        ImageUploader.getLazyInstance().uploadImages(
            mContext = mContext,
            mLocalFileLs = paths,
            mScope = attachFragment?.lifecycleScope
        ) { result ->
            if (result.size >= paths.size)
                res(result)
            else
                res(emptyList())
        }
    }

    /**
     * Empties the list and the set, then adds the tile again, which gives the same state initView
     * leaves.
     */
    fun clear() {
        mAdapter?.clears()
        mCurrentAlbumFiles.clear()
        mAdapter?.addData(null as MediaFile?)
    }
}
