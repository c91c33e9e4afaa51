/*
 * Callback that a host implements to learn the user went back.
 */
package com.example.qiwan.sdk.chanel.paying

interface PayBackListener {
    /**
     * 返回页面回调
     */
    fun pageBack()
}
