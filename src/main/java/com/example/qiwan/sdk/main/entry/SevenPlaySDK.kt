/*
 * Single entry point of the SDK: init() configures every library the SDK uses, and the other
 * members hand out shared singletons. Only the first init call does any work. All setup reads the
 * Application through getContext, so AppGlobals must already supply it when init runs. The network
 * configurator gets a token-expiry interceptor and a logging interceptor whose level depends on
 * whether the app is debuggable.
 */
package com.example.qiwan.sdk.main.entry

import app.analytics.AppsFlyerSetup
import android.app.Activity
import android.app.Application
import android.content.pm.ApplicationInfo
import app.AppContextHolder
import com.danikula.videocache.HttpProxyCacheServer
import com.example.litepal.AppGlobals
import com.example.litepal.withKotlin.LitePal
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.chanel.third_log_in.TwitterManager
import com.example.qiwan.sdk.main.game_role.GameRoleDelegate
import com.tencent.mmkv.MMKV
import com.vanniktech.emoji.EmojiManager
import com.vanniktech.emoji.google.GoogleEmojiProvider
import app.crash.CrashHandler
import app.floating.FloatIconController
import app.login.LoginManager2
import me.jessyan.autosize.AutoSize
import me.jessyan.autosize.AutoSizeConfig
import me.jessyan.autosize.DefaultAutoAdaptStrategy
import dradavan.ActivityMonitor
import app.net.TokenExpiredInterceptor
import okhttp3.logging.HttpLoggingInterceptor
import app.network.pay.PayManager
import statusbar.StatusBarConfig
import app.update.UpdateDialog
import app.url.GameConfig

object SevenPlaySDK {


    /**
     * Set before any setup step runs, so every later init call returns at once, even if an earlier
     * step threw.
     */
    private var isInit = false

    private var mCacheServer: HttpProxyCacheServer? = null


    /**
     * Resolves the Application through AppGlobals on each call; nothing is cached here.
     */
    @JvmStatic
    fun getContext(): Application {
            return AppGlobals.getApplication()
        }

    @JvmStatic
    fun getConfigurator(): GameConfig = GameConfig.getInstance()

    //初始化SDK
    @JvmStatic
    fun init() {
        if (isInit) return
        isInit = true
        StatusBarConfig.Builder.getInstance()
            .darkFont(false)
            .transparent(true)
            .fitsSystemWindows(true)
            .statusBarColor(R.color.white)
            .navigationBarColor(R.color.seven_play_line).init()


        AutoSize.initCompatMultiProcess(getContext())

        AutoSize.checkAndInit(getContext())
        // Fragments are adapted too, using the default adapt strategy.
        AutoSizeConfig.getInstance().setCustomFragment(true)
            .setAutoAdaptStrategy(DefaultAutoAdaptStrategy())
        // Text ignores the system font scale, and both dp and sp units are adapted.
        AutoSizeConfig.getInstance().setExcludeFontScale(true).unitsManager.setSupportDP(true)
            .setSupportSP(true)

        MMKV.initialize(getContext())

        LitePal.initialize()

        TwitterManager.getInstance().initTwitter()

        AppsFlyerSetup.initAnalytics()

        //初始化emj
        EmojiManager.install(GoogleEmojiProvider())


        ActivityMonitor.getInstance().start()


        val log = HttpLoggingInterceptor()
        // BODY logs the headers and full bodies of every request and response that goes through
        // the configurator, so only a debuggable game logs them.
        log.setLevel(if (getContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
            HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE)

        // The token interceptor is added before the logging one, and ensureReady is called only
        // after both are registered.
        getConfigurator().addInterceptors(
            TokenExpiredInterceptor(),
            log
        )
            .ensureReady()

        // The crash handler is installed last, after all other steps have run.
        CrashHandler.getInstance().init(getContext())

    }


    /**
     * Created on first access and reused afterwards, so every caller shares the one proxy server.
     */
    val videoProxy: HttpProxyCacheServer
        get() {
            if (null == mCacheServer) mCacheServer = HttpProxyCacheServer(getContext())
            return mCacheServer as HttpProxyCacheServer
        }


    @JvmStatic
    fun onGameRole(): GameRoleDelegate {
        return GameRoleDelegate.getInstance()
    }

    @JvmStatic
    fun onPaying(): PayManager {
        return PayManager.getInstance()
    }


    @JvmStatic
    fun updateEvent(): UpdateDialog {
        return UpdateDialog.getInstance()
    }

    @JvmStatic
    fun userEvent(): LoginManager2 {
        return LoginManager2.getInstance()
    }

    /**
     * Passes the activity and arg unchanged to FloatIconController.openUserPage.
     */
    @JvmStatic
    fun floatClick(mActivity: Activity, arg: String) {
        FloatIconController.getInstance().openUserPage(mActivity, arg)
    }
}
