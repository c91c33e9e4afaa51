package com.example.qiwan.example

import android.app.Application
import com.example.qiwan.sdk.main.entry.SevenPlaySDK

/**
 * The example game's Application: it starts the SDK. The game's GameID, GameKey and BaseUrl come
 * from its manifest meta-data, as a game supplies them.
 */
open class ExampleApp : Application() {

    override fun onCreate() {
        super.onCreate()
        SevenPlaySDK.init()
    }
}
