/*
 * Popup content that shows a message's title and all of its media as loaded images, with a close
 * control. The header sets onClose before showing the popup and passes an OnLineBean to setData. A
 * tap on the close text invokes that callback, which the header uses to dismiss its PopupWindow.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.view

import app.adapter.BaseListAdapter
import app.adapter.ViewHelper
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.chat2.OnLineBean
import com.example.qi.wan.game.xy_365_base.uitl.AnimUtils
import com.example.qi.wan.game.xy_365_base.uitl.ImageLoadCallback
import com.example.qi.wan.game.xy_365_base.widgets.xview.XGridLayout
import com.example.qiwan.sdk.R

class OnLineMsgListHeaderTwoPop @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    init {
        AnimUtils.inflate(this, R.layout.main_on_line_msg_list_header_two_pop, true)
    }

    var onClose: (()->Unit)? = null
    /**
     * Does nothing when no callback has been set.
     */
    private fun notifyClose(){
        onClose?.invoke()
    }

    private val closeText: TextView = findViewById(R.id.main_close_text)
    private val extraFrame: View = findViewById(R.id.main_extraFra)
    private val extraGrid: XGridLayout = findViewById(R.id.main_extra)
    private val titleText: TextView = findViewById(R.id.mTitleTxt)


    private val adapter: BaseListAdapter<String>

    init {
        adapter = object : BaseListAdapter<String>(getContext(), R.layout.main_on_line_msg_list_header_two_sub_pop) {

            override fun bindView(holder: ViewHelper?, item: String?, position: Int) {

                // Each media string is trimmed before loading, and a null item becomes an empty
                // string; success and failure are only logged.
                holder?.loadImageWithCallback(R.id.mImag, (item ?: "").trim(), object : ImageLoadCallback{
                    override fun onSuccess(){
                        Log.d("OnLineMsgListHeaderTwoP", "onSuccess: position"+position)
                    }
                    override fun onError(e: Exception?) {
                        Log.d("OnLineMsgListHeaderTwoP", "onError: ${e?.message}")
                    }
                    })


            }
        }
        extraGrid.setAdapter(adapter)
        // The largest Int is passed here, while the header passes the media count.
        extraGrid.setMaxItem(Int.MAX_VALUE)


        closeText.setOnClickListener {
            onCloseClicked(it)
        }
    }

    fun setData(info: OnLineBean?){
        titleText.text = info?.content ?: ""

        val list = info?.media ?: emptyList()
        adapter.setItems(list)

        val listEmpty = list.isEmpty()
        // This only hides the frame and never shows it. The header builds a new popup for every
        // tap, so each instance starts from the layout's own visibility.
        if (listEmpty){
            extraFrame.visibility = View.GONE
        }
    }

    private fun onCloseClicked(view: View){
        notifyClose()
    }

    companion object

}
