/*
 * Float button that redraws its icon from stored state. updateState saves vip, gift, black and
 * first. It picks a drawable from the side, the first flag and whether vip or gift is positive. It
 * also shows the back view when black is set. updatePosition records the side and redraws with the
 * stored state, and onClick forwards to clickFloat.
 */
package com.example.qiwan.sdk.main.floatview

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import app.AppContextHolder
import com.example.qiwan.sdk.R

class SevenPlayIconFloatView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyle: Int = 0
) : SevenPlayFloatView(context, attrs, defStyle) {
    private val imageView: ImageView
    private val backView: View
    /**
     * These four fields keep the last values given to updateState, which its default arguments
     * reuse.
     */
    private var first: Boolean = false
    private var vip = 0
    private var gift = 0
    private var black:Boolean = false
    /**
     * Changed only by updatePosition; updateState reads it to choose between the left and right
     * drawables.
     */
    private var onLeft:Boolean = false
    /**
     * Holds the size part of the width spec, which can differ from the measured width.
     */
    private var width:Int = 0
    val readIcon:View

    var clickFloat: ClickFloatListener? = null


    override fun onClick() {
        super.onClick()
        clickFloat?.onClick()

    }


    init {
        inflate(context, R.layout.main_seven_play_floating_view, this)
        imageView = findViewById<ImageView>(R.id.seven_play_f_iv)
        backView = findViewById<View>(R.id.seven_play_back)
        readIcon = findViewById(R.id.mReadIcon)
    }


    override fun updatePosition(isOnLeft: Boolean, isActionDown: Boolean) {
        onLeft = isOnLeft
        // isActionDown fills the isBlack slot, so the back view is visible while pressed, and
        // black keeps that value for later calls.
        updateState(vip, gift, isActionDown, first)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        width = MeasureSpec.getSize(widthMeasureSpec)
    }

    override fun setLayoutParams(params: ViewGroup.LayoutParams) {
        super.setLayoutParams(params)
    }

    /**
     * Any argument left out keeps its stored value; for example, updateState(vip = 2) keeps gift,
     * black and first.
     */
    fun updateState(vip: Int = this.vip, yz: Int = gift, isBlack: Boolean = black, isFirst: Boolean = first) {
        this.vip = vip
        gift = yz
        black = isBlack
        first = isFirst
        var icon =
            if(vip > 0 || yz > 0) 1 else 0
        var iconD:Drawable? = null

        if(onLeft){
            if(isFirst){
                if(icon != 0) {
                    iconD = ContextCompat.getDrawable(AppContextHolder.getContext(),R.drawable.btn_float_s_left_nor_gift_vip_v)
                }else{
                    iconD = ContextCompat.getDrawable(AppContextHolder.getContext(),R.drawable.btn_float_s_left_hg_v)
                }

            }else if(icon != 0){
                iconD = ContextCompat.getDrawable(AppContextHolder.getContext(),R.drawable.btn_float_s_left_hg_gift_vip_v)
            }else{
                iconD = ContextCompat.getDrawable(AppContextHolder.getContext(),R.drawable.btn_float_s_left_hg_gift_v)
            }
        }else{

            if(isFirst){
                if(icon != 0) {
                    iconD = ContextCompat.getDrawable(AppContextHolder.getContext(),R.drawable.btn_float_s_right_nor_gift_vip_v)
                }else{
                    iconD = ContextCompat.getDrawable(AppContextHolder.getContext(),R.drawable.btn_float_s_right_nor_vip_v)
                }

            }else if(icon != 0){
                iconD = ContextCompat.getDrawable(AppContextHolder.getContext(),R.drawable.btn_float_s_right_hg_gift_vip_v)
            }else{
                iconD = ContextCompat.getDrawable(AppContextHolder.getContext(),R.drawable.btn_float_s_right_nor_vip_v)
            }
        }
        // If getDrawable returns null, the previous image stays.
        if (null != iconD) imageView.setImageDrawable(iconD)
        backView.visibility =
            if (!isBlack) View.GONE else View.VISIBLE
    }

    interface ClickFloatListener {
        fun onClick()
    }
}
