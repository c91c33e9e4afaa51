/*
 * Holds the app's process-wide game settings in one keyed map, reached through getInstance, with
 * chained setters writing entries and properties reading them back. Reads of id, key, base URL and
 * cookie jar fall back to AppInfoUtil values or freshly built defaults when no entry exists.
 * ensureReady fills in the id, the key, and the encrypted and decrypted base URL once, then marks
 * CONFIG_READY. The base URL is decrypted with AES using keys derived from the MD5 digests of
 * gameId and gameKey, so those two must be settled before decryption.
 */
package app.url

import android.util.ArrayMap
import app.account.ApiEntity
import app.AppContextHolder
import app.net2.PersistentCookieJar
import com.example.qi.wan.game.xy_365_base.uitl.AesUtil
import com.example.qi.wan.game.xy_365_base.uitl.AppInfoUtil
import com.example.qi.wan.game.xy_365_base.uitl.AppSession
import com.example.qi.wan.game.xy_365_base.uitl.GameConfigBean
import com.example.qi.wan.game.xy_365_base.uitl.Md5Util
import com.example.qi.wan.game.xy_365_base.uitl.MmkvStore
import com.example.qi.wan.game.xy_365_base.uitl.MenuRedBean
import java.io.File
import okhttp3.CookieJar
import okhttp3.Interceptor

class GameConfig {

    private val settings = ArrayMap<Any?, Any?>()
    /**
     * Accumulates every interceptor passed to addInterceptors, and the same list object is stored
     * under ApiInterceptor.
     */
    private val interceptors = ArrayList<Interceptor>()


    companion object {

        @JvmStatic
        fun getInstance(): GameConfig = SingletonHolder.config

    }

    /**
     * A value set in settings wins; otherwise it is read from AppInfoUtil on every access.
     */
    val gameId: String
        get() = get(ConfigKey.GameId) ?: AppInfoUtil.getGameId(AppContextHolder.getContext())

    val gameKey: String
        get() = get(ConfigKey.GameKey) ?: AppInfoUtil.getGameKey(AppContextHolder.getContext())

    /**
     * Without an entry, this decrypts AppInfoUtil's encrypted URL on every read.
     */
    val gameBaseUrl: String
        get() = get(ConfigKey.GameBaseUrl) ?: defaultBaseUrl()

    val apiEntity: ApiEntity?
        get() = get(ConfigKey.GameApiUrl)

    val gameConfig: GameConfigBean?
        get() = get(ConfigKey.GameBackground)

    val menuRed: MenuRedBean?
        get() = get(ConfigKey.GameMsgRead)

    val apiInterceptors: List<Interceptor>
        get() = get(ConfigKey.ApiInterceptor) ?: emptyList()

    /**
     * With no entry, each read builds a new PersistentCookieJar over the SevenW folder of the
     * external cache dir.
     */
    val cookieJar: CookieJar
        get() = get(ConfigKey.COOKIEJAR) ?: PersistentCookieJar(File(AppContextHolder.getContext().externalCacheDir, "SevenW"))

    /**
     * False until ensureReady stores true, and the stored value must be a Boolean or the cast
     * throws.
     */
    val isConfigReady: Boolean
        get() = (settings[ConfigKey.CONFIG_READY] ?: false) as Boolean

    /**
     * Kept in MmkvStore, not the settings map, and reads true until something is written.
     */
    var isFirstLaunched: Boolean
        get() = MmkvStore.getInstance().getBoolean("isFirstLaunched", true)
        set(isFirstLaunched) {
            MmkvStore.getInstance().putBoolean("isFirstLaunched", isFirstLaunched)
        }


    /**
     * Runs applyDefaults at most once per ready flag, because CONFIG_READY is set afterwards and a
     * second call does nothing.
     */
    fun ensureReady() {
        if (!isConfigReady) {
            applyDefaults()
            settings[ConfigKey.CONFIG_READY] = true
        }
    }

    private fun applyDefaults() {
        // GameId and GameKey are stored before decryptUrl runs, which reads them back from
        // settings (the manifest's values when none is set).
        setGameId((settings.get(ConfigKey.GameId)
                ?: AppInfoUtil.getGameId(AppContextHolder.getContext())).toString())
        setGameKey((settings.get(ConfigKey.GameKey)
                ?: AppInfoUtil.getGameKey(AppContextHolder.getContext())).toString())
        // An encrypted URL set earlier wins over AppInfoUtil's, and both the cipher text and its
        // decryption are stored.
        val cryptFromSetting = settings.get(ConfigKey.GameBaseUrlCrypt)
                ?: AppInfoUtil.getBaseUrl(AppContextHolder.getContext())
        setGameBaseUrlCrypt(cryptFromSetting.toString())
        // Overwrites any GameBaseUrl set before ensureReady with the decrypted value.
        setGameBaseUrl(decryptUrl(cryptFromSetting.toString()))
    }

