/*
 * Runs a TikTok OAuth login with PKCE through one shared instance. authorize stores the caller's
 * callback and asks the TikTok app to authorize the selected scopes. That request carries a
 * redirect URI built from the package name and a fresh code verifier saved in MmkvStore.
 * fetchAccessToken then trades the returned code for a token using the same redirect URI and saved
 * verifier, caches the token as JSON in AppCache and fetches user info. The outcome is posted to
 * an AuthCallback on the main thread. While authApi is set, no new authorization starts until
 * releaseAuthApi clears it.
 */
package app.tiktok.login

import android.app.Activity
import android.net.Uri
import androidx.arch.core.executor.ArchTaskExecutor
import auth.TikTokLoginState
import auth.TikTokScope
import auth.AuthResult
import auth.ScopeState
import auth.TikTokApiClient
import auth.TokenResponse
import data.remote.AppCache
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.example.qi.wan.game.xy_365_base.uitl.MmkvStore
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.tiktok.open.sdk.auth.AuthApi
import com.tiktok.open.sdk.auth.AuthRequest
import com.tiktok.open.sdk.auth.utils.PKCEUtils
import app.login2.LoginData

class TikTokLoginManager private constructor() {
    // 定义一个私有变量来持有单例
    companion object {
        private var instance: TikTokLoginManager? = null
        open fun getInstance(): TikTokLoginManager {
            // The instance is created on the first getInstance call and reused after that.
            return instance ?: TikTokLoginManager().also { instance = it }
        }
    }

    var callback: TokenCallback? = null
        private set

    /**
     * startTikTokAuth returns early while this is non-null, so it also blocks a second
     * authorization until releaseAuthApi sets it back to null.
     */
    var authApi: AuthApi? = null
        private set

    /**
     * Scope choices kept in insertion order. USER_INFO_BASIC starts selected with enabled false,
     * while VIDEO_UPLOAD and VIDEO_LIST start unselected and enabled.
     */
    val viewState = TikTokLoginState(
        false,
        linkedMapOf(
            TikTokScope.USER_INFO_BASIC to ScopeState(
                TikTokScope.USER_INFO_BASIC,
                R.string.basic_scope_description,
                selected = true,
                enabled = false
            ),
            TikTokScope.VIDEO_UPLOAD to ScopeState(
                TikTokScope.VIDEO_UPLOAD,
                R.string.video_upload_scope_description,
                selected = false,
                enabled = true
            ),
            TikTokScope.VIDEO_LIST to ScopeState(
                TikTokScope.VIDEO_LIST,
                R.string.video_list_scope_description,
                selected = false,
                enabled = true
            )
        )
    )


    open fun loadUserInfo() {
        val tokenData = readSavedToken()
        if (tokenData != null) {
            // The validation callback ignores both of its arguments and always clears the cached
            // token when it fires.
            TikTokApiClient.validateToken(tokenData.accessToken) { _, _ ->
                clearSavedTokenAsync()
            }
        }
    }

    fun authorize(activity: Activity, tokenCallback: TokenCallback?) {
        // The callback is replaced even when startTikTokAuth then returns early because an AuthApi
        // already exists.
        callback = tokenCallback
        startTikTokAuth(activity)
    }

    /**
     * 构建授权请求范围
     */
    private fun buildScopeString(): String {
        // Scopes are taken in the map's order, so only selected entries reach the request.
        val selectedScopes = viewState.scopeStates.entries
            .filter { it.value.selected }
            .map { it.key.scope }
        // joinToString separates items with a comma and a space, so scopes a and b give "a, b".
        return selectedScopes.joinToString()
    }

    private fun getClientKey(): String {
        return SevenPlaySDK.getContext().getString(R.string.tiktok_client_key)
    }

    private fun getClientSecret(): String {
        return SevenPlaySDK.getContext().getString(R.string.tiktok_client_secret)
    }

    open fun releaseAuthApi() {
        authApi = null
    }


    open fun startTikTokAuth(activity: Activity) {
        // 如果已有AuthApi实例，直接返回
        if (authApi != null) return

        // 创建TikTok授权API实例
        authApi = AuthApi(activity)

        // 构建授权范围
        val scope = buildScopeString()

        // 获取重定向URI
        val redirectUri = Uri.parse(buildRedirectUri()).toString()

        LogUtils.dTag("onAuthorize mScope", scope)
        LogUtils.dTag("onAuthorize redirectUri", redirectUri)
        // Passing fresh = true overwrites the stored verifier before the request is sent, and
        // fetchAccessToken later reads that stored value back.
        authApi?.authorize(
            AuthRequest(
                getClientKey(),
                scope,
                redirectUri,
                getCodeVerifier(fresh = true)
            ),
            AuthApi.AuthMethod.TikTokApp,
        )
    }


    fun buildRedirectUri(): String {
        val packageName = AppUtils.getAppPackageName()
        return "game365ego://${packageName}/callback/"
    }

