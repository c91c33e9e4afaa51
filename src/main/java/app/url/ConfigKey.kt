/*
 * Enum keys under which GameConfig stores and reads its settings map entries.
 */
package app.url

enum class ConfigKey {
    CONFIG_READY,
    GameId,
    GameKey,
    GameBaseUrlCrypt,
    GameBaseUrl,
    GameApiUrl,
    GameBackground,
    GameMsgRead,
    ApiInterceptor,
    COOKIEJAR,
    InitReFreshToken,
    ReFreshTokenOver,
    NeedPolicy,
    LoginState
}
