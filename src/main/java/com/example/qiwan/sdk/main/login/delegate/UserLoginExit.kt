package com.example.qiwan.sdk.main.login.delegate

/**
 * Set by the game as userEvent().userLoginExit to learn that the user has logged out.
 */
interface UserLoginExit {
    fun onLoginExit()
}
