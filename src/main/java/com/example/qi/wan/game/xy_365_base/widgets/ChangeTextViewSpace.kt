/*
 * Lays out a label read from XML attributes as a horizontal row of TextViews. When more than half
 * of the characters are non-ideographic letters, the text plus its end text goes into a single
 * TextView. Otherwise each character gets its own TextView, with weighted spacers between them so
 * the characters spread across the available width, and the end text follows the last one. Child
 * TextViews are built from the same attribute set, so text styling given to this layout also
 * reaches them.
 */
package com.example.qi.wan.game.xy_365_base.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.example.qiwan.sdk.R

class ChangeTextViewSpace @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    private var text = ""

    private var endText = ""

    init {
        orientation = HORIZONTAL
        val ta = context.obtainStyledAttributes(attrs, R.styleable.ChangeTextViewSpace)
        text = ta.getString(R.styleable.ChangeTextViewSpace_mTextViewTxt) ?: ""
        endText = ta.getString(R.styleable.ChangeTextViewSpace_mTextViewEndTxt) ?: ""
        ta.recycle()
        buildViews(context, attrs)
    }

    // Mostly-letter text is shown as one view; otherwise each character is spread out with flexible spacers.
    private fun buildViews(context: Context, attrs: AttributeSet?) {
        if (text == "") return
        if (isMostlyLetters(text)) {
            val tv = TextView(context, attrs)
            tv.text = StringBuilder(text).append(endText)
            addView(tv, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
            return
        }
        for (i in text.indices) {
            val tv = TextView(context, attrs)
            if (i != text.length - 1) {
                tv.text = "${text[i]}"
            } else {
                tv.text = StringBuilder("${text[i]}").append(endText)
            }
            val space = View(context)
            addView(tv, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
            if (i != text.length - 1) {
                // Every spacer has weight 1, so leftover width is split evenly between the gaps,
                // and no spacer follows the last character.
                addView(space, LayoutParams(0, 1, 1.0f))
            }
        }
    }


    private fun isMostlyLetters(chara: String): Boolean {
        var count = 0
        // For "姓名" nothing counts and 0 > 1 is false, so the characters are split; for "Name", 4 >
        // 2 selects the single view; for "a1", 1 > 1 is false, so it is split.
        for (ignored in chara.toCharArray().filter { Character.isLetter(it) && !Character.isIdeographic(it.code) }) {
            count++
        }
        return count > chara.toCharArray().size / 2
    }


}
