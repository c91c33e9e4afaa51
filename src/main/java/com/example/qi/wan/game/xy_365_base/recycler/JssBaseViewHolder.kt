package com.example.qi.wan.game.xy_365_base.recycler

import android.view.View
import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.qi.wan.game.xy_365_base.uitl.loadImage
import com.example.qi.wan.game.xy_365_base.uitl.loadImageWithPreview

/**
 * The project's view holder. The adapters build it by reflection from their generic type, so it
 * keeps a public (View) constructor. Every setter returns this holder so calls can chain.
 */
open class JssBaseViewHolder(view: View) : BaseViewHolder(view) {

    override fun setText(@IdRes viewId: Int, value: CharSequence?): JssBaseViewHolder {
        super.setText(viewId, value)
        return this
    }

    override fun setImageResource(@IdRes viewId: Int, @DrawableRes imageResId: Int): JssBaseViewHolder {
        super.setImageResource(viewId, imageResId)
        return this
    }

    override fun setTextColorRes(@IdRes viewId: Int, @ColorRes colorRes: Int): JssBaseViewHolder {
        super.setTextColorRes(viewId, colorRes)
        return this
    }

    override fun setVisible(@IdRes viewId: Int, isVisible: Boolean): JssBaseViewHolder {
        super.setVisible(viewId, isVisible)
        return this
    }

    override fun setEnabled(@IdRes viewId: Int, isEnabled: Boolean): JssBaseViewHolder {
        super.setEnabled(viewId, isEnabled)
        return this
    }

    /**
     * Loads a network image, showing the cached copy of the url while the request runs.
     */
    fun setImageNetUrl(@IdRes viewId: Int, url: String): JssBaseViewHolder {
        getView<ImageView>(viewId).loadImageWithPreview(url)
        return this
    }

    /**
     * Loads a network image as it is, without the cached preview.
     */
    fun setImageNetUrlNor(@IdRes viewId: Int, url: String): JssBaseViewHolder {
        getView<ImageView>(viewId).loadImage(url)
        return this
    }

    fun setViewSelect(@IdRes viewId: Int, isSelected: Boolean): JssBaseViewHolder {
        getView<View>(viewId).isSelected = isSelected
        return this
    }

    /**
     * Shows the view, or removes it from the layout (GONE).
     */
    fun setViewVisible(@IdRes viewId: Int, isVisible: Boolean): JssBaseViewHolder {
        getView<View>(viewId).visibility = if (isVisible) View.VISIBLE else View.GONE
        return this
    }

    fun setJsVisible(@IdRes viewId: Int, isVisible: Boolean): JssBaseViewHolder {
        return setViewVisible(viewId, isVisible)
    }
}
