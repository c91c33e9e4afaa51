/*
 * An IntentService that hands each intent it receives to SdkBootstrap.onIntent on its worker
 * thread. startInitService passes the caller's intent to startService unchanged, so that intent
 * must already name its target service.
 */
package com.example.qiwan.sdk.main.init

import android.app.IntentService
import android.content.Context
import android.content.Intent

import app.init.SdkBootstrap

class GameInitIntentService : IntentService("GameInitIntentService") {

    @Deprecated("Deprecated in Java")
    override fun onHandleIntent(intent: Intent?) {
        SdkBootstrap.onIntent(this, intent)
    }

    companion object {
        @JvmStatic
        fun startInitService(context: Context, intent: Intent) {
            context.startService(intent)
        }
    }
}
