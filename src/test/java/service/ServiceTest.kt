/*
 * Walks the customer service tab on a signed-in device. It covers the contact rows, which copy an
 * id and then open a link, and the paged, searchable question list with its vote and history. It
 * also covers the work order form with image proofs. Each test taps views by text or id name,
 * waits on screen conditions and checks the outcome in the clipboard, in the activity started
 * outside the app, or in the stub server's stores.
 */
package service

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pay.SdkUnderTest
import stubs.server.ServiceEndpoints
import stubs.server.TestGame
import store.Device

/** The customer-service tab (issue 14), run from the user centre as a player runs it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w640dp-h360dp-xhdpi")
class ServiceTest {

    private lateinit var d: Device
    private val c get() = d.c
    private val s get() = c.screens
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        d = Device()
        c.tap("Service")
        c.waitFor("Questions and answers")
    }

    @After
    fun tearDown() = c.close()

    private fun list(id: String = "mRecyclerView") = c.view(id) as RecyclerView

    /**
     * Reads the text of the first clip item, and fails if nothing was copied.
     */
    private fun clip() = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()

    /** The link the row opened outside the app, or null. */
    private fun opened(): String? {
        // Waits up to 3000 ms for any started activity, then takes it. Only an ACTION_VIEW start
        // counts as an opened link, and anything else gives null.
        SdkUnderTest.idleUntil(3000) { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW }?.dataString
    }

    @Test
    fun copyRowsCopyTheirIdAndTheAppRowsOpenItAfterThePopup() {
        // The contact rows sit at the end of the list, so the list is scrolled to its last item
        // first.
        list().scrollToPosition(list().adapter!!.itemCount - 1)
        s.step()
        c.tap("Service email")
        assertEquals("support@example.com", clip())
        c.toastSays("Copied")
        for ((row, id, link) in listOf(
            Triple("LINE service account", "ExampleGameService", "https://line.me/R/ti/p/ExampleGameService"),
            Triple("Messenger page", "@examplegame", "https://m.me/%40examplegame"))) {
            // Tapping a row copies its id and opens a popup whose button opens the link.
            c.tap(row)
            assertEquals(id, clip())
            // The link is opened only after this popup button is pressed, not by the row tap
            // itself.
            c.view("seven_play_copy_txt").performClick()
            assertEquals(link, opened())
        }
    }

    @Test
    fun faqPagesSearchOpensAnAnswerTakesOneVoteAndIsRemembered() {
        c.tap("Questions and answers")
        c.waitFor("How do I bind my phone number?")
        // Each scroll to the end loads the next page, and the block repeats until the second
        // page's question shows.
        s.until("the second page") {
            list().scrollToPosition(list().adapter!!.itemCount - 1)
            s.shows("How do I report a bug?")
        }
        c.view("mSearchTv").let { (it as android.widget.EditText).setText("crash") }
        // Waits until the popup's first row is a question summary, not just any row.
        s.until("the search popup's list") { (s.find("mListView") as? ListView)?.let { it.childCount > 0 && it.adapter.getItem(0) is app.issue.model.IssueSummary } == true }
        (c.view("mListView") as ListView).let { it.performItemClick(it.getChildAt(0), 0, 0) }
        c.waitFor("restart the game.")
        c.tap("main_helpful")
        s.until("the vote locks the buttons") { s.find("mNoHelpful") == null }
        val votes = TestGame.server().state.store<Map<String, IntArray>>(ServiceEndpoints.VOTES) { HashMap() }
        // The single tap on main_helpful leaves a 1 in slot 0 of that answer's vote array.
        assertEquals(1, votes["8"]!![0])
        // Two back steps leave the answer and the question list.
        repeat(2) { c.tap("mNavBack"); s.step() }
        c.tap("Questions and answers")
        c.waitFor("How do I bind my phone number?")
        // The opened answer now appears in the question history.
        assertTrue(s.shows("The game crashes on start"))
        // cleared, the history takes the same question again
        d.tap("mClear")
        assertFalse(s.shows("The game crashes on start"))
        c.view("mSearchTv").let { (it as android.widget.EditText).setText("crash") }
        s.until("the search popup's list") { (s.find("mListView") as? ListView)?.let { it.childCount > 0 && it.adapter.getItem(0) is app.issue.model.IssueSummary } == true }
        (c.view("mListView") as ListView).let { it.performItemClick(it.getChildAt(0), 0, 0) }
        c.waitFor("restart the game.")
        c.tap("mNavBack")
        s.until("the question in the history") { s.shows("The game crashes on start") }
    }

    @Test
    fun workOrderNeedsTextThenGoesWithTwoImagesAndIsListed() {
        c.tap("My work orders")
        c.waitFor("Nothing here yet")
        c.tap("history_hand_over")
        // The first tap opens the form. The second tap, with no text, stays on the form and gives
        // the message.
        c.tap("history_hand_over")
        c.toastSays("Please describe your problem")
        (c.view("mInputEd") as android.widget.EditText).setText("My top-up has not arrived")
        c.tap("my_send_issue_pic")
        s.until("the album") { s.find("albumChecked") != null }
        val boxes = SdkUnderTest.views(s.top()!!.window.decorView).filter { it.id == com.example.qiwan.sdk.R.id.albumChecked }
        // Two boxes are checked, with a layout step after each so the selection is drawn.
        boxes.take(2).forEach { it.performClick(); s.step() }
        c.tap("mCheckItemTextView")
        c.tap("history_hand_over")
        s.until("the chat of the order") { s.find("sendMsg") != null && s.shows("My top-up has not arrived") }
        val order = ServiceEndpoints.workOrders(TestGame.server().state).values.single { it.uid == c.user.uid }
        // Both picked images reach the server with the order.
        assertEquals(2, order.media.size)
        c.tap("mNavBack")
        c.tap("mNavBack")
        c.tap("My work orders")
        // The list row shows the order's work id and the waiting state.
        s.until("the order in progress") { s.shows("WO${order.workId}") && s.shows("Waiting for an agent") }
    }
}
