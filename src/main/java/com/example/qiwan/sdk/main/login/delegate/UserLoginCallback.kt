package com.example.qiwan.sdk.main.login.delegate

/**
 * Single method, so a caller can pass one object to receive the login result.
 */
interface UserLoginCallback {
    /**
     * 登录成功提供完整的 user 信息
     */
    fun onLoginSuccess(res: String)
}
