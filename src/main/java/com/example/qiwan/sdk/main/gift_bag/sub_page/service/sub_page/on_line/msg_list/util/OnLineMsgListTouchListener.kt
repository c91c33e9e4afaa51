package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.util

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import panelswitch.ChatTouchHelper

/**
 * A touch on the message list closes the open emoji panel or keyboard; the touch itself still
 * reaches the list.
 */
class OnLineMsgListTouchListener(private val helper: ChatTouchHelper?) : RecyclerView.OnItemTouchListener {

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        if (e.actionMasked == MotionEvent.ACTION_DOWN) {
            helper?.hidePanel()
        }
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}
