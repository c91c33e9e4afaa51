/*
 * Handles the SDK's init intents and the network requests behind them. dispatchIntent routes by
 * action to one of three tasks: the game API request, a config sync that sends the config,
 * menu-red and error-report requests, or a token refresh flag. A successful game API response is
 * stored, announced on the GameApi event channel and then used to start the config sync, so config
 * work follows a saved API entity. Config, menu-red and API responses are written into the
 * SevenPlaySDK configurator.
 */
package app.init

import android.content.Context
import android.content.Intent
import android.util.Log
import api.RetrofitRequest
import app.account.ApiEntity
import com.example.qi.wan.game.xy_365_base.uitl.EventNotify
import logging.LogWriter
import app.network.ErrorListener
import app.network.FailureListener
import app.network.StringSuccessListener
import app.network.SuccessListener
import com.example.qi.wan.game.xy_365_base.uitl.GameConfigBean
import com.example.qi.wan.game.xy_365_base.uitl.ImageLoader
import com.example.qi.wan.game.xy_365_base.uitl.MenuRedBean
import com.example.qi.wan.game.xy_365_base.uitl.ToastUtil
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.chanel.paying.PayHelper
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import network.bean.RequestType

/**
 * SDK 远程配置拉取 + Intent 分发。
 */
object SdkBootstrap {

    fun onIntent(context: Context, intent: Intent?) {
        dispatchIntent(context, intent)
    }

    fun dispatchIntent(mContext: Context, mIntent: Intent?) {
        // A null intent or an unknown action matches no branch and does nothing.
        when (mIntent?.action) {
            "GameApi" -> requestGameApi(mContext)
            "com.sdk.app.global.action.Seven_PlAY_CONFIG" -> {
                // The three requests are sent one after another without waiting, so their
                // responses may arrive in any order.
                fetchConfig()
                fetchMenuRed()
                reportError()
            }

            "Refresh_Token" -> refreshToken(mContext)
        }
    }

    fun fetchConfig() {
        RetrofitRequest
                .newBuilder(RequestType(GameConfigBean::class.java))
                .setUrl("/config")
                .setSuccessListener(object : SuccessListener<GameConfigBean> {
                    override fun onSuccess(response: GameConfigBean?) {
                        // A null config response is dropped, and nothing is applied.
                        if (response != null) handleConfig(response)
                    }
                }).build().post()
    }

    fun handleConfig(gameBag: GameConfigBean) {
        applyGameBag(gameBag)
    }

    fun reportError() {
        val crashInfo: CharSequence = LogWriter.getCrashInfo()
        // No request is sent when there is no crash text.
        if (crashInfo.isEmpty()) return
        RetrofitRequest
                .newBuilder(RequestType())
                .setUrl("/error")
                .addParam("error", crashInfo)
                .setCallback(object : StringSuccessListener {
                    override fun onSuccess(response: String?) {
                        // The text is cleared only in the success callback, so a failed upload
                        // keeps it for the next config sync.
                        LogWriter.setCrashInfo("")
                    }
                }).build().post()
    }

    fun refreshToken(context: Context) {
        // This only raises the flag; the token itself is not refreshed here.
        SevenPlaySDK.getConfigurator().setNeedRefreshToken(true)
    }

    fun requestGameApi(context: Context) {
        RetrofitRequest.newBuilder(RequestType(ApiEntity::class.java))
                .setUrl("/api")
                .setContext(context)
                .setSuccessListener(object : SuccessListener<ApiEntity> {
                    override fun onSuccess(response: ApiEntity?) {
                        Log.d("requestGameApiUrl", "requestGameApiUrl onSuccess = $response")
                        // The response is stored even when it is null, before listeners are told
                        // the request succeeded.
                        SevenPlaySDK.getConfigurator().setGameApi(response)
                        EventNotify.getInstance().getChannel("GameApi")?.post(true)
                        // The config sync is chained here so that it starts only after the API
                        // entity is saved.
                        InitServiceStarter.startConfigSync(context)
                    }
                })
                .setErrorListener(object : ErrorListener {
                    override fun onError(code: Int, msg: String) {
                        ToastUtil.showToastLimited(SevenPlaySDK.getContext(), msg)
                        // Server errors and network failures both show a toast and post false, so
                        // GameApi listeners learn that the request failed.
                        EventNotify.getInstance().getChannel("GameApi")?.post(false)
                    }
                })
                .setFailureListener(object : FailureListener {
                    override fun onFailure() {
                        ToastUtil.showToastLimited(SevenPlaySDK.getContext(), SevenPlaySDK.getContext().getString(R.string.str_network_connection_exception))
                        EventNotify.getInstance().getChannel("GameApi")?.post(false)
                    }
                }).build().post()
    }

    fun fetchMenuRed() {
        // The request is skipped while the user is logged out.
        if (SevenPlaySDK.userEvent().isLogOut()) return
        RetrofitRequest
                .newBuilder(RequestType(MenuRedBean::class.java))
                .setUrl("/menuRed")
                .setSuccessListener(object : SuccessListener<MenuRedBean> {
                    override fun onSuccess(response: MenuRedBean?) {
                        handleMenuRed(response)
                    }
                }).build().post()
    }

    fun handleMenuRed(menuRed: MenuRedBean?) {
        applyMenuRed(menuRed)
    }

    fun applyMenuRed(menuRed: MenuRedBean?) {
        SevenPlaySDK.getConfigurator().setMenuRed(menuRed)
    }

    fun applyGameBag(gameBag: GameConfigBean) {
        // Passes the config's Google Pay value as text to PayHelper before the config is stored.
        PayHelper.getInstance().isThirdPartyMode(gameBag.getGooglePayNews().toString())
        SevenPlaySDK.getConfigurator().setGameConfig(gameBag)
        // The backgrounds are cached and BgView listeners notified only when a game background URL
        // is present. The SDK background is cached under the same check even if it is empty.
        if (!(gameBag.getGameBackground() ?: "").isEmpty()) {
            ImageLoader.cacheImage(gameBag.getGameBackground() ?: "")
            ImageLoader.cacheImage(gameBag.getSdkBackGround() ?: "")
            EventNotify.getInstance().getChannel("BgView")?.post(true)
        }
    }
}
