/*
 * Runs the support chat of a newly created work order on a simulated signed-in device. setUp taps
 * through the service tab, submits a work order with text and waits for the chat with its
 * greeting. It then finds that order on the stub server by the user's uid. The helpers read the
 * chat's RecyclerView adapter directly: items gives all messages, and mine keeps the player's own
 * as (item type, text or file) pairs. The tests compare these lists across reopening, against the
 * local message store and against the server's order state.
 */
package service

import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.chat.message.ChatMessageItem
import app.msgstore.OnLineMsgStore
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.qiwan.sdk.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pay.SdkUnderTest
import stubs.server.ServiceEndpoints
import stubs.server.TestGame
import store.Device

/** The online chat of a new work order (issue 15), run from the service tab as a player runs it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w640dp-h360dp-xhdpi")
class ChatTest {

    /**
     * Set again in setUp for each test. c and s are getters, so they always follow the current
     * Device.
     */
    private lateinit var d: Device
    private val c get() = d.c
    private val s get() = c.screens
    private lateinit var order: ServiceEndpoints.WorkOrder

    @Before
    fun setUp() {
        d = Device()
        c.tap("Service")
        c.waitFor("My work orders")
        c.tap("My work orders")
        s.until("the work orders") { s.find("history_hand_over") != null }
        c.tap("history_hand_over")
        // The first tap on history_hand_over opens the new-order form, and the second submits the
        // typed text.
        type("mInputEd", "The game crashes on start")
        c.tap("history_hand_over")
        s.until("the chat") { s.find("sendMsg") != null && s.shows("Hello, your work order") }
        // single fails the setup unless exactly one order on the server belongs to this user.
        order = ServiceEndpoints.workOrders(TestGame.server().state).values.single { it.uid == c.user.uid }
    }

    @After
    fun tearDown() = c.close()

    private fun type(id: String, text: String) = (c.view(id) as EditText).setText(text)

    /**
     * Scans every view under the top activity's decor view for this numeric id.
     */
    private fun all(id: Int): List<View> = SdkUnderTest.views(s.top()!!.window.decorView).filter { it.id == id }

    /**
     * The list is looked up only inside the single listMsg view, so this is null while no chat is
     * shown.
     */
    private fun list(): RecyclerView? = all(R.id.listMsg).singleOrNull()?.findViewById(R.id.mRecyclerView)

    @Suppress("UNCHECKED_CAST")
    private fun items(): List<ChatMessageItem> = (list()?.adapter as BaseQuickAdapter<ChatMessageItem, *>?)?.data ?: emptyList()

    /** Taps the view [id] of the first message of this item type, scrolled into sight. */
    private fun tapIn(type: Int, id: String) {
        // Scrolls to one past the first match, so index 2 scrolls to 3. With no match, −1 + 1
        // scrolls to the top.
        list()!!.scrollToPosition(items().indexOfFirst { it.itemType == type } + 1)
        // A step lets layout run, so the scrolled row's views exist before the tap looks them up.
        s.step()
        c.tap(id)
    }

    /** The player's messages in the list: item type and text or file. */
    private fun mine() = items().mapNotNull { it.chatModel?.takeIf { m -> m.isSentByUser }?.let { m -> it.itemType to (m.video ?: m.content) } }

    private fun pick(button: String) {
        c.tap(button)
        s.until("the album") { all(R.id.albumChecked).isNotEmpty() }
        // Checks the first entry in the album, and mCheckItemTextView then confirms the pick.
        all(R.id.albumChecked).first().performClick()
        s.step()
        c.tap("mCheckItemTextView")
    }

    @Test
    fun textEmojiImageAndVideoGoInOrderSurviveReopeningAndOpenTheirViewers() {
        type("mInputEd", "Hello there")
        c.tap("sendMsg")
        s.until("the text") { mine().size == 1 }
        c.tap("emj_icon")
        s.until("the emoji panel") { s.find("emojiView") != null }
        val emoji = SdkUnderTest.views(c.view("emojiView")).first { it.javaClass.simpleName == "EmojiImageView" }
        emoji.performClick()
        // the panel's backspace takes the whole emoji, not half of it
        val backspace = SdkUnderTest.views(c.view("emojiView")).first { it.contentDescription == "Backspace" }
        // A raw down and up pair is sent to the backspace key, as a finger would, rather than a
        // click.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) backspace.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1f, 1f, 0))
        assertEquals("", (c.view("mInputEd") as EditText).text.toString())
        emoji.performClick()
        // The emoji's text is read back from the input, so the test does not depend on which emoji
        // the panel lists first.
        val smile = (c.view("mInputEd") as EditText).text.toString()
        c.tap("sendMsg")
        s.until("the emoji") { mine().size == 2 }
        pick("seven_play_up_load_img_v1")
        s.until("the image") { mine().size == 3 }
        pick("seven_play_up_load_video_v1")
        s.until("the video") { mine().size == 4 }
        val sent = mine()
        // Text and emoji both show as item type 1000. The image and the video follow as 1010 and
        // 1020.
        assertEquals(listOf(1000 to "Hello there", 1000 to smile), sent.take(2))
        assertEquals(listOf(1010, 1020), sent.drop(2).map { it.first })
        c.tap("mNavBack")
        s.until("the work orders") { s.find("history_hand_over") != null }
        c.tap("mNavBack")
        c.waitFor("Find an answer or ask us")
        c.tap("My work orders")
        // The reopened list shows the order as "WO" followed by its work id.
        s.until("the order") { s.shows("WO${order.workId}") }
        c.tap("WO${order.workId}")
        // The reloaded chat must hold the same player messages, in the same order.
        s.until("the kept messages") { mine() == sent }
        var stored = 0
        // The store key joins the fragment name, the uid and the work id, and the callback counts
        // the kept messages.
        OnLineMsgStore.getInstance().loadMessages("OnLineMsgListFragment-${c.user.uid}-${order.workId}") { stored = it.size }
        // The check is at least four, because the stored list is not limited to the player's
        // messages.
        s.until("the store") { stored >= 4 }
        tapIn(1010, "mImg")
        s.until("the preview") { s.find("mPhotoView") != null }
        c.tap("mClose")
        tapIn(1020, "mVideo")
        s.until("the player") { s.find("mGiftBagVideoPlayer") != null }
    }

    @Test
    fun serviceReplyArrivesByPollingMarksReadAndEndingChangesTheState() {
        type("mInputEd", "Are you there?")
        c.tap("sendMsg")
        // The test taps nothing after sending, so the reply and its Read mark arrive only through
        // the chat's own polling.
        s.until("the reply") { s.shows("An agent is looking into it.") && s.shows("Read") }
        c.tap("seven_play_end_up_service")
        s.until("the ended state") { s.find("seven_play_service_go_on") != null && s.find("seven_play_end_up_service") == null }
        // Ending the chat changes the order's state on the server to "2".
        assertEquals("2", order.state)
        c.tap("seven_play_service_go_on")
        s.until("the continued state") { s.find("seven_play_end_up_service") != null && s.find("sendMsg") != null }
    }
}
