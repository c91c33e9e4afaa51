package app.network.pay

import com.example.qiwan.sdk.main.paying.delegate.IPayListener

class PayManager {
    private var payListener: IPayListener? = null
    fun clearPayListener() {
        payListener = null
    }

    /**
     * 构建支付操作
     */
    fun onPlayingParam(mIPayListener: IPayListener?): PayBuilder {
        // Only one listener is held, and each call replaces the previous one.
        payListener = mIPayListener
        return PayBuilder()
    }

    fun getPayListener(): IPayListener? {
        return payListener
    }

    /**
     * The listener stored by onPlayingParam; the payment panel reports the result to it.
     */
    val listener: IPayListener?
        get() = payListener

    /**
     * Called when the payment panel closes.
     */
    fun release() {
        clearPayListener()
    }

    companion object {
        /**
         * Created on the first getInstance call and reused after that.
         */
        private var instance: PayManager? = null

        @JvmStatic
        fun getInstance(): PayManager {
            if (instance == null) {
                instance = PayManager()
            }
            return instance!!
        }
    }
}
