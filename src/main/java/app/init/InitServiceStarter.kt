/*
 * Starts the SDK's background init work by sending action intents to an init service. On API 26
 * and higher the intent is enqueued through the job variant, and on older versions the plain
 * service is started. The action string names the task and matches the cases that
 * SdkBootstrap.dispatchIntent handles. The object holds one Starter, and its JvmStatic wrappers
 * let Java callers use it without an instance.
 */
package app.init

import android.content.Context
import android.content.Intent
import android.os.Build
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.init.GameInitIntentService
import com.example.qiwan.sdk.main.init.GameInitIntentServiceJob

/**
 * 启动 GameInitIntentService / GameInitIntentServiceJob。
 */
object InitServiceStarter {
    val starter = Starter()
    class Starter {
        /**
         * 启动游戏初始化（Android 8+ 走 Job，旧版走 Service）。
         */
        fun startGameApiService(mContext: Context) {
            // Nothing is started until the configurator reports that its config is ready.
            if (!SevenPlaySDK.getConfigurator().isConfigReady) return
            val apiEntity = SevenPlaySDK.getConfigurator().apiEntity
            // When an API entity is already stored the request is skipped, so it is only sent
            // while none exists.
            if (apiEntity != null) return
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val intent = Intent(mContext, GameInitIntentServiceJob::class.java)
                    intent.action = "GameApi"
                    GameInitIntentServiceJob.enqueueInitWork(mContext, intent)
                } else {
                    val intent = Intent(mContext, GameInitIntentService::class.java)
                    intent.action = "GameApi"
                    GameInitIntentService.startInitService(mContext, intent)
                }
        }

        /**
         * 启动 SDK 配置同步。
         */
        fun startConfigService(applicationContext: Context) {
            // Unlike startGameApiService this has no readiness check. SdkBootstrap also calls it
            // once the API entity arrives.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val intent = Intent(applicationContext, GameInitIntentServiceJob::class.java)
                intent.action = "com.sdk.app.global.action.Seven_PlAY_CONFIG"
                GameInitIntentServiceJob.enqueueInitWork(applicationContext, intent)
            } else {
                val intent = Intent(applicationContext, GameInitIntentService::class.java)
                intent.action = "com.sdk.app.global.action.Seven_PlAY_CONFIG"
                GameInitIntentService.startInitService(applicationContext, intent)
            }
        }
    }

    /**
     * 启动游戏初始化（Android 8+ 走 Job，旧版走 Service）。
     */
    @JvmStatic
    fun startGameInit(mContext: Context) {
        starter.startGameApiService(mContext)
    }

    /**
     * 启动 SDK 配置同步。
     */
    @JvmStatic
    fun startConfigSync(applicationContext: Context) {
        starter.startConfigService(applicationContext)
    }
}
