/*
 * Tests the user centre's frame: its bottom tabs, built from the server's config menu with dots
 * from menu red data, the gift tab's list and banner, claiming a gift, and the ways of leaving.
 * menu is the live JSON array inside the test server's config catalogue, so editing it changes
 * what the server serves. tearDown empties it and refills it from the copy taken when the test
 * instance was built, then closes the screens, so the next test sees the server's menu. Each test
 * calls c.open() itself, after any menu change it needs.
 */
package usercentre

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.example.qi.wan.game.xy_365_base.widgets.bottom_bar.BottomBar
import com.example.qiwan.sdk.main.gift_bag.GiftBagV2Activity
import com.example.qiwan.sdk.main.login.UserLoginActivity
import com.google.gson.JsonParser
import com.lxj.xpopup.core.BasePopupView
import com.youth.banner.Banner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.time.Duration
import stubs.server.TestGame

/** The user centre's frame and its gift bag, opened from the game after login (issue 11). */
@RunWith(RobolectricTestRunner::class)
class UserCentreTest {

    private val c = Centre()
    private val menu = TestGame.server().state.catalogueObject("config")["menu"].asJsonArray
    /**
     * A deep copy, because menu is edited in place and a plain reference would change with it.
     */
    private val savedMenu = menu.deepCopy()

    @After
    fun tearDown() {
        // Emptying and refilling keeps the same array object the server's config holds instead of
        // replacing it.
        while (menu.size() > 0) menu.remove(0)
        menu.addAll(savedMenu)
        c.close()
    }

    /** Each bottom tab's title and whether its unread dot shows. */
    private fun tabs() = (c.view("mBottomBar") as BottomBar).let { bar ->
        (0 until bar.childCount).map { bar.getChildAt(it) as ViewGroup }
            .map { texts(it).single() to (it.getChildAt(1).visibility == View.VISIBLE) }
    }

    @Test
    fun tabsFollowTheConfigMenuWithTheServersDotsAndEachOpens() {
        while (menu.size() > 0) menu.remove(0)
        // Each pair is a pageId and its status; five entries are written but four tabs are
        // expected, so one of them yields no tab.
        for ((page, status) in listOf(4 to 0, 2 to 0, 100 to 0, 1 to -1, 3 to 0)) {
            menu.add(JsonParser.parseString("""{"pageId":$page,"status":$status}"""))
        }
        c.open()
        c.waitFor(c.user.nick!!)
        // the register's welcome message marks the profile page only
        assertEquals(listOf("Profile" to true, "Service" to false, "Square" to false, "Exchange" to false), tabs())
        for (tab in listOf("Service", "Square", "Exchange")) {
            c.tap(tab)
            // A page counts as open when the first text on screen is its tab's title.
            c.screens.until("the $tab page") { c.screens.texts().first() == tab }
        }
    }

    @Test
    fun withoutMenuRedDataNoTabShowsADot() {
        // Clears menu red after it was fetched and before the centre opens, so the centre finds no
        // menu red data.
        c.open { com.example.qiwan.sdk.main.entry.SevenPlaySDK.getConfigurator().setMenuRed(null) }
        c.waitFor(c.user.nick!!)
        assertEquals(listOf(false, false, false, false), tabs().map { it.second })
    }

    @Test
    fun giftTabListsTheServersGiftsUnderTheBanner() {
        c.open()
        c.tap("Gifts")
        c.waitFor("Starter pack")
        assertTrue(c.screens.shows("100 gold, 5 potions") && c.screens.shows("Weekly pack"))
        assertTrue(c.screens.shows("New gift packs every week"))
        // The banner holds one item from the server, not counting any copies it adds for looping.
        assertEquals(1, (c.view("mBanner") as Banner<*, *>).realCount)
    }

    private fun claim(gift: String) {
        val list = c.view("mRecyclerView") as RecyclerView
        // Only the recycler's attached children are searched; first throws if the gift's row is
        // not laid out.
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains(gift) }
        row.findViewById<View>(com.example.qiwan.sdk.R.id.seven_play_gb_item_get).performClick()
    }

    @Test
    fun claimingShowsAndCopiesTheCodeAndClaimingAgainSaysWhatTheServerSays() {
        c.open()
        c.tap("Gifts")
        c.waitFor("Starter pack")
        claim("Starter pack")
        c.waitFor("Gift code: ")
        // The code is read back from the text the dialog shows after the prefix.
        val code = c.screens.texts().first { it.startsWith("Gift code: ") }.removePrefix("Gift code: ")
        c.tap("Gift code: $code")
        c.toastSays("Copied")
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(code, clipboard.primaryClip!!.getItemAt(0).text.toString())
        var popup = c.view("seven_play_gb_dia_methods")
        // Climbs from a view inside the dialog to the popup view holding it, whose dismiss closes
        // the dialog.
        while (popup !is BasePopupView) popup = popup.parent as View
        popup.dismiss()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the row's button ignores taps within a second
        claim("Starter pack")
        // The server's refusal names the code given by the first claim.
        c.waitFor("You have already claimed this gift: $code")
    }

    @Test
    fun closeAndBackLeaveAndAnExpiredTokenGoesToLogin() {
        c.open()
        c.tap("mCloseBackIcon")
        // drawFrame runs on each poll so the drawer keeps moving until the host screen is back on
        // top.
        c.screens.until("the drawer closing") { c.drawFrame(); c.screens.top() === c.host }
        // Two ways out, each after opening the centre again: a back press, then the local
        // token-expired broadcast.
        for (leave in listOf<() -> Unit>({ c.screens.top()!!.onBackPressed() }, {
            LocalBroadcastManager.getInstance(c.host).sendBroadcast(Intent("user_out_of_token").putExtra("GiftBagV2Result", true))
        })) {
            com.example.qiwan.sdk.main.entry.SevenPlaySDK.userEvent().enterUserCenter(c.host)
            c.screens.until("the user centre") { c.screens.top() is GiftBagV2Activity }
            leave()
            // Either screen ends a round; the final assertion needs the login screen, which the
            // broadcast, run last, must bring up.
            c.screens.until("leaving") { c.screens.top() === c.host || c.screens.top() is UserLoginActivity }
        }
        assertTrue(c.screens.top() is UserLoginActivity)
    }
}