    private fun getCodeVerifier(fresh: Boolean = false): String {
        // The key is scoped by package name, so each app package keeps its own verifier.
        val codeVerifierKey = "${AppUtils.getAppPackageName()}_key_code_verifier"
        // Each authorization request stores a new verifier, so the token exchange reads the same
        // verifier this request sent.
        var codeVerifier = MmkvStore.getInstance().getString(codeVerifierKey)
        // Without fresh, a stored verifier is reused and a new one is made only when the store
        // holds an empty string.
        if (fresh || codeVerifier.isEmpty()) {
            // 每次授权请求生成新的 PKCE code_verifier 并保存，供换取令牌时读取
            codeVerifier = PKCEUtils.generateCodeVerifier()
            MmkvStore.getInstance().putString(codeVerifierKey, codeVerifier)
        }
        return codeVerifier
    }


    /**
     * 处理用户授权后的权限信息
     */
    fun applyGrantedScopes(grantedPermissions: String) {
        // The string is split on bare commas with no trimming. Names that TikTokScope.fromScope
        // maps to null are dropped.
        val scopes = grantedPermissions.split(",")
        val grantedScopes = scopes.mapNotNull { TikTokScope.fromScope(it) }
        // Every known scope is rewritten as selected or unselected. If only VIDEO_LIST is granted,
        // USER_INFO_BASIC is deselected too, even though it starts selected. Granted scopes
        // missing from viewState are ignored.
        val updated = linkedMapOf<TikTokScope, ScopeState>()
        viewState.scopeStates.forEach { (k, scopeState) ->
            if (grantedScopes.contains(k)) {
                updated[k] = scopeState.copy(selected = true)
            } else {
                updated[k] = scopeState.copy(selected = false)
            }
        }
        viewState.scopeStates.putAll(updated)
    }


    /**
     * 使用授权码获取访问令牌
     */
    fun fetchAccessToken(authCode: String, accessTokenCallback: AuthCallback) {
        // The verifier is read with fresh = false, so the exchange sends the verifier saved by the
        // last authorization request.
        TikTokApiClient.requestAccessToken(
            authCode = authCode,
            redirectUri = buildRedirectUri(),
            codeVerifier = getCodeVerifier()
        ) { token, error ->
            if (error == null) {
                // If there is no error and the token is null, nothing is called back. The same
                // holds for a null userInfo with no userError.
                if (token != null) {
                    // The token is cached before user info is requested, so it stays cached even
                    // when that later request fails.
                    saveToken(token)
                    TikTokApiClient.fetchUserInfo(
                        token.tokenType + " " + token.accessToken
                    ) { userInfo, userError ->
                        if (userError == null) {
                            if (userInfo != null) {
                                deliverUserInfo(userInfo, accessTokenCallback)
                            }
                        } else {
                            val message =
                                SevenPlaySDK.getContext().getString(R.string.user_info_error)
                            handleFailure(userError, message, accessTokenCallback)
                        }
                    }
                }
            } else {
                val message =
                    SevenPlaySDK.getContext().getString(R.string.access_token_error)
                handleFailure(error, message, accessTokenCallback)
            }
        }
    }


    /**
     * 保存令牌到缓存
     */
    private fun saveToken(tokenResponse: TokenResponse?) {
        // The duration 60*60*24*360 equals 31,104,000, the number of seconds in 360 days.
        AppCache.getInstance().put(
            "accessTokenSaveKey",
            if (null == tokenResponse) {
                ""
            } else {
                GsonUtils.toJson(tokenResponse)
            },
            60 * 60 * 24 * 360
        )
    }

    private fun readSavedToken(): TokenResponse? {
        val stored =
            AppCache.getInstance().getString("accessTokenSaveKey")
        // An empty value means no token was ever saved or the token was cleared.
        if (stored.isEmpty()) {
            return null
        }
        return try {
            // Malformed JSON gives null instead of throwing, so a bad cache entry reads as no
            // token.
            GsonUtils.fromJson(stored, TokenResponse::class.java)
        } catch (_: Exception) {
            // 解析失败则忽略旧缓存
            null
        }
    }

    private fun clearSavedTokenAsync() {
        // The clear is posted to the main thread, so it runs after the validation callback
        // returns.
        ArchTaskExecutor.getInstance().executeOnMainThread {
            saveToken(null)
        }
    }

    /**
     * 在主线程传递用户信息
     */
    private fun deliverUserInfo(userInfo: AuthResult, accessTokenCallback: AuthCallback) {
        // Both success and failure are posted to the main thread, so callers can touch UI inside
        // the callback.
        ArchTaskExecutor.getInstance().executeOnMainThread {
            accessTokenCallback.onSuccess(userInfo)
        }
    }

    /**
     * 处理错误
     */
    private fun handleFailure(
        error: String?,
        fallbackMessage: String,
        accessTokenCallback: AuthCallback
    ) {
        // The raw error is only logged, and the callback receives the localized fallback text
        // instead.
        LogUtils.dTag("onHandleFailure", error)
        ArchTaskExecutor.getInstance().executeOnMainThread {
            accessTokenCallback.onFailure(fallbackMessage)
        }
    }

    /**
     * Each fetchAccessToken request produces at most one call here, and it is delivered on the
     * main thread.
     */
    interface AuthCallback {
        fun onSuccess(authResult: AuthResult)
        fun onFailure(error: String)
    }

    interface TokenCallback {
        fun onTokenReceived(loginData: LoginData)
    }
}
