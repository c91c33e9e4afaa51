/*
 * Hosts a payment page in a WebView and turns the URLs it reaches into a finished result for its
 * host Activity. loadPayPage stores the referer and pay type and loads the first page;
 * PayWebViewClient and FileChooserChromeClient receive this view and route navigation, errors,
 * page loads and file inputs back into its methods, and downloads arrive through onDownloadStart.
 * Each navigation goes first through handlePaymentUrl, which checks the stored pay type, then
 * through handleExternalScheme, which passes non-web schemes to other apps. A matched success or
 * failure URL calls setResult, which sets result code 55 with a "PayWebViewResult" boolean and
 * finishes the Activity, so the context must be an Activity. releaseWebView destroys the view and
 * must come last.
 */
package com.example.qiwan.sdk.chanel.paying.ui.widgets

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.LogUtils
import com.example.qi.wan.game.xy_365_base.uitl.ToastUtil
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.chanel.paying.PayBackListener
import com.example.qiwan.sdk.main.entry.SevenPlaySDK

import app.download.ImageSaver
import app.download.SaveCallback
import app.web.client.FileChooserChromeClient
import app.web.client.FileChooserDelegate
import app.web.client.PayWebViewClient
import app.web.client.WebViewClientListener
import fileopener.FileOpener

import java.io.File
import java.net.URISyntaxException
import java.util.Locale

/**
 * 支付类型的WebView
 *
 */
class PayWebView : WebView, WebViewClientListener, FileChooserDelegate, DownloadListener {

    /**
     * The last URL seen by shouldOverrideUrlLoading; a request for the same URL counts as a
     * repeat.
     */
    private var mCurrentUrl: String = ""

    /**
     * Set once repeats pass the limit, and cleared when a different URL arrives. While set,
     * canGoBack reports false.
     */
    private var loadBlocked = false
    /**
     * Incremented on every repeat and never reset in this class, so repeats of different URLs add
     * to one total.
     */
    private var loadedUrlsCount = 0

    /**
     * 请求头
     */
    private var mReferer = ""
    /**
     * Picks the branch in handlePaymentUrl and onPageFinished. It stays empty until loadPayPage
     * runs, and an empty value falls to the generic scheme handling.
     */
    private var mPayType = ""

    /**
     * Sent only with the loadUrl in loadPayPage. The Referer entry is added only for a non-empty
     * referer and stays in the map across later calls.
     */
    private val mExtraHeaders = mutableMapOf<String, String>()

    //FileChooser launcher
    private var mFileChooserResultLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * The page's file-input callback, held until the launcher returns. Each showFileChooser call
     * replaces it, so only the newest request gets the result.
     */
    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * Passes the chooser intent through unchanged and packs the result code and intent into a map.
     * A null intent becomes an empty Intent, so deliverFileResult can cast both entries without
     * null checks.
     */
    private val onActivityRes: ActivityResultContract<Intent, Map<String,
            Any>> =
        object : ActivityResultContract<Intent, Map<String, Any>>() {
            override fun parseResult(
                resultCode: Int,
                intent: Intent?
            ): Map<String, Any> {
                return mapOf(
                    Pair("resultCode", resultCode),
                    Pair("intent", (intent ?: Intent()) as Any)
                )
            }

            override fun createIntent(
                context: Context,
                input: Intent
            ): Intent {
                return input
            }
        }


    /**
     * Every constructor calls initSettings, so the clients and the download listener are attached
     * whichever way the view is built.
     */
    constructor(context: Context) : super(context) {
        initSettings()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initSettings()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initSettings()
    }

    companion object {
        private const val TAG = "PayWebView"

        /**
         * These arrays are compared by exact equality against mPayType or a lowercased scheme.
         * Only alipayHkKeys is matched by substring, and it is matched against the URL.
         */
        @JvmField
        val payerMaxHosts = arrayOf(
            "payermax", "payermax_sa", "paymaxtm", "paymaxml",
            "paymaxxj", "paymaxhg"
        )
        @JvmField
        val cardAlipayKeys = arrayOf("card_alipay", "payermax_HKalipay")
        @JvmField
        val alipayHkKeys = arrayOf("alipayshk", "alipayhk")
        @JvmField
        val paypalHosts = arrayOf("paypal")
        @JvmField
        val visaCardTypes = arrayOf("visacard")
        @JvmField
        val webSchemes = arrayOf("http", "https")
        @JvmField
        val intentSchemes = arrayOf("intent")
    }

