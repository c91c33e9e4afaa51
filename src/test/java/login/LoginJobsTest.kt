/*
 * Drives each login route through the real login screens under Robolectric, with HostJobScheduler
 * as a shadow for init's jobs. setUp points the network client at the test server, starts the SDK
 * and clears saved users, accounts and the policy flag; openLogin calls onLogin from a host
 * activity and records the JSON the game callback gets. Helpers find views by id name or text,
 * type, tap and wait, and loggedIn waits until the callback has fired and the host is back on top.
 * Tests cover register, password and SMS logins, reset, log out, saved-account token login, guest
 * login, popups, each provider and token expiry.
 */
package login

import android.app.Activity
import android.widget.CheckBox
import app.account.AccountUtils
import com.example.qi.wan.game.xy_365_base.uitl.ToastUtil
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.login.UserLoginActivity
import com.example.qiwan.sdk.main.login.delegate.UserLoginCallback
import com.example.qiwan.sdk.main.login.delegate.UserLoginExit
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import data.remote.RetrofitClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubs.server.TestGame
import android.view.View
import android.widget.ListView
import android.widget.TextView
import android.webkit.WebView
import android.view.inputmethod.EditorInfo
import app.account.User
import app.url.UrlBuilder
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.GsonUtils
import com.example.qiwan.example.HostJobScheduler
import com.example.qiwan.sdk.R
import com.facebook.AccessToken
import org.junit.Assert.assertNull
import org.junit.Assert.assertNotEquals
import com.blankj.utilcode.util.AppUtils
import com.example.qi.wan.game.xy_365_base.uitl.MmkvStore
import com.linecorp.linesdk.auth.LineLoginActivity
import org.robolectric.Shadows.shadowOf
import pay.SdkUnderTest

