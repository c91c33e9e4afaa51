/*
 * Tests the profile tab of the user centre and the pages its rows open, against the test game
 * server. Each test gets a centre opened by Centre in setUp, which waits for the profile list, and
 * tearDown closes every screen and clears the user. Steps find views by key or by visible text.
 * Results are checked both on screen and in the server's stored account, which is re-read through
 * account at each use. The tests take the signed-in account's password to be secret1, as they type
 * and assert it.
 */
package usercentre

import app.account.AccountUtils
import app.cache.CacheHelper
import com.example.qiwan.sdk.main.gift_bag.GiftBagV2Activity
import com.example.qiwan.sdk.main.login.UserLoginActivity
import login.Screens
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.TestGame

/** The profile tab and the pages its rows open, run from the game after login (issue 13). */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    private val c = Centre()
    /**
     * A getter rather than a stored value, so each read sees changes the server made during the
     * test; the !! fails if the server holds no account for the signed-in uid.
     */
    private val account get() = TestGame.server().state.accountByUid(c.user.uid)!!

    @Before
    fun setUp() {
        c.open()
        // Waiting here means every test starts with the profile rows shown.
        c.waitFor("Account setting")
    }

    @After
    fun tearDown() = c.close()

    @Test
    fun rowsOpenTheirPagesWithTheUsersData() {
        assertTrue(c.screens.shows(c.user.nick!!) && c.screens.shows(c.user.uid!!))
        c.tap("mNotify")
        c.waitFor("Welcome, ${c.user.nick}!")
        c.tap("mToolbar")
        c.row("Account setting")
        c.screens.until("the nick") { (c.screens.find("mAccountPri") as? android.widget.TextView)?.text == c.user.nick }
        c.tap("mNavBack")
        c.row("Account binding")
        c.waitFor("Facebook")
        c.tap("mNavBack")
        c.row("Work orders")
        // The work orders page is taken as open once the profile's list view is no longer found.
        c.screens.until("the work orders") { c.screens.find("mListView") == null }
    }

    @Test
    fun nickAndPasswordChangesHoldOnTheNextLogin() {
        c.row("Account setting")
        c.screens.type("account_setting_input_account_new", "Renamed")
        c.screens.type("account_setting_pass_word", "secret1")
        c.tap("keep")
        c.toastSays("Account set")
        // The profile shows the new nick right after the save toast.
        c.waitFor("Renamed")
        c.row("Password setting")
        c.screens.type("password_setting_primary_pw", "secret1")
        c.screens.type("password_setting_new_pw", "secret9")
        c.screens.type("password_setting_confirm_pw", "secret9")
        c.tap("keep")
        // A password change signs the player out and brings up the login screen, which the
        // needLogin check confirms.
        c.screens.until("the login screen") { c.screens.top() is UserLoginActivity }
        assertTrue(AccountUtils.needLogin())
        c.tap("seven_play_account_login_btn")
        assertEquals(account.user, (c.screens.find("seven_play_account") as android.widget.TextView).text.toString()) // the saved account
        c.screens.type("seven_play_pass", "secret9")
        (c.screens.find("checkbox") as android.widget.CheckBox).isChecked = true
        c.tap("btn_login")
        // The login is done when no login is needed and the game's host screen is on top again.
        c.screens.until("the login") { !AccountUtils.needLogin() && c.screens.top() === c.host }
        // The nick comes from this fresh login, so the rename was kept by the server.
        assertEquals("Renamed", AccountUtils.getCurrentUser()!!.nick)
    }

    @Test
    fun aWrongOldPasswordOrUnequalNewOnesGiveTheirMessages() {
        c.row("Password setting")
        c.screens.type("password_setting_primary_pw", "wrong1")
        c.screens.type("password_setting_new_pw", "secret9")
        c.screens.type("password_setting_confirm_pw", "secret9")
        c.tap("keep")
        c.toastSays("The current password is wrong")
        // The second attempt gives the right current password but changes only the confirmation,
        // so secret9 and secret8 differ.
        c.screens.type("password_setting_primary_pw", "secret1")
        c.screens.type("password_setting_confirm_pw", "secret8")
        c.tap("keep")
        c.toastSays("The new password and its confirmation do not match")
        // Neither rejected attempt changed the password stored on the server.
        assertEquals("secret1", account.pass)
    }

    @Test
    fun aBoundProviderAndPhoneShowAsBound() {
        c.row("Account binding")
        c.waitFor("Google")
        c.tap("Google")
        c.screens.until("the Google account screen") { c.screens.top() !is GiftBagV2Activity }
        c.screens.topField()!!.setText("Binder")
        c.tap("Sign in")
        c.screens.until("the binding") { account.thirdParty.containsKey("google") }
        // 10000000 plus the remainder modulo 89999999 lies between 10000000 and 99999998 for a
        // non-negative nanoTime, so the number is 137 and eight digits and differs between runs.
        val phone = "137" + (10000000 + System.nanoTime() % 89999999)
        c.tap("Phone")
        c.tap("tvCountryCode")
        c.screens.type("mSearchTv", "china")
        (c.screens.find("mSearchTv") as android.widget.TextView).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        val countries = c.screens.find("rv_country") as android.widget.ListView
        // Picks the row whose item map has tv_code +86 among the rows left after the search; no
        // row view is passed, only its position.
        countries.performItemClick(null, (0 until countries.count).first { (countries.adapter.getItem(it) as Map<*, *>)["tv_code"] == "+86" }, 0)
        c.screens.type("mobileTv", "12345")
        c.tap("seven_play_mobile_reg_code")
        // The five-digit number is rejected before any code is requested.
        c.toastSays("valid mobile number")
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)) // a second tap within one second is dropped
        c.screens.type("mobileTv", phone)
        c.tap("seven_play_mobile_reg_code")
        // smsCode fails until the server has issued a code for this phone with the bind purpose,
        // so polling it waits for the request to land.
        c.screens.until("the SMS code") { runCatching { Screens.smsCode(phone, "bind") }.isSuccess }
        c.screens.type("seven_play_mobile_reg_et", Screens.smsCode(phone, "bind"))
        c.tap("seven_play_mobile_banding")
        c.toastSays("Bound")
        assertEquals(phone, account.mobile)
        c.tap("mNavBack")
        // Google from the first half and the phone from the second make two.
        c.waitFor("2 bound")
    }

    @Test
    fun clearingTheCacheShowsZero() {
        // A 5000-character entry makes the cache size show in kB; switching to Gifts and back
        // reloads the profile so the size is read again.
        CacheHelper.getInstance().putString("k", "x".repeat(5000))
        c.tap("Gifts")
        c.tap("Profile")
        c.screens.until("the cache size") { c.screens.shows("kB") }
        c.row("Clear cache")
        c.waitFor("0 B")
    }

    @Test
    fun switchAccountLogsOutAndTellsTheGameOnce() {
        c.tap("mAccountSwitch")
        c.screens.until("the game") { c.screens.top() === c.host }
        assertTrue(AccountUtils.needLogin())
        // exits counts calls of the listener Centre installed, so the game is told exactly once.
        assertEquals(1, c.exits)
    }
}
