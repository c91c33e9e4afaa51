/*
 * Drives the example game's payment flow under Robolectric, reusing the SDK and server that
 * SdkUnderTest.start sets up for each test. A test signs a player in, taps the game's Pay button
 * and builds the panel by hand from the Intent that tap queued, because Robolectric only records
 * started activities. payWith then picks a row and returns the next recorded Intent. runForResult
 * builds that screen, lets the test act on it, waits for it to finish and passes its result back
 * to the panel. Outcomes are read from the game's result text, the panel's finishing flag, toasts
 * and the orders the server stored, while the remaining tests build the two web screens directly
 * to check their WebView handling.
 */
package pay

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.widget.ListView
import app.account.AccountUtils
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.chanel.extra.ByAndroidPayingActivity
import com.example.qiwan.sdk.chanel.paying.ui.PayWebViewActivity
import com.example.qiwan.sdk.chanel.paying.ui.widgets.PayWebView
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.login.UserLoginActivity
import com.example.qiwan.sdk.main.paying.PayingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import pay.SdkUnderTest.game
import pay.SdkUnderTest.idleUntil
import pay.SdkUnderTest.nextStarted
import pay.SdkUnderTest.runForResult
import pay.SdkUnderTest.tap
import pay.SdkUnderTest.views
import stubs.server.PaymentEndpoints
import stubs.server.TestGame
import java.net.URL
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import com.example.qiwan.sdk.main.h5.SevenPlayWebViewActivity
import okhttp3.logging.HttpLoggingInterceptor

