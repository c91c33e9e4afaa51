/*
 * A WebView subclass for a payment page that acts as its own page, URL, file-chooser and download
 * listener. At creation it turns on JavaScript, blocks mixed content, clears all cookies, installs
 * PayWebViewClient and FileChooserChromeClient built around this view, and exposes jsBridge to
 * scripts as "androidObject". The host context must be an Activity, and it must be an
 * AppCompatActivity for file choosing. release tears everything down and must be the last call on
 * the view.
 */
package com.example.qiwan.sdk.main.h5.widget

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import app.web.client.FileChooserChromeClient
import app.web.client.PayWebViewClient
import app.web.client.FileChooserDelegate
import u3b2u3a9oooo.JsBridge
import app.web.client.WebViewClientListener

class SevenPlayWebView @JvmOverloads constructor(context: Context,attrs: AttributeSet? = null): WebView(context,attrs), WebViewClientListener, FileChooserDelegate, DownloadListener {

    /**
     * True from a page's finish until the next page starts, which resets it.
     */
    var onPageFinished = false
        private set
    var jsBridge = JsBridge(context as Activity)
    /**
     * Registered on the first file-chooser request and unregistered in release.
     */
    private var resultLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Holds only the latest chooser callback. The launcher's result lambda reads this field, so a
     * new request redirects the result to the newest callback.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null


    init {
        val settings = settings
        settings.setSupportZoom(true);
        settings.builtInZoomControls = true
        settings.useWideViewPort = true
        settings.savePassword = false
        settings.javaScriptEnabled = true
        settings.displayZoomControls = false
        settings.loadWithOverviewMode = true;
        // An https page may not load http subresources.
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

        // CookieManager is process-wide, so this clears cookies for every WebView in the app, not
        // just this one.
        clearCookies()

        webViewClient = PayWebViewClient(this)
        webChromeClient = FileChooserChromeClient(this)
        setDownloadListener(this);
        addJavascriptInterface(jsBridge, "androidObject")
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        onPageFinished = false
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        onPageFinished = true
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val uri = request?.url.toString()
        val activity = context as Activity
        // 检测到钱包或App支付成功,直接关闭此web
        if (uri.contains("pay_success.html")) {
            // The activity finishes with result code 55 and an empty Intent.
            activity.setResult(55, Intent())
            activity.finish()
            return true
        }

        if (!uri.startsWith("http")) {
            try {
                // 以下固定写法
                val intent = Intent(Intent.ACTION_VIEW,
                    Uri.parse(uri))
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                // With the component and the selector cleared, the intent resolves only from its
                // data URI and the BROWSABLE category.
                intent.component = null
                intent.selector = null
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent)
            } catch (e: Exception) {
                // If no app handles the scheme, the error is printed and the page stays where it
                // is.
                e.printStackTrace()
            }
        } else {
            view?.loadUrl(uri)
        }
        return true
    }

    override fun showFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?,
    ): Boolean {
        val activity = context as AppCompatActivity
        this.filePathCallback = filePathCallback
        // Registered directly on the registry with the key "mWebView", so it is not tied to a
        // lifecycle and needs the explicit unregister in release.
        if (resultLauncher == null) {
            resultLauncher =
                activity.activityResultRegistry.register("mWebView", onActivityRes) { result ->
                    this.filePathCallback?.onReceiveValue(
                        WebChromeClient.FileChooserParams.parseResult(
                            result?.get("resultCode") as Int,
                            result["intent"] as Intent
                        )
                    )
                }
        }
        resultLauncher?.launch(fileChooserParams?.createIntent())
        // Returning true tells the WebView that a chooser is handled and filePathCallback will be
        // answered.
        return true
    }

    override fun onDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long
    ) {
        val activity = context as Activity
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.data = Uri.parse(url)
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * The contract passes the chooser intent through unchanged. It packs the result code and
     * intent into a map and substitutes an empty Intent for null, so the casts in the result
     * lambda do not fail.
     */
    private val onActivityRes =
        object : ActivityResultContract<Intent, Map<String, Any>>() {
            override fun createIntent(context: Context, input: Intent): Intent {
                return input
            }

            override fun parseResult(resultCode: Int, intent: Intent?): Map<String, Any> {
                return mapOf(
                    "resultCode" to resultCode,
                    "intent" to (intent ?: Intent())
                )
            }
        }

    /**
     * The back key finishes the whole activity instead of going back through page history.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            (context as Activity).finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    fun loadPage(mUrl : String) {
        loadUrl(mUrl)
    }

    fun release() {
        // Order matters here. The view is hidden and emptied, then destroyed, then the bridge is
        // removed, then static BrowserFrame state is cleared, and finally the launcher is dropped
        // so a later chooser registration starts fresh.
        visibility = View.GONE
        removeAllViews()
        destroy()
        removeJavascriptInterface("androidObject")
        clearBrowserFrameConfig()
        resultLauncher?.unregister()
        resultLauncher = null
    }

    fun clearCookies() {
        val cookieManager = CookieManager.getInstance()
        cookieManager.removeAllCookie()
    }

    fun clearBrowserFrameConfig() {
        try {
            // Uses reflection to null the static sConfigCallback on android.webkit.BrowserFrame.
            // Where that class or field does not exist, the exception is logged and nothing else
            // happens.
            val fConfigCallback = Class.forName("android.webkit.BrowserFrame").getDeclaredField("sConfigCallback")
            fConfigCallback?.let {
                it.isAccessible = true
                it[null] = null
            }
        } catch (e: Exception) {
            Log.e("PayWebViewActivity", "ActivityWebView.class::$e")
        }
    }

    companion object
}
