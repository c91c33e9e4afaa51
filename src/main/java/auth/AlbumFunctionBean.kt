package auth

/**
 * The TikTok permission scopes the login can ask for.
 */
enum class AlbumFunctionBean(val scope: String) {
    USER_INFO_BASIC("user.info.basic"),
    VIDEO_UPLOAD("video.upload"),
    VIDEO_LIST("video.list");

    companion object {
        fun fromScope(scope: String): AlbumFunctionBean? {
            return values().firstOrNull { it.scope == scope.trim() }
        }
    }
}
