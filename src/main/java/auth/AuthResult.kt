package auth

/**
 * The TikTok user that signed in: its open id and display name.
 */
data class AuthResult(
    val openId: String,
    val nickName: String
)
