/*
 * Chooses a padding value in dp from the device: 100 on BlackBerry devices whose model contains
 * "bbf100", otherwise 300.
 */
package app.device2

import app.device.DeviceInfoProvider
import java.util.Locale

object BlackBerryCompat {

    fun getPaddingDp(): Int {
        return if (isBbf100Device()) {
            100
        } else {
            300
        }
    }

    fun isBbf100Device(): Boolean {
        val info = DeviceInfoProvider.deviceInfo
        // The brand must equal "blackberry" exactly, while the model is lowercased first; a null
        // model gives false.
        val isBlackBerryBrand = info.brand == "blackberry"
        val modelLower = info.model?.lowercase(Locale.ROOT)
        return isBlackBerryBrand && modelLower?.contains("bbf100") == true
    }
}
