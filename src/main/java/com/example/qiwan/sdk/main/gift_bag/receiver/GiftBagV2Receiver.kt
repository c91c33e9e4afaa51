/*
 * Forwards every broadcast it receives to one OnLineReceiverListener; createFilter limits it to
 * the "user_out_of_token" action.
 */
package com.example.qiwan.sdk.main.gift_bag.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.receiver.OnLineReceiverListener

class GiftBagV2Receiver : BroadcastReceiver() {

    private var listener: OnLineReceiverListener? = null

    fun setListener(mListenerReceiver: OnLineReceiverListener?) {
        this.listener = mListenerReceiver
    }

    companion object {
        fun createFilter(): IntentFilter {
            val filter = IntentFilter()
            filter.addAction("user_out_of_token")
            return filter
        }
    }


    /**
     * When no listener is set, the broadcast is dropped.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        listener?.onListenerReceiver(context, intent)
    }
}
