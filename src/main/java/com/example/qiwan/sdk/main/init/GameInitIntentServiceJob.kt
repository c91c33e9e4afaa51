/*
 * Does the same hand-off as the IntentService variant, but through JobIntentService.
 * enqueueInitWork queues the intent, and onHandleWork later passes it to SdkBootstrap.onIntent.
 */
package com.example.qiwan.sdk.main.init

import android.content.Context
import android.content.Intent

import androidx.core.app.JobIntentService

import app.init.SdkBootstrap

class GameInitIntentServiceJob : JobIntentService() {

    override fun onHandleWork(intent: Intent) {
        SdkBootstrap.onIntent(this, intent)
    }

    companion object {
        /**
         * Every enqueue uses this one fixed id, because JobIntentService expects the same job id
         * for all work queued to a given class.
         */
        private const val JOB_ID = 100000

        @JvmStatic
        fun enqueueInitWork(context: Context, intent: Intent) {
            enqueueWork(
                context,
                GameInitIntentServiceJob::class.java,
                JOB_ID,
                intent
            )
        }

    }


}
