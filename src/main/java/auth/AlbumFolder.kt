package auth

/**
 * TikTok login state: whether an authorization is running, and the state of each scope in request
 * order.
 */
class AlbumFolder(
    val isAuthorizing: Boolean,
    val scopeStates: LinkedHashMap<AlbumFunctionBean, JsTimer>
)