    // 同一url被重复加载多次后禁止回退
    override fun canGoBack(): Boolean {
        // Returning false here also makes onReceivedError finish with failure instead of going
        // back.
        if (loadBlocked) {
            return false
        }
        return super.canGoBack()
    }

    /**
     * 页面跳转的逻辑判断
     */
    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {
        // A null request gives the text "null", not an empty string, because toString is called on
        // a nullable value.
        val urlString = request?.url.toString()
        LogUtils.dTag(TAG, "mCurrentUrl $urlString")
        //出现请求同一个url
        if (urlString != mCurrentUrl) {
            mCurrentUrl = urlString
            loadBlocked = false
        } else {
            if (loadedUrlsCount >= 3) {
                loadBlocked = true
            }
            loadedUrlsCount++
        }

        // Payment URLs are checked first so a success or failure page finishes the Activity before
        // any scheme handling. Returning true stops the WebView from loading it.
        if (handlePaymentUrl(urlString)) {
            LogUtils.dTag(TAG, "shouldOverrideUrlLoadingInner0 ")
            return true
        }
        if (handleExternalScheme(urlString)) {
            LogUtils.dTag(TAG, "shouldOverrideUrlLoadingInner ")
            return true
        }
        return false
    }


    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        // Errors are ignored when there is no current page URL. Only an error on the main page
        // URL, not on a subresource, triggers going back or a failure result.
        val pageUrl = view?.url ?: return
        val requestUrl = request?.url?.toString() ?: ""
        LogUtils.dTag(TAG, "onReceivedError requestUrl = $requestUrl")
        LogUtils.dTag(TAG, "onReceivedError pageUrl = $pageUrl")
        if (pageUrl == requestUrl) {
            if (canGoBack()) {
                goBack()
            } else {
                setResult(false)
            }
        }
    }


    /**
     * Network URLs go to a browsable viewer with the given mimetype, and data URLs are saved by
     * ImageSaver and then opened. Any other scheme is ignored.
     */
    override fun onDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long
    ) {
        url ?: return
        val uri = Uri.parse(url)
        LogUtils.dTag(TAG, "onDownloadStart mUri $uri")
        LogUtils.dTag(TAG, "onDownloadStart mimetype $mimetype")
        if (URLUtil.isNetworkUrl(url)) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(uri, mimetype)
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                ToastUtil.showToastLimited(context, SevenPlaySDK.getContext().getString(R.string.not_support_down))
            }
        } else if (URLUtil.isDataUrl(url)) {
            ImageSaver.getInstance().setUrl(url)
                .setListener(object : SaveCallback {
                    override fun onSaved(file: File?) {
                        if (file == null) {
                            ToastUtil.showToastLimited(
                                context,
                                SevenPlaySDK.getContext().getString(R.string.not_support_down)
                            )
                            return
                        }
                        LogUtils.dTag(TAG, "file.path ${file.path}")
                        FileOpener.open(file)
                    }

                    // Save failures are not reported to the user.
                    override fun onError() {
                    }
                })
                .saveImage()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is always consumed and handed to a PayBackListener host, never to the WebView
        // history. If the context is not a listener, Back does nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            when (context) {
                is PayBackListener -> {
                    (context as PayBackListener).pageBack()
                }
            }
        } else {
            return super.onKeyDown(keyCode, event)
        }

        return true
    }

    /**
     * 返回值，true为拦截，false为不拦截
     */
    fun handlePaymentUrl(url: String): Boolean {
        // The branch is chosen by mPayType, not by the URL. Example: with mPayType "payermax_sa",
        // ".../pay_success.html?status=1" finishes with true, while the same URL containing
        // "frontCallBackUrl" returns false and loads normally.
        if (url.isEmpty()) {
            return false
        }
        val uri = Uri.parse(url) ?: return false
        when {
            matchesAny(mPayType, *payerMaxHosts) -> {
                return if (url.contains("pay_success.html")
                    && !url.contains("frontCallBackUrl")
                ) {
                    when {
                        // Only status=1 and status=2 are decided here. A success page with any
                        // other status loads as a normal page.
                        url.contains("status=1") -> {
                            setResult(true)
                            true
                        }
                        url.contains("status=2") -> {
                            setResult(false)
                            true
                        }
                        else -> {
                            false
                        }
                    }
                } else if (url.contains("pay_fail.html")
                    && !url.contains("frontCallBackUrl")
                ) {
                    setResult(false)
                    true
                } else {
                    false
                }
            }

            matchesAny(mPayType, *cardAlipayKeys) -> {
                // Matching URLs are opened by an external ACTION_VIEW from the Activity and are
                // not loaded in this view. This requires the context to be an Activity.
                return if (matchesAny(url, *alipayHkKeys, isLike = true)) {
                    (context as Activity).startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(url)
                        )
                    )
                    true
                } else if (url.contains("status=APPROVED")) {
                    setResult(true)
                    true
                } else if (url.contains("status=DECLINED")) {
                    setResult(false)
                    true
                } else {
                    false
                }
            }

            matchesAny(mPayType, *paypalHosts) -> {
                // Only success is detected for this type; other pages load normally.
                return if (url.contains("pay_success.html")) {
                    setResult(true)
                    true
                } else {
                    false
                }
            }

            else -> {
                // For pay types in none of the lists, http and https load normally and every other
                // scheme goes to loadOrLaunchUrl. Because of this, intent: URLs are handled there
                // without handleIntentUri's browser_fallback_url path. If that call throws, false
                // lets handleExternalScheme retry and show a toast.
                val scheme = uri.scheme?.lowercase(Locale.ROOT) ?: ""
                return if (matchesAny(scheme, *webSchemes)) {
                    false
                } else {
                    //其他 调起其他app
                    try {
                        loadOrLaunchUrl(url)
                        true
                    } catch (e: Exception) {
                        e.printStackTrace()
                        false
                    }
                }
            }
        }
    }


    /**
     * Every payment outcome ends here. The extra is read by whoever started the Activity for a
     * result.
     */
    private fun setResult(result: Boolean) {
        val activity = context as Activity
        val intent = Intent()
        intent.putExtra("PayWebViewResult", result)
        activity.setResult(55, intent)
        activity.finish()
    }

    fun initSettings() {
        overScrollMode = View.OVER_SCROLL_NEVER
        val webSettings = settings
        // JavaScript and automatic window opening are enabled for the payment pages this view
        // hosts.
        webSettings.javaScriptEnabled = true
        webSettings.setSupportMultipleWindows(true)
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.pluginState = WebSettings.PluginState.ON
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false
        webSettings.textZoom = 100
        webSettings.saveFormData = true
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.allowFileAccess = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            val cookieManager = CookieManager.getInstance()
            // Lets cookies set by frames from other domains persist for this view.
            cookieManager.setAcceptThirdPartyCookies(this, true)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.allowUniversalAccessFromFileURLs = false
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        } else {
            webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        }

        webSettings.domStorageEnabled = true
        webSettings.databaseEnabled = true
        // This assignment is the one in effect, because it comes after the version-dependent
        // cacheMode choice above.
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSettings.savePassword = false
        webSettings.allowContentAccess = true
        webSettings.loadsImagesAutomatically = true


        try {
            // Removes these JavaScript interface names if they are present. Any exception is
            // logged and setup continues.
            removeJavascriptInterface("searchBoxJavaBridge_")
            removeJavascriptInterface("accessibility")
            removeJavascriptInterface("accessibilityTraversal")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            enableSlowWholeDocumentDraw()
        }
        // This view implements the listener and delegate interfaces and is handed to both clients,
        // so their callbacks reach the overrides below.
        webViewClient = PayWebViewClient(this)
        webChromeClient = FileChooserChromeClient(this)
        setDownloadListener(this)
    }

    /**
     * 使用浏览器的action去调起第三方app
     */
    fun handleExternalScheme(url: String): Boolean {
        // Returns true whenever it takes over a URL, even when launching fails. Only http and
        // https return false so the WebView loads them itself.
        if (url.isEmpty()) return false
        val uri = Uri.parse(url) ?: return false
        val scheme = uri.scheme?.lowercase(Locale.ROOT) ?: ""
        return if (matchesAny(scheme, *intentSchemes)) {
            try {
                // If parsing or starting fails, a plain ACTION_VIEW of the raw URL is tried and
                // the URL is still consumed.
                return handleIntentUri(uri)
            } catch (e: Exception) {
                e.printStackTrace()
                try {
                    startViewIntent(context, url, true)
                } catch (e1: Exception) {
                    e1.printStackTrace()
                }
                true
            }
        } else if (!matchesAny(scheme, *webSchemes)) {
            //其他 调起其他app
            try {
                loadOrLaunchUrl(url)
            } catch (e: Exception) {
                e.printStackTrace()

                // Shown when no app accepts the non-web URL.
                ToastUtil.showToastLimited(
                    context as Activity,
                    SevenPlaySDK.getContext().getString(R.string.str_not_client)
                )
            }
            true
        } else {
            false
        }
    }

    @Throws(URISyntaxException::class)
    fun handleIntentUri(uri: Uri): Boolean {
        val intentX = parseBrowsableIntent(uri) ?: return false
        return if (SevenPlaySDK.getContext().packageManager.resolveActivity(
                intentX,
                PackageManager.MATCH_DEFAULT_ONLY
            ) == null
        ) {
            val url = intentX.getStringExtra("browser_fallback_url")
                ?: return false
            if ("" != url) {
                if (url.startsWith("market://")) {
                    openInExternalApp(url, false)
                } else {
                    LogUtils.dTag(TAG, "handleIntent package " + intentX.getPackage() + " ")
                    loadUrl(url)
                }
                true
            } else false
        } else {
            // Started without NEW_TASK, so this relies on the context being an Activity. Failures
            // surface to handleExternalScheme's catch.
            context.startActivity(intentX)
            true
        }
    }

    @Throws(URISyntaxException::class)
    private fun parseBrowsableIntent(uri: Uri): Intent? {
        // Removing the component and selector makes the target resolve implicitly among activities
        // that accept CATEGORY_BROWSABLE, instead of being named by the page.
        val intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME) ?: return null
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.component = null
        intent.selector = null
        return intent
    }


    /**
     * When forceUseGoogle is false, the intent is pinned to com.android.vending only if that
     * package can handle it; when true, it is always pinned. On failure, an unpinned view intent
     * is tried.
     */
    fun openInExternalApp(url: String, forceUseGoogle: Boolean) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            if (!forceUseGoogle) {
                if (canHandleWithPackage(context, intent, "com.android.vending")) {
                    intent.setPackage("com.android.vending")
                }
            } else {
                intent.setPackage("com.android.vending")
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            try {
                startViewIntent(context, url, true)
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
        }
    }

    /**
     * 调起其他 app 的方法
     */
    fun startViewIntent(context: Context?, url: String?, isNewTask: Boolean) {
        // Does nothing for a null context or an empty URL. It catches its own exceptions, so a
        // caller's catch around this call never sees a start failure.
        if (context == null || TextUtils.isEmpty(url)) {
            return
        }
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            if (isNewTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun canHandleWithPackage(
        context: Context,
        intent: Intent?,
        packageName: String?
    ): Boolean {
        val pm = context.packageManager
        // A null intent throws here.
        val resolveInfos = pm.queryIntentActivities(intent!!, PackageManager.MATCH_DEFAULT_ONLY)
        for (resolveInfo in resolveInfos) {
            if (resolveInfo.activityInfo.packageName == packageName) {
                return true
            }
        }
        return false
    }

    /**
     * 后缀匹配 包含
     */
    fun matchesAny(
        mStr: String,
        vararg suffix: String,
        isLike: Boolean = false
    ): Boolean {
        for (type in suffix) {
            if (((isLike) && mStr.contains(type)) ||
                mStr == type
            ) {
                return true
            }
        }
        return false
    }

    /**
     * 调起其他app
     */
    @Throws(URISyntaxException::class)
    fun loadOrLaunchUrl(url: String) {
        val uri = Uri.parse(url)
        // A URL with no scheme gives the text "null", which falls to the ACTION_VIEW branch.
        val scheme = uri.scheme.toString()
        if (matchesAny(scheme, *intentSchemes)) {
            // An unparseable intent returns quietly, and the caller still treats the URL as
            // handled.
            val intentX = parseBrowsableIntent(uri) ?: return
            if (SevenPlaySDK.getContext().packageManager.resolveActivity(
                    intentX,
                    PackageManager.MATCH_DEFAULT_ONLY
                ) == null
            ) {
                ToastUtil.showToastLimited(context, SevenPlaySDK.getContext().getString(R.string.no_that_app))
            } else {
                context.startActivity(intentX)
            }
        } else {
            // An ActivityNotFoundException from this call reaches the caller's catch.
            context.startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
    }

    /**
     * 同webview获取关闭
     */
    fun releaseWebView() {
        // The view is hidden, its saved images are deleted, and it is destroyed before the static
        // callback is cleared and the launcher unregistered. Nothing else should be called on the
        // view afterwards.
        visibility = View.GONE
        ImageSaver.getInstance().deleteAll()
        removeAllViews()
        destroy()
        this.clearBrowserFrameCallback()
        mFileChooserResultLauncher?.unregister()
        mFileChooserResultLauncher = null
    }

    fun clearBrowserFrameCallback() {
        try {
            // Clears a static field on this class by reflection. If the class or field is absent,
            // the exception is logged and nothing else happens.
            val browserFrameClazz = Class.forName("android.webkit.BrowserFrame")
            val sConfigCallback = browserFrameClazz.getDeclaredField("sConfigCallback")
            if (sConfigCallback != null) {
                sConfigCallback.isAccessible = true
                sConfigCallback[null] = null
            }
        } catch (e: Exception) {
            Log.e("PayWebViewActivity", "ActivityWebView.class::$e")
        }
    }


    /**
     * 加载支付url
     */
    fun loadPayPage(mReferer: String, mPayType: String, mUrl: String) {
        // This must run before navigation so mPayType applies to the first URL checks. The headers
        // go only with this initial load.
        this.mReferer = mReferer
        this.mPayType = mPayType
        if ("" != mReferer) mExtraHeaders["Referer"] = this.mReferer
        loadUrl(mUrl, mExtraHeaders)
    }


    override fun showFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ): Boolean {
        // Requires an AppCompatActivity. The launcher is registered once under the key
        // "PayWebView" without a lifecycle owner, so it stays registered until releaseWebView
        // unregisters it.
        val activity = context as AppCompatActivity
        mFilePathCallback = filePathCallback
        if (mFileChooserResultLauncher == null) {
            mFileChooserResultLauncher = activity.activityResultRegistry.register(
                "PayWebView",
                onActivityRes
            ) {
                // Reads mFilePathCallback when the result arrives, so the result goes to the
                // latest caller.
                deliverFileResult(mFilePathCallback, it)
            }
        }
        mFileChooserResultLauncher?.launch(fileChooserParams?.createIntent())
        return true
    }

    private fun deliverFileResult(
        callback: ValueCallback<Array<Uri>>?,
        map: Map<String, Any>
    ) {
        if (callback == null) return
        val resultCode = map["resultCode"] as Int
        val intent = map["intent"] as Intent
        // FileChooserParams.parseResult yields null unless the code is RESULT_OK, which tells the
        // page the choice was cancelled.
        callback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent))
    }

    override fun onPageStarted(
        view: WebView?,
        url: String?,
        favicon: Bitmap?
    ) {
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        val urlString = url ?: ""
        // For visacard types, success and failure are decided after the page loads and pages with
        // frontCallBackUrl are skipped. For every other pay type, any loaded pay_success.html
        // finishes with success, including ones with frontCallBackUrl.
        if (matchesAny(mPayType, *visaCardTypes)) {
            if (urlString.contains("pay_success.html")
                && !urlString.contains("frontCallBackUrl")
            ) {
                setResult(true)
            } else if (urlString.contains("pay_fail.html")
                && !urlString.contains("frontCallBackUrl")
            ) {
                setResult(false)
            }
        } else {
            if (urlString.contains("pay_success.html")) {
                setResult(true)
            }
        }
    }

}
