/*
 * Forwards a WebView's URL-loading, page start, page finish and load error callbacks to a
 * WebViewClientListener. Each page callback runs the base WebViewClient behaviour first and then
 * notifies the listener.
 */
package app.web.client

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Hands the WebView's page callbacks to the listener, which decides how each page is handled.
 */
class PayWebViewClient(private val mListener: WebViewClientListener) : WebViewClient() {

    /**
     * The listener's answer is returned unchanged, and the base implementation is never called:
     * true stops the WebView from loading the request itself.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        return mListener.shouldOverrideUrlLoading(view, request)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        mListener.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        mListener.onPageFinished(view, url)
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        mListener.onReceivedError(view, request, error)
    }
}
