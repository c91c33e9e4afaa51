/*
 * Wraps one item view and offers chainable setters that look up a child by id and bind text,
 * images, visibility or click listeners. Every setter returns the helper, and a missing child id
 * makes the call do nothing instead of throwing.
 */
package app.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.example.qi.wan.game.xy_365_base.uitl.ImageLoadCallback
import com.example.qi.wan.game.xy_365_base.uitl.loadImageWithPlaceholder
import com.example.qi.wan.game.xy_365_base.uitl.loadImageWithPreview

class ViewHelper(@JvmField val view: View) {

    /**
     * Returns null when no descendant has viewId.
     */
    fun <T : View> findView(viewId: Int): T? {
        return view.findViewById(viewId)
    }

    fun loadImage(viewId: Int, url: String): ViewHelper {
        findView<ImageView>(viewId)?.let {
            // An empty url skips loading, so the image view keeps whatever it showed before.
            if (!TextUtils.isEmpty(url)) it.loadImageWithPreview(url)
        }
        return this
    }

    fun setImageResource(viewId: Int, drawableID: Int): ViewHelper {
        findView<ImageView>(viewId)?.setImageResource(drawableID)
        return this
    }

    fun setClickListener(listener: View.OnClickListener?): ViewHelper {
        // Sets the listener on the wrapped root view itself, unlike setViewClickListener, which
        // targets a child.
        view.setOnClickListener(listener)
        return this
    }

    fun setText(viewId: Int, value: CharSequence?): ViewHelper {
        findView<TextView>(viewId)?.apply {
            // Empty or null text is ignored rather than cleared, so a reused view can keep its old
            // text.
            if (!TextUtils.isEmpty(value)) text = value
        }
        return this
    }

    fun setVisible(viewId: Int, isVisible: Boolean): ViewHelper {
        // Hidden views use GONE, so they take no layout space.
        findView<View>(viewId)?.visibility = if (isVisible) View.VISIBLE else View.GONE
        return this
    }

    fun setViewClickListener(viewId: Int, clickListener: View.OnClickListener?): ViewHelper {
        findView<View>(viewId)?.setOnClickListener(clickListener)
        return this
    }

    fun loadImageWithCallback(viewId: Int, url: String, callback: ImageLoadCallback?): ViewHelper {
        findView<ImageView>(viewId)?.let {
            if (!TextUtils.isEmpty(url)) it.loadImageWithPreview(url, callback)
        }
        return this
    }

    fun loadImageWithPlaceholder(viewId: Int, url: String, placeHolder: Int, callback: ImageLoadCallback? = null): ViewHelper {
        findView<ImageView>(viewId)?.let {
            if (!TextUtils.isEmpty(url)) it.loadImageWithPlaceholder(url, placeHolder, callback)
        }
        return this
    }

    /**
     * Same as loadImageWithPlaceholder without a callback, but placeHolder comes before url in the
     * parameter order.
     */
    fun loadImageFromUrl(viewId: Int, placeHolder: Int, url: String): ViewHelper {
        findView<ImageView>(viewId)?.let {
            if (!TextUtils.isEmpty(url)) it.loadImageWithPlaceholder(url, placeHolder)
        }
        return this
    }
}
