package app.device

import android.os.Build

/**
 * The brand and model this build reports.
 */
object DeviceInfoProvider {

    class Info(val brand: String, val model: String?)

    val deviceInfo: Info
        get() = Info(Build.BRAND ?: "", Build.MODEL)
}
