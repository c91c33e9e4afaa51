/*
 * Drives the SDK's screens through the Centre helper: openProfile opens the user centre and seeds
 * the test server with system messages for the signed-in player, and the tests then tap views
 * found by id name or text and wait with screens.until. Paging, the error and empty states, chat
 * rows and the login popups are read off the live view tree. tearDown closes the centre and turns
 * off the policy flag, which the last test turns on.
 */
package base

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.account.AccountUtils
import app.sysmsg.SysMsgBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.gift_bag.GiftBagV2Activity
import com.example.qiwan.sdk.main.gift_bag.sub_page.GiftBagV2FrameFragment
import com.example.qiwan.sdk.main.gift_bag.sub_page.profile.sys_msg.SysMsgFragment
import com.example.qiwan.sdk.main.login.UserLoginActivity
import com.example.qiwan.sdk.main.login.delegate.UserLoginCallback
import com.google.gson.JsonObject
import usercentre.Centre
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pay.SdkUnderTest
import stubs.server.ServiceEndpoints
import stubs.server.TestGame
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/**
 * The base screens as the user centre uses them: the fragment stack (profile -> system messages,
 * back, back at the root), the list fragment's states and paging against the server stand-in, the
 * multi-type chat list's providers, and the popups of the login screen.
 */
@RunWith(RobolectricTestRunner::class)
class ScreenStackTest {

    private val centre = Centre()
    private val screens = centre.screens
    /**
     * A getter, so each use reads the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        centre.close()
        SevenPlaySDK.getConfigurator().setNeedPolicy(false)
    }

    /** The user centre's profile tab for a new player whose system messages are m1..m[count], newest first. */
    private fun openProfile(count: Int): GiftBagV2Activity {
        centre.open()
        // Seeding waits for the tab, since it needs the uid of the player the centre has signed
        // in.
        screens.until("the profile tab") { screens.find("mNotify") != null }
        val uid = centre.user.uid!!
        val all = TestGame.server().state.store("sysMessages") { ConcurrentHashMap<String, MutableList<JsonObject>>() }
        // downTo makes the list newest first: with count 12 it holds m12, m11 … m1.
        all[uid] = Collections.synchronizedList((count downTo 1).map { i ->
            JsonObject().apply { addProperty("title", "m$i"); addProperty("content", "message $i") }
        }.toMutableList())
        return screens.top() as GiftBagV2Activity
    }

    private fun list() = screens.find("mRecyclerView") as RecyclerView?

    @Suppress("UNCHECKED_CAST")
    private fun titles() = ((list()?.adapter as BaseQuickAdapter<SysMsgBean, *>?)?.data ?: emptyList()).map { it.title }

    /**
     * Presses back on the top activity, then runs one step so the pop or finish has taken effect
     * before the next check.
     */
    private fun back() {
        (screens.top() as AppCompatActivity).onBackPressedDispatcher.onBackPressed()
        screens.step()
    }

    @Test
    fun messagesOpenOnTheStackPageToTheEndAndBackReturnsThenCloses() {
        val activity = openProfile(12)
        val fm = activity.supportFragmentManager
        screens.tap("mNotify")
        // Pages hold ten rows: 12 messages give page 1 as m12..m3 and page 2 as m2, m1.
        screens.until("page 1") { titles().size == 10 }
        assertEquals((12 downTo 3).map { "m$it" }, titles())
        val frame = fm.fragments.first { it is GiftBagV2FrameFragment }
        // Opening the messages hides the frame fragment rather than removing it, so back can show
        // it again.
        assertTrue(frame.isHidden)
        // the player scrolls to the bottom: page 2 is appended, page 3 is empty and ends the list
        screens.until("the end of the list") {
            // Each poll scrolls to the last row so the list asks for the next page, until the end
            // text shows.
            list()!!.scrollToPosition(list()!!.adapter!!.itemCount - 1)
            titles().size == 12 && screens.shows(app.getString(R.string.brvah_load_end))
        }
        assertEquals(listOf("m2", "m1"), titles().takeLast(2))
        back()
        screens.until("the profile again") { fm.fragments.none { it is SysMsgFragment } && screens.find("mNotify") != null }
        assertFalse(frame.isHidden)
        // The first back pops the fragment inside the same activity; the second closes the
        // activity.
        assertSame(activity, screens.top())
        back()
        screens.until("the game again") { screens.top() !is GiftBagV2Activity }
    }

