/*
 * Notice popup: inflates its layout, shows HTML content in the text view and runs a callback when
 * the notice button is tapped.
 */
package com.example.qiwan.sdk.main.floatview

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.example.qiwan.sdk.R

class SevenPlayNoticeFloating @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyle: Int = 0
) : SevenPlayFloatView(context, attrs, defStyle) {

    private var noticeText: TextView? = null

    private fun invokeCallback(callback: (() -> Unit)?,view: View){
        callback?.invoke()
    }

    fun setCallback(callbacks:(() -> Unit)?){
        // Each call replaces the button's listener; a null callback makes taps do nothing.
        findViewById<View>(R.id.m_notice_btn).setOnClickListener { invokeCallback(callbacks, it) }
    }

    fun setContent(mContent:String){
        // Parsed as HTML, so markup in mContent is rendered rather than shown as text.
        noticeText?.text = Html.fromHtml(mContent)
    }

    init {
        inflate(context, R.layout.main_seven_play_notice_v2, this)
        noticeText = findViewById(R.id.m_notice_tv)
    }

}
