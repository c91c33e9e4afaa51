/*
 * Declares callbacks for a login that can succeed, be cancelled or fail.
 */
package com.example.qiwan.sdk.chanel.third_log_in

import app.login2.LoginData

interface LoginCallback {
    fun onSuccess(loginData: LoginData)
    fun onCancel()
    fun onError(message: String?)
}
