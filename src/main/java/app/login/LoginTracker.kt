package app.login

import android.content.Context
import android.telephony.TelephonyManager
import app.AppContextHolder
import java.util.Locale

/**
 * Decides whether the Facebook, Twitter and LINE sign-in buttons are hidden. Those services cannot
 * be reached from mainland China, so they are hidden when the device's country (network, then SIM,
 * then locale) is CN. The country is read again on every activity resume (start) and after reset,
 * which a new login calls.
 */
class LoginTracker private constructor() {

    private var hidden: Boolean? = null

    fun start() {
        hidden = isChina()
    }

    fun reset() {
        hidden = null
    }

    fun isThirdPartyHidden(): Boolean {
        return hidden ?: isChina().also { hidden = it }
    }

    private fun isChina(): Boolean {
        val tm = AppContextHolder.getContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val country = tm?.networkCountryIso.takeUnless { it.isNullOrEmpty() }
            ?: tm?.simCountryIso.takeUnless { it.isNullOrEmpty() }
            ?: Locale.getDefault().country
        return country.equals(Locale.CHINA.country, ignoreCase = true)
    }

    companion object {
        private var instance: LoginTracker? = null

        @JvmStatic
        fun getInstance(): LoginTracker {
            return instance ?: LoginTracker().also { instance = it }
        }
    }
}
