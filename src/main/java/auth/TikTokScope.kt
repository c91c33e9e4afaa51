package auth

/**
 * The TikTok permission scopes the login can ask for.
 */
enum class TikTokScope(val scope: String) {
    USER_INFO_BASIC("user.info.basic"),
    VIDEO_UPLOAD("video.upload"),
    VIDEO_LIST("video.list");

    companion object {
        fun fromScope(scope: String): TikTokScope? {
            return values().firstOrNull { it.scope == scope.trim() }
        }
    }
}
