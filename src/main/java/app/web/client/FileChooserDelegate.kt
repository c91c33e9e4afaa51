/*
 * FileChooserChromeClient passes onShowFileChooser to this contract; returning true means the
 * implementer will answer filePathCallback.
 */
package app.web.client

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

interface FileChooserDelegate {

    fun showFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ):Boolean

}
