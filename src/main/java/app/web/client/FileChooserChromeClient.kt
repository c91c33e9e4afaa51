/*
 * Passes WebView file-chooser requests on to a FileChooserDelegate, and returns the delegate's
 * Boolean as the answer to WebView.
 */
package app.web.client

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

class FileChooserChromeClient(private val mDelegate: FileChooserDelegate) :
    WebChromeClient() {
    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        return mDelegate.showFileChooser(webView, filePathCallback, fileChooserParams)
    }
}
