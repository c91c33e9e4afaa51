/*
 * Callback through which a broadcast's nullable context and intent are passed to a listener.
 */
package app.receiver

import android.content.Context
import android.content.Intent

interface OnLineReceiverListener {
    /** 广播监听 */
    fun onListenerReceiver(context: Context?, intent: Intent?)
}
