/*
 * Callbacks for WebView page events: the URL override decision, page start, page finish and load
 * errors; only onReceivedError has a default empty body.
 */
package app.web.client

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView

interface WebViewClientListener {
    fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean

    fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?)
    fun onPageFinished(view: WebView?,  url: String?)

    fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {}

}
