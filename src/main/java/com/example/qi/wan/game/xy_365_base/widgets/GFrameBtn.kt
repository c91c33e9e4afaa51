/*
 * A frame layout that reads a button type and a corner radius from XML. Selection changes are
 * mirrored into selectedState as 1 or 0 before they reach the platform setter.
 */
package com.example.qi.wan.game.xy_365_base.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.example.qiwan.sdk.R

class GFrameBtn@JvmOverloads 
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
):FrameLayout(context, attrs, defStyleAttr){
    private var selectedState = 0
    private var radius = 0f

    override fun setSelected(selected:Boolean){
        selectedState = if (selected) 1 else 0
        super.setSelected(selected)
    }
    
    companion object{

    }

    init {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.GFrameBtn)
        // The XML value is only the initial state; each later setSelected call replaces it with 1
        // or 0.
        selectedState = attributes.getInt(R.styleable.GFrameBtn_btn_type,selectedState)
        radius = 1f*attributes.getDimensionPixelSize(R.styleable.GFrameBtn_btn_radius,0)
        attributes.recycle()
    }
}
