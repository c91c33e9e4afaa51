/*
 * Passes every broadcast that matches its filter to the listener's onLogInFinish and ignores the
 * intent's contents. Nothing happens while listener is null. The filter from createIntentFilter
 * accepts both "user_out_of_token" and "LogInFinishReceiver" actions.
 */
package com.example.qiwan.sdk.main.login.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import talrevio.LoginListener

class LogInFinishReceiver : BroadcastReceiver() {
    var listener: LoginListener? = null
    override fun onReceive(context: Context?, intent: Intent?) {
        listener?.onLogInFinish()
    }

    companion object {
        fun createIntentFilter(): IntentFilter {
            val filter = IntentFilter()
            filter.addAction("user_out_of_token")
            filter.addAction("LogInFinishReceiver")
            return filter
        }
    }
}
