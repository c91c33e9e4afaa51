package com.example.qiwan.sdk.chanel.extra

import android.app.Activity
import com.alipay.sdk.app.PayTask

/**
 * Pays an Alipay order string with the Alipay SDK and reports the outcome on the main thread.
 */
class AlipayHelper {

    class AlipayPayer(
        private val activity: Activity,
        private val orderInfo: String,
        private val listener: AlipayListener
    ) {

        interface AlipayListener {
            fun onSuccess()

            fun onCancel()

            fun onHandling()

            /**
             * 1: the result could not be read, 2: the payment failed, 3: network error; any other
             * code is the SDK's own result status.
             */
            fun onError(errorCode: Int)
        }

        /**
         * PayTask blocks until Alipay answers, so it runs on its own thread.
         */
        fun pay() {
            Thread {
                val result: Map<String, String>? = try {
                    PayTask(activity).payV2(orderInfo, true)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                activity.runOnUiThread { dispatch(result?.get("resultStatus")) }
            }.start()
        }

        private fun dispatch(resultStatus: String?) {
            when (resultStatus) {
                "9000" -> listener.onSuccess()
                "8000", "6004" -> listener.onHandling()
                "6001" -> listener.onCancel()
                "4000" -> listener.onError(2)
                "6002" -> listener.onError(3)
                else -> listener.onError(resultStatus?.toIntOrNull() ?: 1)
            }
        }
    }
}
