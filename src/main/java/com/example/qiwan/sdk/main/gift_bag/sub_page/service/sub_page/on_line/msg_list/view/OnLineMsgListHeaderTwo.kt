/*
 * Shows one online message as a list header: its title, a queue text, a grid of numbered media
 * entries and an open control. bindInfo fills the views from an OnLineBean and stores whether the
 * media list is empty. The title view reports its line count through a callback, and those two
 * stored values decide whether the open control shows and whether a tap opens the popup. A tap on
 * the content frame or on the open control builds a new OnLineMsgListHeaderTwoPop over the frame,
 * and the popup's close callback dismisses it.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.view

import app.adapter.BaseListAdapter
import app.adapter.ViewHelper
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import app.chat2.OnLineBean
import com.blankj.utilcode.util.SizeUtils
import com.example.qi.wan.game.xy_365_base.uitl.AnimUtils
import com.example.qi.wan.game.xy_365_base.widgets.xview.XGridLayout
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenPlaySDK

class OnLineMsgListHeaderTwo  @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    /**
     * This block must stay above the findViewById fields, because Kotlin runs init blocks and
     * property initializers in declaration order; without the inflate first, those lookups would
     * search an empty layout.
     */
    init {
        AnimUtils.inflate(this, R.layout.main_on_line_msg_list_header_two, true)
    }

    private val headerRoot: View = findViewById(R.id.headerRoot)
    private val contentFrame: View = findViewById(R.id.mContentFra)
    private val waitingText: TextView = findViewById(R.id.mWaitingTxt)
    private val openText: TextView = findViewById(R.id.main_open_text)
    private val extraFrame: View = findViewById(R.id.main_extraFra)
    private val extraGrid: XGridLayout = findViewById(R.id.main_extra)
    private val titleText: LineTextView = findViewById(R.id.mTitleTxt)


    private val adapter: BaseListAdapter<String>


    var info: OnLineBean? = null
    private var listEmpty:Boolean  = false
    /**
     * Starts at 1, so until the title reports a count it is treated as a single line.
     */
    private var lineCount:Int = 1

    init {
        titleText.setLineCountChange {
            onLineCountChanged(it)
        }

        adapter = object : BaseListAdapter<String>(getContext(), R.layout.main_on_line_msg_list_header_two_sub){
            override fun bindView(holder: ViewHelper?, item: String?, position: Int) {

                // The media string itself is unused here; each cell shows the resource text with
                // its one-based position, so the first item gets "1".
                holder?.setText(R.id.text, SevenPlaySDK.getContext().getString(R.string.seven_play_extra_file, (position + 1).toString()))
            }
        }
        extraGrid.setAdapter(adapter)

        openText.setOnClickListener {
            onOpenClicked(it)
        }

        contentFrame.setOnClickListener {
            onHeaderClicked(it)
        }
    }

    private fun onLineCountChanged(lineCount:Int){
        this.lineCount = lineCount
        // The control is hidden only when there is no media and the title fits on one line; for
        // example, empty media with a 3-line title keeps it visible. bindInfo applies the same
        // rule using the stored line count.
        if (this.listEmpty && lineCount <= 1){
            openText.visibility = View.GONE
        }else{
            openText.visibility = View.VISIBLE
        }
    }

    fun applyHeaderStyle() {
        waitingText.visibility = View.GONE
        headerRoot.setBackgroundResource(R.color.black_132529)
        val sideEdge = SizeUtils.dp2px(16f)
        headerRoot.setPadding(sideEdge, 0, sideEdge, 0)
    }

    private fun onHeaderClicked(view: View){
        showPopupIfNeeded()
    }

    private fun onOpenClicked(view: View){
        showPopupIfNeeded()
    }

    private fun showPopupIfNeeded(){
        // This is the same condition under which the open control is visible, so a tap does
        // nothing exactly when that control is hidden.
        if (!listEmpty  || lineCount > 1){
            showPopup()
        }
    }

    private fun showPopup(){
        val pop = OnLineMsgListHeaderTwoPop(context)
        pop.setData(info)

        // The width is read at tap time, so the popup matches the frame's laid-out width.
        val popupWith = contentFrame.width
        val popupHeight = LayoutParams.WRAP_CONTENT

        val popupWindow = PopupWindow(pop, popupWith, popupHeight)

        pop.onClose = {
            popupWindow.dismiss()
        }

        popupWindow.isOutsideTouchable = true
        popupWindow.isTouchable = true

        // optional: set background to handle outside clicks
        popupWindow.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )
        popupWindow.animationStyle =  android.R.style.Animation_Toast // optional animations

        // place it over the frame, starting at the frame's top edge
        popupWindow.showAsDropDown(
            contentFrame,
            0,
            -contentFrame.height,
            Gravity.TOP
        )
    }

    fun bindInfo(info: OnLineBean?) {
        this.info = info
        // A null info or isStateZero true leaves the waiting text's visibility as it was; only an
        // explicit false hides it.
        if (info?.isStateZero == false) {
            waitingText.visibility = View.GONE
        }
        waitingText.text = info?.queueContent ?: ""
        titleText.text = info?.content ?: ""

        val list = info?.media ?: emptyList()
        adapter.setItems(list)
        extraGrid.setMaxItem(list.size)

        // Stored for later line-count callbacks and taps, which read this flag instead of the
        // adapter.
        listEmpty = list.isEmpty()
        if (listEmpty){
            extraFrame.visibility = View.GONE
        }else{
            extraFrame.visibility = View.VISIBLE
        }

        if (this.listEmpty && lineCount <= 1){
            openText.visibility = View.GONE
        }else{
            openText.visibility = View.VISIBLE
        }
    }

    fun getContentHeight():Int{
        // This is 0 until the frame has been laid out.
        return contentFrame.height
    }

    // shows this header in place of the target, unless the target is already hidden and this one shown
    fun swapVisibility(target: OnLineMsgListHeaderTwo?) {
        // A null target does not count as gone, so in that case this header is always made
        // visible.
        val goneLike = target?.visibility == INVISIBLE || target?.visibility == GONE
        if (goneLike && this.visibility == VISIBLE) {
            return
        }
        target?.visibility = INVISIBLE
        this.visibility = VISIBLE
    }
}
