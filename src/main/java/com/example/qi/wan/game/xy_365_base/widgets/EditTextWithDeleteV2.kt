/*
 * Provides a text field whose end icon appears only while the field holds text, and clears the
 * text when that icon is tapped. Init reads the size, icon and tint attributes, fills the start
 * and end slots of a four-slot drawable array, then scales and tints every icon in it. The text
 * watcher is added in onAttachedToWindow and removed in onDetachedFromWindow. While attached, each
 * edit runs afterTextChanged, which shows or hides the end icon and then runs the caller's
 * callback. Clearing by touch goes through the same watcher path.
 */
package com.example.qi.wan.game.xy_365_base.widgets

import android.content.Context
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Size
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.example.qiwan.sdk.R

class EditTextWithDeleteV2 @kotlin.jvm.JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatEditText(context, attributeSet, defStyleAttr) ,TextWatcher {

    /**
     * Runs after each text change, once the end icon has been updated; because the watcher is
     * attached only while in a window, it never fires while the view is detached.
     */
    private var callback: (() -> Unit)? =null

    fun setOnAfterTextChanged(callback: (() -> Unit)?){
        this.callback = callback
    }
    /**
     * Starts as a dp value that init converts to pixels only as the attribute fallback; after init
     * it always holds pixels.
     */
    private var editIconSize = 20f

    private var iconColor = 0

    /**
     * Reused on each release instead of allocating a new rectangle per touch.
     */
    private var deleteRect = Rect()

    private var editIconStart = 0

    private var iconColorFilter: ColorFilter?=null

    /**
     * Slots follow compoundDrawablesRelative order (start, top, end, bottom) and are handed to
     * setCompoundDrawables in that same positional order; slot 2 keeps the delete icon even while
     * it is hidden.
     */
    private var drawableArray = Array<Drawable?>(4){_-> null}

    private var editIconEnd=0

    fun getEditor():EditTextWithDeleteV2{
        return this
    }

    /**
     * Adding 0.5 before truncation rounds to the nearest pixel: 20dp at density 2.75 gives 55.5,
     * which becomes 55.
     */
    private fun dp2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * Uses the larger of the two ratios, so the shorter side reaches editIconSize and the longer
     * side overshoots it: a 60x30 icon with size 40 gets zoom 1.333 and becomes 80x40.
     */
    private fun scaledSize(drawable: Drawable?): Size {
        if (drawable == null) {
            return Size(0, 0)
        }
        val intrinsicWidth = 1f * drawable.intrinsicWidth
        val intrinsicHeight = 1f * drawable.intrinsicHeight
        val zoom = kotlin.math.max(1f * editIconSize / intrinsicWidth, 1f * editIconSize / intrinsicHeight)

        return Size((intrinsicWidth * zoom).toInt(), (intrinsicHeight * zoom).toInt())
    }

    init {
        val color = ContextCompat.getColor(context, android.R.color.transparent)
        val attributes =
            context.obtainStyledAttributes(attributeSet, R.styleable.EditTextWithDeleteV2)

        editIconSize = 1f * attributes.getDimensionPixelSize(
            R.styleable.EditTextWithDeleteV2_g_edit_icon_size,
            dp2px(context, editIconSize)
        )

        editIconStart = attributes.getResourceId(R.styleable.EditTextWithDeleteV2_g_edit_icon_start,0)
        editIconEnd = attributes.getResourceId(R.styleable.EditTextWithDeleteV2_g_edit_icon_end,0)

        iconColor = attributes.getColor(R.styleable.EditTextWithDeleteV2_g_edit_icon_color, color)
        attributes.recycle()

        // Transparent is the attribute default and means no tint, so an explicit transparent tint
        // is treated as none.
        if (iconColor != color) {
            iconColorFilter = PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN)
        }

        isFocusableInTouchMode = true
        drawableArray = compoundDrawablesRelative

        // A resource id of 0 means the attribute is absent, and any drawable set in XML for that
        // slot is kept.
        if (editIconStart!=0){
            drawableArray[0] = ContextCompat.getDrawable(context, editIconStart)
        }

        if (editIconEnd!=0){
            drawableArray[2] = ContextCompat.getDrawable(context, editIconEnd)
        }

        // Bounds must be set here because setCompoundDrawables draws each drawable at its current
        // bounds rather than its intrinsic size.
        drawableArray.forEachIndexed { _, drawable ->
            if (drawable!=null){
                val size = scaledSize(drawable)
                drawable.setBounds(0, 0, size.width, size.height)
                iconColorFilter?.let { drawable.colorFilter = it }
            }
        }
        // Applies the icons at once, so a field that starts empty shows no delete icon.
        setIconEnd()
    }

    /**
     * Hides only slot 2 when the text is empty; the other three slots are always passed through.
     */
    private fun setIconEnd() {
        if (length() == 0) {
            setCompoundDrawables(
                drawableArray[0],
                drawableArray[1],
                null,
                drawableArray[3]
            )
        } else {
            setCompoundDrawables(
                drawableArray[0],
                drawableArray[1],
                drawableArray[2],
                drawableArray[3]
            )
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        addTextChangedListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeTextChangedListener(this)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        var touched = false
        // icon
        val drawable: Drawable = drawableArray[2]?:return super.onTouchEvent(event)
        // Only the release is tested, so down, move and cancel events still reach super.
        if (event?.action == MotionEvent.ACTION_UP) {
            val mX = event.rawX.toInt()
            val mY = event.rawY.toInt()
            deleteRect.setEmpty()
            getGlobalVisibleRect(deleteRect)

            val endPadding: Int =
                kotlin.math.max(getTotalPaddingRight(), totalPaddingEnd)
            // Extends the box leftward from the visible right edge by the end padding plus the
            // icon's unscaled width. With right 1000, end padding 80 and width 48, the box spans
            // 872 to 1000 over the full visible height.
            deleteRect.left = deleteRect.right - endPadding - drawable.intrinsicWidth
            if (deleteRect.contains(mX, mY)) {
                // Clearing triggers afterTextChanged, which hides the icon and runs callback.
                setText("")
                touched = true
            }
        }
        // A release on the icon is consumed without reaching super, so it does not move the
        // cursor.
        return if (touched) {
            true
        } else super.onTouchEvent(event)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?) {
        setIconEnd()
        callback?.invoke()
    }
    /**
     * Accepts a String and forwards it to the platform CharSequence setter.
     */
    fun setText(mText:String){
        super.setText(mText)
    }
    /**
     * Returns an empty string instead of null when there is no text.
     */
    fun getTextString():String{
        return this.text?.toString()?:""
    }
}