    @Test
    fun aFailedLoadShowsTheErrorAndATapRetriesIntoTheEmptyState() {
        openProfile(0)
        val api = SevenPlaySDK.getConfigurator().apiEntity!!
        // Reflection sets the API entry's private url to port 9 on localhost, where the connection
        // fails; finally restores it even when the wait fails.
        val url = api.javaClass.getDeclaredField("url").apply { isAccessible = true }
        val good = url.get(api)
        url.set(api, "http://127.0.0.1:9")  // the network is down
        try {
            screens.tap("mNotify")
            screens.until("the error state") { screens.find("mStateText") != null }
        } finally {
            url.set(api, good)
        }
        assertTrue(screens.shows(app.getString(R.string.str_not_network)))
        // The retry reaches the server, which has no messages for this player, so the empty text
        // shows and no rows load.
        screens.tap(app.getString(R.string.str_not_network))
        screens.until("the empty state") { screens.shows(app.getString(R.string.seven_play_no_msg)) }
        assertNull(screens.find("mStateText"))
        assertEquals(emptyList<String>(), titles())
    }

    /** The rows of the list on top whose views hold this id. */
    private fun rowsWith(id: String) = list()!!.let { rv ->
        (0 until rv.childCount).map { rv.getChildAt(it) }.filter { it.findViewById<View>(app.resources.getIdentifier(id, "id", app.packageName)) != null }
    }

    @Test
    fun chatRowsOfUserAndServiceMessagesAreDrawnByTheirOwnProviders() {
        openProfile(0)
        // A work order with no earlier messages, so the chat holds only what this test sends and
        // the answer to it.
        ServiceEndpoints.addWorkOrder(TestGame.server().state, centre.user.uid, "BaseChatOrder", emptyList())
        centre.tap("Service")
        centre.waitFor("My work orders")
        centre.tap("My work orders")
        centre.waitFor("BaseChatOrder")
        centre.tap("BaseChatOrder")
        screens.until("the chat") { screens.find("mInputEd") != null && list() != null }
        screens.type("mInputEd", "hello base")
        centre.tap("sendMsg")
        screens.until("the agent's answer") { rowsWith("mServiceName").isNotEmpty() && rowsWith("mReadingStatus").isNotEmpty() }
        // The player's row is the single one with a reading status, and it is none of the rows
        // showing a service name.
        val mine = rowsWith("mReadingStatus").single()
        assertEquals("hello base", mine.findViewById<TextView>(R.id.mTitle).text.toString())
        assertTrue(rowsWith("mServiceName").none { it === mine })
    }

    @Test
    fun agreementPopupShowsOverTheLoginBackDismissesItAndAgreeRunsItsCallback() {
        SdkUnderTest.start()
        AccountUtils.saveAccounts(emptyList())
        // No saved accounts and the policy required, so the login screen asks for agreement before
        // the guest login.
        SevenPlaySDK.getConfigurator().setNeedPolicy(true)
        var result: String? = null
        SevenPlaySDK.userEvent().onLogin(screens.host(), object : UserLoginCallback {
            override fun onLoginSuccess(res: String) {
                result = res
            }
        })
        screens.until("the login screen") { screens.top() is UserLoginActivity }
        val login = screens.top()!!
        (screens.find("checkbox") as CheckBox).isChecked = true
        screens.tap("tv_other_login")
        val popup = screens.find("btn_agree")!!
        // Walking parents up from the agree button ends at the login window's decor view, so the
        // popup is drawn in that window.
        assertSame(login.window.decorView, generateSequence(popup) { it.parent as? View }.last())
        back()
        assertNull(screens.find("btn_agree"))
        assertSame(login, screens.top())
        // Back dismissed the popup without agreeing, so the policy is still required.
        assertTrue(SevenPlaySDK.getConfigurator().needPolicy())
        screens.tap("tv_other_login")
        screens.tap("btn_agree")
        // the dismiss callback saw the agreement: the policy is settled and the quick login popup follows
        assertNull(screens.find("btn_agree"))
        assertFalse(SevenPlaySDK.getConfigurator().needPolicy())
        // The quick login popup's second button starts the guest login, which fills result and
        // closes the login screen.
        screens.tap("seven_play_dialog_btn2")
        screens.until("the guest login") { result != null && screens.top() !is UserLoginActivity }
        assertNull(screens.find("seven_play_dialog_btn2"))
    }
}
