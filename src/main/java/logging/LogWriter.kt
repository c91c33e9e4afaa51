package logging

import app.country.CountryCode
import app.country.CountryCodeUtil
import com.example.qi.wan.game.xy_365_base.uitl.MmkvStore
import java.util.Locale

/**
 * Keeps the last crash report until the next config sync uploads it (stored in MmkvStore, so it
 * survives the process that crashed), and gives the device's default country code.
 */
object LogWriter {

    private const val CRASH_INFO = "crashInfo"

    @JvmStatic
    fun write(report: String) {
        setCrashInfo(report)
    }

    @JvmStatic
    fun getCrashInfo(): CharSequence = MmkvStore.getInstance().getString(CRASH_INFO)

    @JvmStatic
    fun setCrashInfo(info: String) {
        MmkvStore.getInstance().putString(CRASH_INFO, info)
    }

    /**
     * The country of the default locale, or the United States when that locale names no country
     * with a dial code.
     */
    @JvmStatic
    fun getDefaultCountryCode(): CountryCode {
        val locale = Locale.getDefault().takeIf { CountryCodeUtil.dialCodeOf(it) != null } ?: Locale.US
        return CountryCode(
            CountryCodeUtil.dialCodeOf(locale) ?: "1",
            locale.country,
            locale.getDisplayCountry(Locale.US),
            locale.displayCountry
        )
    }
}
