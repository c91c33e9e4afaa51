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
import stubs.server.TestGame

/**
 * The login jobs run as a player runs them: the game calls userEvent().onLogin, the SDK's login
 * screen opens, the player types and taps, the server stand-in answers, and the game's callback
 * gets the user JSON.
 */
@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {

    private val screens = Screens()
    private var result: String? = null
    private lateinit var host: Activity
    private val state get() = TestGame.server().state

    @Before
    fun setUp() {
        TestGame.installMetaData(RuntimeEnvironment.getApplication())
        RetrofitClient.apiHost = TestGame.server().baseUrl()
        SevenPlaySDK.init()
        AccountUtils.clearUser()
        AccountUtils.saveAccounts(emptyList())
        SevenPlaySDK.getConfigurator().setNeedPolicy(false)
        host = screens.host()
    }

    @After
    fun tearDown() {
        screens.closeAll()
        AccountUtils.clearUser()
    }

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
        ToastUtil.lastToastTime = 0
        screens.tap(key)
    }

    private fun name(prefix: String) = prefix + System.nanoTime() % 100000000

    @Test
    fun registerMakesTheAccountAndClosesTheLogin() {
        val user = name("reg")
        openLogin()
        tap("seven_play_account_login_btn")
        tap("ll_register")
        screens.type("mAccountTv", user)
        screens.type("seven_play_pass", "secret1")
        screens.type("seven_play_confirm_pass", "secret2")
        tap("seven_play_login")
        assertTrue(screens.top() is UserLoginActivity)
        screens.type("seven_play_confirm_pass", "secret1")
        tap("seven_play_login")
        val json = loggedIn()
        assertEquals(state.findAccount(user)!!.uid, json["uid"].asString)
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
        assertFalse(SevenPlaySDK.userEvent().isLogOut())
        assertEquals(uid, SevenPlaySDK.userEvent().loginUserInfo()!!.uid)
    }

    @Test
    fun forgotPasswordResetsWithTheSmsCode() {
        val phone = "139" + (10000000 + System.nanoTime() % 89999999)
        state.createAccount(phone, "old111")
        openLogin()
        tap("seven_play_account_login_btn")
        tap("ll_forget")
        check("checkbox")
        screens.type("mobileTv", phone)
        tap("seven_play_auth_code_btn")
        screens.until("the SMS code") { runCatching { Screens.smsCode(phone, "reset") }.isSuccess }
        screens.type("seven_play_auth_code", if (Screens.smsCode(phone, "reset") == "000000") "111111" else "000000")
        screens.type("seven_play_pass", "new222")
        tap("seven_play_login")
        toastSays("Wrong verification code")
        screens.type("seven_play_auth_code", Screens.smsCode(phone, "reset"))
        tap("seven_play_login")
        screens.until("the new password") { state.findAccount(phone)!!.pass == "new222" }
        screens.until("the reset page closing") { screens.find("seven_play_auth_code_btn") == null }
    }

    @Test
    fun mobileLoginWithTheSmsCodeMakesTheAccount() {
        val phone = "138" + (10000000 + System.nanoTime() % 89999999)
        openLogin()
        tap("seven_play_mobile_login_btn")
        screens.type("mobileTv", phone)
        tap("seven_play_mobile_reg_code")
        screens.until("the SMS code") { runCatching { Screens.smsCode(phone, "login") }.isSuccess }
        screens.type("seven_play_mobile_reg_et", Screens.smsCode(phone, "login"))
        tap("seven_play_mobile_verify_next")
        assertEquals(state.findAccount(phone)!!.uid, loggedIn()["uid"].asString)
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
        assertEquals(json["uid"].asString, JsonParser.parseString(SevenPlaySDK.userEvent().loginUserInfoStr()).asJsonObject["uid"].asString)
        var exited = false
        SevenPlaySDK.userEvent().userLoginExit = object : UserLoginExit {
            override fun onLoginExit() {
                exited = true
            }
        }
        SevenPlaySDK.userEvent().userClear(host)
        assertTrue(exited && SevenPlaySDK.userEvent().isLogOut())
        assertEquals("", SevenPlaySDK.userEvent().loginUserInfoStr())
    }
}
