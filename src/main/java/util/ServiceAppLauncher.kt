package util

import android.content.Intent
import android.net.Uri
import com.example.qiwan.sdk.main.entry.SevenPlaySDK

/**
 * Opens the outside app that a customer-service row names, for the id that the row has just
 * copied. Type 3 rows are LINE accounts and type 5 rows Messenger pages; an id that is already a
 * link is opened as it is. The links open the app when it is installed and the browser otherwise.
 */
object ServiceAppLauncher {

    @JvmStatic
    fun launchForServiceType3(id: String) {
        open(if (isLink(id)) id else "https://line.me/R/ti/p/" + Uri.encode(id, "@~"))
    }

    @JvmStatic
    fun launchForServiceType5(id: String) {
        open(if (isLink(id)) id else "https://m.me/" + Uri.encode(id))
    }

    private fun isLink(id: String): Boolean {
        return id.startsWith("http://") || id.startsWith("https://")
    }

    /**
     * Throws ActivityNotFoundException when nothing can open the link; callers catch it.
     */
    private fun open(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        SevenPlaySDK.getContext().startActivity(intent)
    }
}
