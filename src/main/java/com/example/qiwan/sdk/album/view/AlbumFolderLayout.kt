/*
 * A frame layout that shows a folder popup over a full-screen mask and tracks whether it is open.
 * expand and collapse each set the visibility of both views, assign an animation to each, update
 * expanded and then notify the toggle listener. toggle picks between them using expanded, and
 * tapping the mask collapses.
 */
package com.example.qiwan.sdk.album.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import com.example.qiwan.sdk.R
import albumfolder.FolderToggleListener

/**
 * ## 弹出文件夹视图，带全屏屏幕蒙版
 */
class AlbumFolderLayout(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    FrameLayout(context, attrs, defStyleAttr) {
    private val maskView: View
    val albumFolderPopupMenuViews: View

    var expanded = false
        private set
    private var toggleListener: FolderToggleListener? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        inflate(context, R.layout.album_folder_layout, this)
        maskView = findViewById(R.id.albumFolderMaskView)
        albumFolderPopupMenuViews = findViewById(R.id.albumFolderPopupMenuViews)

        // Starts closed; no listener can be set yet, so no onToggle fires here.
        collapse()

        maskView.setOnClickListener { collapse() }
    }

    fun setToggleListener(toggle: FolderToggleListener) {
        toggleListener = toggle
    }

    fun expand() {
        albumFolderPopupMenuViews.visibility = VISIBLE
        albumFolderPopupMenuViews.animation = AnimationUtils.loadAnimation(context, R.anim.dd_mask_drop_in)

        maskView.visibility = VISIBLE
        maskView.animation = AnimationUtils.loadAnimation(context, R.anim.dd_mask_in)

        expanded = true
        // onToggle carries no state, so a listener reads expanded, which is already updated here.
        toggleListener?.onToggle()
    }

    fun toggle() {
        if (expanded) {
            collapse()
        } else {
            expand()
        }
    }

    /**
     * Calling this while already closed still notifies the listener again.
     */
    fun collapse() {
        albumFolderPopupMenuViews.visibility = GONE
        albumFolderPopupMenuViews.animation = AnimationUtils.loadAnimation(context, R.anim.dd_mask_drop_out)

        maskView.visibility = GONE
        maskView.animation = AnimationUtils.loadAnimation(context, R.anim.dd_mask_out)

        expanded = false
        toggleListener?.onToggle()
    }
}
