/*
 * Manages the horizontal strip of picked images on the charge screen. Its adapter holds the picked
 * AlbumItem entries plus one null item, which renders as the "add picture" cell. Tapping that cell
 * opens a picker panel limited to the remaining slots. Picked items are inserted at the front,
 * deduplicated through mCurrentAlbumFiles, and the null item is dropped once 20 images exist.
 * Until initView runs, mAdapter is null, so the other methods do nothing or count zero.
 */
package com.example.qiwan.sdk.chanel.view_holder

import media.album.MediaFile as AlbumItem
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.example.qi.wan.game.xy_365_base.GPlayBaseFragment
import com.example.qi.wan.game.xy_365_base.recycler.JssBaseQuickAdapter
import com.example.qi.wan.game.xy_365_base.recycler.JssBaseViewHolder
import com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder.AbsViewHolder
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.album.utils.setViewImage
import app.config.ConfigFactory
import upload.ImageUploader
import kotlin.math.abs

/**
 * 充值页底部的图片选择区域
 */
class ChargeFragmentFooterViewHolder(context: Context, mParentView: ViewGroup) :
    AbsViewHolder(context, mParentView), OnItemChildClickListener {

    companion object {
        private const val TAG = "ChargeFragmentFooterVie"
        private const val maxPicItem = 20
    }

    var attachFragment: GPlayBaseFragment? = null
    var mCallback: (() -> Unit)? = null

    /**
     * Records every picked file so that choosing the same file again does not add a second adapter
     * row; matching relies on AlbumItem equality.
     */
    private val mCurrentAlbumFiles = mutableSetOf<AlbumItem>()
    private var mImageLs: RecyclerView? = null
    private var mAdapter: JssBaseQuickAdapter<AlbumItem?>? = null

    /**
     * Remaining slots, for example abs(5 - 20) = 15 when five images are shown.
     */
    private fun currentAvailableCount(): Int {
        return abs(imgSize - maxPicCount())
    }

    private fun maxPicCount() = maxPicItem

    // 返回占位（添加图片）项的位置，没有则返回 -1
    private fun nullIndex(): Int {
        val count = mAdapter?.itemCount ?: 0
        if (count > 0) {
            for (index in 0 until count) {
                // A null entry is the add-picture placeholder.
                if (mAdapter?.getItem(index) == null) {
                    return index
                }
            }
        }
        return -1
    }

    /**
     * A null item shows only the add cell, while a real item shows its picture and delete button.
     */
    private fun onItemConvert(holder: JssBaseViewHolder?, item: AlbumItem?) {
        holder?.setJsVisible(R.id.mDelete, item != null)
            ?.setJsVisible(R.id.mPic, item != null)
            ?.setJsVisible(R.id.my_send_issue_pic, item == null)
            ?.setViewImage(R.id.mPic, item?.path)
    }

    /**
     * Returns to the initial single-placeholder state. The set must be cleared with the adapter,
     * or previously picked files could not be added again.
     */
    fun clear() {
        mAdapter?.clears()
        mCurrentAlbumFiles.clear()
        mAdapter?.addData(null)
    }

    /**
     * Counts only non-null entries, so the placeholder is excluded; three pictures plus the
     * placeholder gives 3.
     */
    val imgSize: Int
        get() {
            val count = mAdapter?.itemCount ?: 0
            var imgS = 0
            if (count > 0) {
                for (index in 0 until count) {
                    if (mAdapter?.getItem(index) != null) {
                        imgS++
                    }
                }
            }
            return imgS
        }


    override fun getLayoutId(): Int {
        return R.layout.chanel_charge_fragment_footer_view_holder
    }

    override fun initView() {
        mImageLs = mContentView?.findViewById(R.id.mImageLs)
        mImageLs?.layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
        mImageLs?.setHasFixedSize(true)

        mAdapter = object : JssBaseQuickAdapter<AlbumItem?>(R.layout.chanel_charge_fragment_money_type_albun) {
            override fun convert(holder: JssBaseViewHolder, item: AlbumItem?) {
                super.convert(holder, item)
                onItemConvert(holder, item)
            }
        }
        // Starts with only the placeholder so the add cell is visible when nothing is picked.
        mAdapter?.addData(null)
        mImageLs?.adapter = mAdapter
        // These two child views are the ones routed to onItemChildClick below.
        mAdapter?.addChildClickViewIds(R.id.mDelete, R.id.my_send_issue_pic)
        mAdapter?.setOnItemChildClickListener(this)
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val lp = super.layoutParams()
        lp.width = FrameLayout.LayoutParams.MATCH_PARENT
        return lp
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            R.id.mDelete -> {
                mAdapter?.getItem(position)?.let {
                    mCurrentAlbumFiles.remove(it)
                }
                mAdapter?.removeAt(position)

                // At the 20-image cap the placeholder was removed, so after a delete it is
                // appended again to let the user add more.
                if (nullIndex() < 0) {
                    mAdapter?.addData(null)
                }

                mCallback?.invoke()
            }
            R.id.my_send_issue_pic -> {
                // Ignores rapid repeated taps on the add cell.
                if (!DebouncingUtils.isValid(view)) {
                    return
                }

                val availableCount = currentAvailableCount()
                if (availableCount <= 0) {
                    return
                }

                // Requests at most the free slot count. Each new item goes to index 0, so the
                // placeholder stays last.
                ConfigFactory.getInstance().createConfig(false)
                    .setMaxCount(availableCount).setCallback {
                        it?.forEach { sItem ->
                            if (mCurrentAlbumFiles.add(sItem)) {
                                mAdapter?.addData(0, sItem)
                            }
                        }
                        // Once the cap is reached, the add cell is removed so no further picks can
                        // start.
                        if (imgSize >= maxPicCount()) {
                            val nullIndex = nullIndex()
                            if (nullIndex >= 0) {
                                mAdapter?.removeAt(nullIndex)
                            }
                        }
                    }.showPanel(attachFragment)
            }
        }
    }

    fun uploadImg(res: (List<String>) -> Unit) {
        val list = mutableListOf<String>()
        val count = mAdapter?.itemCount ?: 0
        if (count > 0) {
            for (index in 0 until count) {
                val item = mAdapter?.getItem(index)
                item?.let {
                    // A missing path becomes an empty string, so the list keeps one entry per
                    // image.
                    list.add(it.path ?: "")
                }
            }
        }
        ImageUploader.getLazyInstance().uploadImages(mContext, list, attachFragment?.lifecycleScope) {
            // Fewer results than requested paths yields an empty list for res. With no images,
            // list is empty and any result passes.
            if (it.size >= list.size) {
                res.invoke(it)
            } else {
                res.invoke(listOf())
            }
        }
    }
}
