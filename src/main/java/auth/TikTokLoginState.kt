package auth

/**
 * TikTok login state: whether an authorization is running, and the state of each scope in request
 * order.
 */
class TikTokLoginState(
    val isAuthorizing: Boolean,
    val scopeStates: LinkedHashMap<TikTokScope, ScopeState>
)
