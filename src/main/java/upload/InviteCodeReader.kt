package upload

import android.content.Context
import android.content.pm.PackageManager

/**
 * Invite (referral) code sent as "inv" with register and login requests. The game supplies it as
 * the manifest meta-data "InviteCode"; null when it has none.
 */
object InviteCodeReader {

    @JvmStatic
    fun getInviteCode(context: Context): String? {
        return try {
            val info = context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            // A numeric value is stored as a number, so it is read as Any and turned into text.
            info.metaData?.get("InviteCode")?.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            null
        }
    }
}