/**
 * The login jobs run as a player runs them: the game calls userEvent().onLogin, the SDK's login
 * screen opens, the player types and taps, the server stand-in answers, and the game's callback
 * gets the user JSON.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostJobScheduler::class])
class LoginJobsTest {

    private val screens = Screens()
    /**
     * Reset by openLogin and filled by the game's login callback.
     */
    private var result: String? = null
    private lateinit var host: Activity
    private val state get() = TestGame.server().state

    @Before
    fun setUp() {
        TestGame.installMetaData(RuntimeEnvironment.getApplication())
        // Set before init, whose first /config and /api requests must reach the test server.
        RetrofitClient.apiHost = TestGame.server().baseUrl()
        SevenPlaySDK.init()
        AccountUtils.clearUser()
        AccountUtils.saveAccounts(emptyList())
        // Off by default; tests of the agreement dialog turn it on themselves.
        SevenPlaySDK.getConfigurator().setNeedPolicy(false)
        host = screens.host()
    }

    @After
    fun tearDown() {
        screens.closeAll()
        AccountUtils.clearUser()
    }

    /**
     * agree ticks the screen's checkbox; tests that check the agreement prompts pass false.
     */
    private fun openLogin(agree: Boolean = true) {
        result = null
        SevenPlaySDK.userEvent().onLogin(host, object : UserLoginCallback {
            override fun onLoginSuccess(res: String) {
                result = res
            }
        })
        screens.until("the login screen") { screens.top() is UserLoginActivity }
        if (agree) check("checkbox")
    }

    private fun check(id: String) {
        (screens.find(id) as CheckBox).isChecked = true
    }

    private fun loggedIn(): JsonObject {
        screens.until("the game's login callback") { result != null && screens.top() === host }
        return JsonParser.parseString(result).asJsonObject
    }

    private fun toastSays(text: String) = screens.until("a toast '$text'") { screens.toast()?.contains(text) == true }

    private fun tap(key: String) {
        // Zeroed before every tap, so a toast shown just before cannot hold back the one this tap
        // raises.
        ToastUtil.lastToastTime = 0
        screens.tap(key)
    }

    /**
     * The modulo keeps the suffix to at most eight digits, e.g. reg12345678.
     */
    private fun name(prefix: String) = prefix + System.nanoTime() % 100000000

    /** Init's first /config and /api (run by the host's job scheduler) have answered. */
    private fun ready() = screens.until("init's /config and /api") {
        // Tests that read contacts from the /api answer or start the guest login wait for both
        // answers first.
        SevenPlaySDK.getConfigurator().let { it.gameConfig != null && it.apiEntity != null }
    }

    @Test
    fun registerMakesTheAccountAndClosesTheLogin() {
        val user = name("reg")
        openLogin()
        tap("seven_play_account_login_btn")
        tap("ll_register")
        screens.type("mAccountTv", user)
        screens.type("seven_play_pass", "secret1")
        // The confirmation differs, so tapping login must leave the login screen on top; only the
        // second, matching try registers.
        screens.type("seven_play_confirm_pass", "secret2")
        tap("seven_play_login")
        assertTrue(screens.top() is UserLoginActivity)
        screens.type("seven_play_confirm_pass", "secret1")
        tap("seven_play_login")
        val json = loggedIn()
        assertEquals(state.findAccount(user)!!.uid, json["uid"].asString)
        // The new account is the only saved account.
        assertEquals(listOf(json["uid"].asString), AccountUtils.getAccounts().map { it.uid })
    }

    @Test
    fun accountLoginRefusesAWrongPasswordThenSignsIn() {
        val user = name("acc")
        val uid = state.createAccount(user, "right1").uid
        openLogin()
        tap("seven_play_account_login_btn")
        screens.type("seven_play_account", user)
        screens.type("seven_play_pass", "wrong1")
        tap("btn_login")
        toastSays("Wrong account or password")
        screens.type("seven_play_pass", "right1")
        tap("btn_login")
        assertEquals(uid, loggedIn()["uid"].asString)
        // After login the user event reports signed in, with the same uid.
        assertFalse(SevenPlaySDK.userEvent().isLogOut())
        assertEquals(uid, SevenPlaySDK.userEvent().loginUserInfo()!!.uid)
    }

    @Test
    fun forgotPasswordResetsWithTheSmsCode() {
        // 139 plus a number from 10000000 to 99999998 gives an 11-digit phone for each run.
        val phone = "139" + (10000000 + System.nanoTime() % 89999999)
        state.createAccount(phone, "old111")
        openLogin()
        tap("seven_play_account_login_btn")
        tap("ll_forget")
        check("checkbox")
        screens.type("mobileTv", phone)
        tap("seven_play_auth_code_btn")
        // smsCode fails until the server has issued a code, so the wait polls until it succeeds.
        screens.until("the SMS code") { runCatching { Screens.smsCode(phone, "reset") }.isSuccess }
        // A code sure to differ from the real one: 111111 when the real code is 000000, otherwise
        // 000000.
        screens.type("seven_play_auth_code", if (Screens.smsCode(phone, "reset") == "000000") "111111" else "000000")
        screens.type("seven_play_pass", "new222")
        tap("seven_play_login")
        toastSays("Wrong verification code")
        screens.type("seven_play_auth_code", Screens.smsCode(phone, "reset"))
        tap("seven_play_login")
        screens.until("the new password") { state.findAccount(phone)!!.pass == "new222" }
        // The reset page has closed once its code button is gone.
        screens.until("the reset page closing") { screens.find("seven_play_auth_code_btn") == null }
    }

    @Test
    fun mobileLoginWithTheSmsCodeMakesTheAccount() {
        val phone = "138" + (10000000 + System.nanoTime() % 89999999)
        openLogin()
        tap("seven_play_mobile_login_btn")
        tap("mCountryCode")
        screens.type("mSearchTv", "china")
        (screens.find("mSearchTv") as TextView).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val list = screens.find("rv_country") as ListView
        // Clicks the row whose tv_code is +86, found by scanning the adapter's maps.
        list.performItemClick(null, (0 until list.count).first { (list.adapter.getItem(it) as Map<*, *>)["tv_code"] == "+86" }, 0)
        assertEquals("+86", (screens.find("tvCountryCode") as TextView).text.toString())
        screens.type("mobileTv", "12345")
        tap("seven_play_mobile_reg_code")
        // Five digits are refused with a toast asking for a valid number.
        toastSays("valid mobile number")
        screens.type("mobileTv", phone)
        tap("seven_play_mobile_reg_code")
        screens.until("the SMS code") { runCatching { Screens.smsCode(phone, "login") }.isSuccess }
        screens.type("seven_play_mobile_reg_et", Screens.smsCode(phone, "login"))
        tap("seven_play_mobile_verify_next")
        val uid = loggedIn()["uid"].asString // the server makes the account when the login reaches it
        assertEquals(state.findAccount(phone)!!.uid, uid)
    }

    @Test
    fun logOutClearsTheUserAndTellsTheGame() {
        val user = name("out")
        state.createAccount(user, "pw4444")
        openLogin()
        tap("seven_play_account_login_btn")
        screens.type("seven_play_account", user)
        screens.type("seven_play_pass", "pw4444")
        tap("btn_login")
        val json = loggedIn()
        // loginUserInfoStr serialises the same user the callback got, and is empty after
        // userClear.
        assertEquals(json["uid"].asString, JsonParser.parseString(SevenPlaySDK.userEvent().loginUserInfoStr()).asJsonObject["uid"].asString)
        var exited = false
        SevenPlaySDK.userEvent().userLoginExit = object : UserLoginExit {
            override fun onLoginExit() {
                exited = true
            }
        }
        // userClear must call the game's userLoginExit and leave the user event logged out.
        SevenPlaySDK.userEvent().userClear(host)
        assertTrue(exited && SevenPlaySDK.userEvent().isLogOut())
        assertEquals("", SevenPlaySDK.userEvent().loginUserInfoStr())
    }

    @Test
    fun tokenLoginFromTheSavedListAfterDeletingTheShownAccountAndOneAboveThePick() {
        // Three sign-ins save three accounts; clearing the current user keeps them, and the screen
        // shows the latest, third, by default.
        val first = SdkUnderTest.signIn()
        val second = SdkUnderTest.signIn()
        val third = SdkUnderTest.signIn()
        AccountUtils.clearUser()
        openLogin(agree = false)
        assertEquals(third.nick, (screens.find("tv_username") as TextView).text.toString())
        tap("tv_username")
        val list = screens.find("mListView") as ListView
        // Row 0 is the shown account; deleting it makes second the shown one.
        list.getChildAt(0).findViewById<View>(R.id.seven_play_login_delete).performClick()
        screens.step()
        assertEquals(second.nick, (screens.find("tv_username") as TextView).text.toString())
        // Picks row 1, first, then deletes row 0, second, the one above the pick, so the token
        // login can only sign in first.
        list.performItemClick(list.getChildAt(1), 1, 0)
        tap("tv_username")
        (screens.find("mListView") as ListView).getChildAt(0).findViewById<View>(R.id.seven_play_login_delete).performClick()
        screens.step()
        tap("btn_login")
        assertEquals(first.uid, loggedIn()["uid"].asString)
        assertEquals(listOf(first.uid), AccountUtils.getAccounts().map { it.uid })
    }

    @Test
    fun quickLoginAsAGuestOnceTheDialogIsTicked() {
        // Init's answers must be in before the quick login dialog opens.
        ready()
        openLogin(agree = false)
        tap("tv_other_login")
        tap("seven_play_dialog_btn2")
        // Without the dialog's own tick the guest button only toasts; once ticked it creates an
        // account with a tourist device recorded.
        toastSays("Please read and agree")
        check("main_seven_play_mobile_reg_rb")
        tap("seven_play_dialog_btn2")
        val uid = loggedIn()["uid"].asString
        assertTrue(state.accountByUid(uid)!!.touristDevice != null)
    }

    @Test
    fun contactPopupShowsTheServiceContactsAndCopiesOne() {
        ready()
        val api = SevenPlaySDK.getConfigurator().apiEntity!!
        openLogin()
        tap("seven_play_account_login_btn")
        tap("contact_sever")
        // The popup shows the first email and LINE contacts from the /api answer, and mCopy copies
        // the first wechat entry.
        assertTrue(screens.shows(api.email!![0]) && screens.shows(api.line!![0]))
        tap("mCopy")
        assertEquals(api.wechat!![0], ClipboardUtils.getText().toString())
        toastSays("Copied")
        tap("onDismiss")
        screens.until("the popup closing") { !screens.shows(api.email!![0]) }
    }

    @Test
    fun agreementDialogFollowsTheTickAndTermsPagesOpen() {
        SevenPlaySDK.getConfigurator().setNeedPolicy(true)
        openLogin(agree = false)
        tap("tv_policy")
        // The terms link loads UrlBuilder.policyUrl into the page's WebView.
        assertEquals(UrlBuilder.policyUrl(), shadowOf(screens.find("seven_play_web_view_frame") as WebView).lastLoadedUrl)
        tap("seven_play_web_view_back")
        tap("seven_play_google")
        toastSays("Please read and agree")
        // Unticked, a sign-in button gives a toast and no agreement dialog; ticked, it opens the
        // dialog, where refusing shows a prompt and agreeing clears the policy flag and goes on to
        // sign-in.
        assertNull(screens.find("btn_agree"))
        check("checkbox")
        tap("seven_play_google")
        tap("btn_nu_agree")
        assertTrue(screens.shows("You need to agree"))
        tap("btn_agree")
        screens.until("the Google sign-in") { screens.find("Sign in") != null }
        assertFalse(SevenPlaySDK.getConfigurator().needPolicy())
        tap("Cancel")
    }

    /** Cancels the provider's sign-in, signs in, then logs out of it. */
    private fun provider(button: String, type: String, go: String, cancelled: String, session: () -> Any? = { null }): Boolean {
        openLogin()
        tap(button)
        screens.until("the $type sign-in") { screens.find(go) != null }
        // Drops earlier toasts, so toastSays sees only the cancel message.
        ShadowToast.reset()
        tap("Cancel")
        screens.until("the login screen again") { screens.top() is UserLoginActivity }
        toastSays(cancelled)
        tap(button)
        screens.until("the $type sign-in") { screens.find(go) != null }
        val nick = name(type)
        // The nick typed into the provider screen's top field must come back as nick in the
        // callback JSON.
        screens.topField()!!.setText(nick)
        tap(go)
        val json = loggedIn()
        assertEquals(listOf(type, nick), listOf(json["mLogInType"].asString, json["nick"].asString))
        // session is read while signed in; the default returns null, so the result is true only
        // for a provider that passes a session read that finds one.
        val signedIn = session() != null
        SevenPlaySDK.userEvent().userClear(host)
        assertTrue(SevenPlaySDK.userEvent().isLogOut() && session() == null)
        return signedIn
    }

    @Test
    fun google() {
        provider("seven_play_google", "google", "Sign in", "Login failed")
    }

    @Test
    fun facebook() {
        // Only this flow checks its session: the current access token must be set while signed in
        // and gone after userClear.
        assertTrue(provider("seven_play_facebook", "facebook", "Continue", "Login cancelled") { AccessToken.getCurrentAccessToken() })
    }

    @Test
    fun twitter() {
        provider("seven_play_twitter", "twitter", "Authorize app", "request was canceled")
    }

    @Test
    fun line() {
        provider("seven_play_line", "line", "Log in", "Login cancelled")
    }

    @Test
    fun lineSignInAgainAfterTheScreenThatStartedItIsGone() {
        openLogin()
        val first = screens.top()!!
        tap("seven_play_line")
        screens.until("the LINE sign-in") { screens.top() is LineLoginActivity }
        first.finish() // the system ends the login screen under the sign-in
        screens.step()
        // After the starting screen is gone, a new login screen must still be able to start and
        // finish a LINE sign-in.
        tap("Cancel")
        openLogin()
        tap("seven_play_line")
        screens.until("the LINE sign-in") { screens.top() is LineLoginActivity }
        tap("Log in")
        assertEquals("line", loggedIn()["mLogInType"].asString)
    }

    @Test
    fun tiktok() {
        val verifierKey = AppUtils.getAppPackageName() + "_key_code_verifier"
        // A verifier stored before the request must be replaced by the new request's own.
        MmkvStore.getInstance().putString(verifierKey, "an earlier request's verifier")
        provider("seven_play_tiktok", "TikTok", "Authorize", "The user cancelled")
        assertNotEquals("an earlier request's verifier", MmkvStore.getInstance().getString(verifierKey)) // PKCE: one per request
    }

    @Test
    fun anExpiredTokenSignsOutAndReturnsToLogin() {
        ready()
        // a signed-in user whose token the server no longer gives to that uid
        val stale = JsonParser.parseString(GsonUtils.toJson(SdkUnderTest.signIn())).asJsonObject
        // Keeps the signed-in user's token but swaps in another account's uid, so the server
        // refuses the pair.
        stale.addProperty("uid", state.createAccount(name("exp"), "pw5555").uid)
        AccountUtils.setUser(GsonUtils.fromJson(stale.toString(), User::class.java))
        var exited = false
        SevenPlaySDK.userEvent().userLoginExit = object : UserLoginExit {
            override fun onLoginExit() {
                exited = true
            }
        }
        ToastUtil.lastToastTime = 0
        // Opening the user centre with that user must log out, call userLoginExit, reopen the
        // login screen and toast that the login expired.
        SevenPlaySDK.userEvent().enterUserCenter(host)
        screens.until("the login screen") { screens.top() is UserLoginActivity }
        assertTrue(exited && SevenPlaySDK.userEvent().isLogOut())
        toastSays("Login expired")
    }
}
