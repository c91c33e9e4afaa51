package com.example.qiwan.sdk.main.paying.delegate

/**
 * The game's payment result callback, given to SevenPlaySDK.onPaying().onPlayingParam(listener).
 */
interface IPayListener {
    fun success()

    fun error()
}