    /**
     * 解密默认的 urlCrypt
     * @return 解密后的 url
     */
    private fun defaultBaseUrl(): String {
        val urlCrypt = AppInfoUtil.getBaseUrl(AppContextHolder.getContext())
        return decryptUrl(urlCrypt)
    }

    /**
     * 用 gameId 与 gameKey 的 MD5 反转串作为密钥解密 urlCrypt
     * @param urlCrypt 加密的 url
     * @return 解密后的 url
     */
    private fun decryptUrl(urlCrypt: String): String {
        val mReversedId = StringBuilder(Md5Util.md5(gameId)).reverse().toString()
        val mTmpKey = gameKey
        val mReversedKey = StringBuilder(Md5Util.md5(mTmpKey)).reverse().toString()
        // substring(12, 28) takes 16 characters of the reversed gameKey digest, and a digest
        // shorter than 28 characters throws.
        val mConfigKey = mReversedKey.substring(12, 28)
        return AesUtil.decrypt(urlCrypt, mReversedId, mConfigKey)
    }

    /**
     * 有接口地址配置时拼接其前缀，否则原样返回
     */
    fun resolveApiUrl(url: String?): String {
        val apiEntity = this.apiEntity
        if (apiEntity != null) {
            // Plain concatenation: prefix "api/" and url "user" give "api/user", and no separator
            // is added.
            return apiEntity.url + url
        }
        return url.toString()
    }


    /**
     * Unchecked cast, so a stored value of another type only fails where the caller uses it as T.
     */
    operator fun <T> get(key: Any?): T? {
        return if (settings.get(key) == null) null else settings.get(key) as T?
    }

    /**
     * Whether the policy agreement dialog is still to be shown before login; true until the
     * user agrees.
     */
    fun needPolicy(): Boolean = get(ConfigKey.NeedPolicy) ?: true

    /**
     * Each setter writes one map entry and returns this for chaining.
     */
    fun setNeedPolicy(needPolicy: Boolean): GameConfig {
        settings[ConfigKey.NeedPolicy] = needPolicy
        return this
    }

    fun setNeedRefreshToken(needRefreshToken: Boolean): GameConfig {
        settings[ConfigKey.InitReFreshToken] = needRefreshToken
        return this
    }

    fun setLoginState(loggedIn: Boolean): GameConfig {
        settings[ConfigKey.LoginState] = loggedIn
        return this
    }

    fun setReFreshTokenOver(mReFreshTokenOver: Boolean): GameConfig {
        settings[ConfigKey.ReFreshTokenOver] = mReFreshTokenOver
        return this
    }

    fun setGameBaseUrl(mBaseUrl: String?): GameConfig {
        settings[ConfigKey.GameBaseUrl] = mBaseUrl
        return this
    }

    fun setGameApi(apiEntity: ApiEntity?): GameConfig {
        settings[ConfigKey.GameApiUrl] = apiEntity
        return this
    }

    fun setGameKey(gameKey: String?): GameConfig {
        settings[ConfigKey.GameKey] = gameKey
        return this
    }

    fun setGameBaseUrlCrypt(urlCrypt: String?): GameConfig {
        settings[ConfigKey.GameBaseUrlCrypt] = urlCrypt
        return this
    }

    fun setGameId(gameId: String?): GameConfig {
        settings[ConfigKey.GameId] = gameId
        return this
    }

    fun setGameConfig(gameConfig: GameConfigBean?): GameConfig {
        // Saved to AppSession before the in-memory entry is set.
        AppSession.getInstance().save(gameConfig)
        settings[ConfigKey.GameBackground] = gameConfig
        return this
    }

    fun setMenuRed(menuRed: MenuRedBean?): GameConfig {
        settings[ConfigKey.GameMsgRead] = menuRed
        return this
    }


    /**
     * Appends in order and keeps duplicates, so repeated calls grow one shared list that
     * apiInterceptors returns directly.
     */
    fun addInterceptors(vararg interceptors: Interceptor): GameConfig {
        for (it in interceptors) {
            this.interceptors.add(it)
        }
        settings[ConfigKey.ApiInterceptor] = this.interceptors
        return this
    }

    private object SingletonHolder {
        val config = GameConfig()
    }

}
