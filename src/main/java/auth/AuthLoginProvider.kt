package auth

/**
 * Implemented by the login screen: tells its view holders which mode it was opened in (the
 * "type" extra: plain, "auth_login", "out_token" or "switch_account").
 */
interface AuthLoginProvider {
    fun getEvent(): String
    val isAuthLogin: Boolean
    val isOutTokenEntry: Boolean
    val isSwitchAccount: Boolean
}