/**
 * The example game's Pay button: the panel lists the server's pay methods, each method is paid by
 * its mode and, billing being unreachable, ends unpaid with IPayListener.error reaching the game.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w640dp-h360dp-xhdpi")
class PayTest {

    /**
     * Runs before every test, so meta data, MMKV and the SDK are set up and no user is signed in;
     * the API entity is fetched only when the configurator has none yet.
     */
    @Before
    fun setUp() = SdkUnderTest.start()

    /**
     * Drops the signed-in player after each test as well, so a test that never calls signIn finds
     * no user.
     */
    @After
    fun tearDown() = AccountUtils.clearUser()

    /**
     * Takes the first shown ListView in a parent-before-child walk of the panel; first throws
     * NoSuchElementException while no list is shown yet.
     */
    private fun list(panel: Activity) = views(panel.window.decorView).first { it is ListView } as ListView

    /** The titles of the panel's rows, scrolled into view or not. */
    private fun rows(panel: Activity) = list(panel).adapter.let { a -> (0 until a.count).map { (a.getItem(it) as Map<*, *>)["title"].toString() } }

    /** Signs in, taps the example's Pay and waits for the methods of the panel. */
    private fun openPanel(): Pair<com.example.qiwan.example.ExampleActivity, PayingActivity> {
        // A newly registered player, so Pay opens the panel rather than the login screen that
        // signedOutPayOpensLoginFirst expects.
        SdkUnderTest.signIn()
        val game = game()
        tap(game, "Pay")
        // Taking the Intent off the application's start queue means a later nextStarted will not
        // return it again.
        val intent = nextStarted()!!
        assertEquals(PayingActivity::class.java.name, intent.component!!.className)
        // The panel is built from the recorded Intent with no game as its caller, and setup takes
        // it through create, start and resume.
        val panel = Robolectric.buildActivity(PayingActivity::class.java, intent).setup().get()
        // The rows come from a server answer on another thread, so the looper keeps turning until
        // the adapter holds items.
        idleUntil { rows(panel).isNotEmpty() }
        return game to panel
    }

    /** Picks a method by its title and taps the pay button; returns the screen the mode opened. */
    private fun payWith(panel: PayingActivity, title: String): android.content.Intent {
        // Selects the row at the title's position in the adapter, which is the same order that
        // rows reads.
        list(panel).performItemClick(null, rows(panel).indexOf(title), 0)
        // The pay button acts on the selected method, and that method's mode decides which screen
        // is started next.
        panel.findViewById<android.view.View>(R.id.seven_play_pay_btn).performClick()
        var started: android.content.Intent? = null
        // The start may wait on a server call, so the queue is checked on each looper turn, and
        // the first Intent found is kept.
        idleUntil { started = nextStarted(); started != null }
        return started!!
    }

    @Test
    fun signedOutPayOpensLoginFirst() {
        // Neither test setup nor this test signs anyone in, so Pay starts the login screen instead
        // of the panel.
        tap(game(), "Pay")
        assertEquals(UserLoginActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun missingFieldIsNamedAndNothingOpens() {
        SdkUnderTest.signIn()
        // Every field except the server is set, and onPlayingParam gets null. startPaying returns
        // the message that names the missing field and starts nothing.
        val message = SevenPlaySDK.onPaying().onPlayingParam(null).payId("gems").order("o1").money("1")
            .level("1").roleName("Hero").roleId("r1").info("gems").startPaying(game())
        assertEquals("what is the Server", message)
        // The player sees the generic incomplete-order toast, while the field's name goes only to
        // the caller.
        assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.the_oder_info_not_in_all), ShadowToast.getTextOfLatestToast())
        // Nothing was started, so the start queue is empty and nextStarted returns null.
        assertNull(nextStarted())
    }

    @Test
    fun panelListsServerMethodsAndHeepayEndsUnpaid() {
        val (game, panel) = openPanel()
        // Titles in the server's catalogue order; the panel must list the same titles, in the same
        // order and number.
        val catalogue = TestGame.server().state.catalogueArray("payments").map { it.asJsonObject.get("title").asString }
        assertEquals(catalogue, rows(panel))
        val sdkScreen = payWith(panel, "Heepay")
        assertEquals(ByAndroidPayingActivity::class.java.name, sdkScreen.component!!.className)
        // Heepay finishes its screen by itself, so no action is needed; runForResult waits for
        // that finish and passes the result code and data on to the panel.
        runForResult(panel, sdkScreen, ByAndroidPayingActivity::class.java)
        // The panel hands the failed result to the game, which shows it as pay: error.
        assertEquals("pay: error", game.result.text.toString())
        assertTrue(panel.isFinishing)
        val orders: Map<String, Map<String, String>> = TestGame.server().state.store(PaymentEndpoints.ORDERS) { HashMap() }
        // At least one stored order must be the gems100 Heepay order still marked unpaid.
        assertTrue(orders.values.any { it["payType"] == "heepay" && it["state"] == "unpaid" && it["payId"] == "gems100" })
    }

    @Test
    fun sdkClientsEndUnpaidAtOnceOrWhenThePlayerComesBack() {
        // Each pass builds its own game and panel, so every result is read from that pass's game.
        for (title in listOf("Alipay", "WeChat", "Zfy pay")) {
            val (game, panel) = openPanel()
            val sdkScreen = payWith(panel, title)
            // Alipay's client answers by itself; WeChat's and zfypay's screens stay until the player goes back
            runForResult(panel, sdkScreen, ByAndroidPayingActivity::class.java) { if (title != "Alipay") it.onBackPressed() }
            // However the client screen ends, the game receives an error.
            assertEquals("pay: error", game.result.text.toString())
            assertTrue(panel.isFinishing)
        }
    }

    @Test
    fun browserModeOpensThePayPageOutsideAndKeepsThePanel() {
        val browser = ComponentName("org.example.browser", "Browser")
        shadowOf(RuntimeEnvironment.getApplication().packageManager).apply {
            // An activity that handles http VIEW Intents, so the pay page's Intent resolves to an
            // app.
            addActivityIfNotPresent(browser)
            addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("http") })
        }
        val (game, panel) = openPanel()
        // Browser mode must leave this text unchanged.
        val before = game.result.text.toString()
        val page = payWith(panel, "Bank transfer")
        assertEquals(Intent.ACTION_VIEW, page.action)
        // Reads the page from the test server and checks that it is a Payment page; on failure the
        // URL is the assertion message.
        assertTrue(page.dataString, URL(page.dataString).readText().contains("Payment"))
        // Only the outside page opened; the panel stays open for the player's return.
        assertFalse(panel.isFinishing)
        assertEquals(before, game.result.text.toString())
    }

    @Test
    fun cardPageEndsUnpaidWhenItReachesTheFailPage() {
        val (game, panel) = openPanel()
        val page = payWith(panel, "Card payment")
        // Card payment loads its page inside the SDK's own web screen.
        assertEquals(PayWebViewActivity::class.java.name, page.component!!.className)
        runForResult(panel, page, PayWebViewActivity::class.java) { screen ->
            val web = views(screen.window.decorView).first { it is PayWebView } as PayWebView
            // The URL the screen loaded when it was created.
            val url = shadowOf(web).lastLoadedUrl
            assertTrue(url, URL(url).readText().contains("Payment"))
            // the stand-in's page leads to pay_fail.html, as the WebView reports it
            shadowOf(web).webViewClient.onPageFinished(web, TestGame.server().baseUrl() + "pay_fail.html")
        }
        // Reaching the fail page finishes the screen with a result that becomes an error for the
        // game.
        assertEquals("pay: error", game.result.text.toString())
        assertTrue(panel.isFinishing)
    }

    @Test
    fun topUpCodeOpensConversionPageAndLeavingItNotifiesNothing() {
        val (game, panel) = openPanel()
        val before = game.result.text.toString()
        val page = payWith(panel, "Top-up code")
        runForResult(panel, page, PayWebViewActivity::class.java) { screen ->
            val web = views(screen.window.decorView).first { it is PayWebView } as PayWebView
            val url = shadowOf(web).lastLoadedUrl
            // The query must be joined cleanly. For example, baseUrl + conversion?a=1 passes, but
            // conversion??a=1 or conversion?&a=1 fails.
            assertTrue(url, url.startsWith(TestGame.server().baseUrl() + "conversion?") && !url.contains("?&") && !url.contains("??"))
            assertTrue(URL(url).readText().contains("Top-up code"))
            // Going back finishes the screen, which ends runForResult's wait.
            screen.onBackPressed()
        }
        // Leaving the conversion page sends nothing to the game, though the panel still closes.
        assertEquals(before, game.result.text.toString())
        assertTrue(panel.isFinishing)
    }

    /** A file chooser the page opens as the WebView asks it to; returns what the callback got. */
    private fun chooseFiles(screen: Activity, web: WebView, picked: Uri): List<Array<Uri>?> {
        // Each chooser request gets its own slot, filled by that request's callback, so an answer
        // that reaches the wrong callback shows up in the list.
        val got = ArrayList<Array<Uri>?>()
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        }
        // Two rounds, so the second callback has to receive its own pick and not the answer given
        // to the first chooser.
        for (i in 1..2) {
            val index = got.size
            // The slot is reserved before asking, and the lambda captures its index; in round two
            // it writes got[1].
            got.add(null)
            shadowOf(web).webChromeClient.onShowFileChooser(web, ValueCallback { got[index] = it }, params)
            // The chooser Intent the page started for a result from the screen. receiveResult
            // answers it with the picked Uri and RESULT_OK.
            val chooser = shadowOf(screen).nextStartedActivityForResult.intent
            shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(picked))
        }
        return got
    }

    /** The device's WebView reads a chooser's answer as its data Uri; Robolectric has no WebView to ask. */
    @Implements(WebChromeClient.FileChooserParams::class)
    class ChooserResult {
        companion object {
            @JvmStatic @Implementation
            fun parseResult(resultCode: Int, data: Intent?): Array<Uri>? = data?.data?.takeIf { resultCode == Activity.RESULT_OK }?.let { arrayOf(it) }
        }
    }

    @Test
    @Config(shadows = [ChooserResult::class])
    fun payAndHelpPagesLoadNoPlainHttpIntoHttpsAndEachFileChooserGetsItsFiles() {
        val app = RuntimeEnvironment.getApplication()
        val picked = Uri.parse("content://media/external/images/media/7")
        // Both web screens are built straight from their createIntent helpers, with no panel or
        // game.
        val pay = Robolectric.buildActivity(PayWebViewActivity::class.java,
            PayWebViewActivity.createIntent(app, "", "visacard", TestGame.server().baseUrl() + "pay_page.html", false)).setup().get()
        val payWeb = views(pay.window.decorView).first { it is PayWebView } as PayWebView
        val help = Robolectric.buildActivity(SevenPlayWebViewActivity::class.java,
            SevenPlayWebViewActivity.createIntent(app, "Payment help", "", false, TestGame.server().baseUrl() + "service.html")).setup().get()
        val helpWeb = views(help.window.decorView).first { it is WebView } as WebView
        for ((screen, web) in listOf(pay to payWeb, help to helpWeb)) {
            // MIXED_CONTENT_NEVER_ALLOW stops an https page from loading http subresources.
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.settings.mixedContentMode)
            // the page's second chooser gets the second pick, not the first, answered chooser
            val got = chooseFiles(screen, web, picked)
            // What the second chooser's callback received.
            assertEquals(listOf(picked), got[1]?.toList())
        }
    }

    @Test
    fun payPageOpensAnAppLinkInItsAppAndADownloadNoAppOpensOnlyToasts() {
        val app = RuntimeEnvironment.getApplication()
        val pay = Robolectric.buildActivity(PayWebViewActivity::class.java,
            PayWebViewActivity.createIntent(app, "", "visacard", TestGame.server().baseUrl() + "pay_page.html", false)).setup().get()
        val web = views(pay.window.decorView).first { it is PayWebView } as PayWebView
        // A link in an app scheme, which the page must hand to an app instead of loading it.
        val link = Uri.parse("alipays://platformapi/startapp?appId=20000067")
        // A main-frame GET with a user gesture, like the request a tap on the link produces.
        val request = object : WebResourceRequest {
            override fun getUrl() = link
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // Returning true tells the WebView not to load the link itself.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, request))
        val opened = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(link, opened.data)
        // The WebView's last load is still not the app link.
        assertFalse(link.toString() == shadowOf(web).lastLoadedUrl)

        // From here on, starting an Intent that no activity resolves throws, as on a device with
        // no app for the file.
        shadowOf(app).checkActivities(true)
        // A download of a type no app opens; the screen answers with the not_support_down toast
        // instead.
        shadowOf(web).downloadListener.onDownloadStart(TestGame.server().baseUrl() + "receipt.bin", "", "", "application/x-receipt", 10)
        assertEquals(app.getString(R.string.not_support_down), ShadowToast.getTextOfLatestToast())
        // The failed download leaves the pay page open.
        assertFalse(pay.isFinishing)
    }

    @Test
    fun aReleaseGameLogsNoRequestBodies() {
        // the test's application is not debuggable, as a game's release build
        val logging = SevenPlaySDK.getConfigurator().apiInterceptors.filterIsInstance<HttpLoggingInterceptor>().single()
        // With a non-debuggable application, the SDK's only HttpLoggingInterceptor logs at NONE,
        // so no request or response bodies appear in the log.
        assertEquals(HttpLoggingInterceptor.Level.NONE, logging.level)
    }

    @Test
    fun closingThePanelNotifiesNothing() {
        val (game, panel) = openPanel()
        val before = game.result.text.toString()
        // The panel's close button.
        panel.findViewById<android.view.View>(R.id.iv_close).performClick()
        // Runs the work the click posted before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(panel.isFinishing)
        // Closing the panel finishes it without sending anything to the game.
        assertEquals(before, game.result.text.toString())
    }
}
