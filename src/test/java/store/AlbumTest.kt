/*
 * Tests the media picker reached from a new work order, with the example's pictures and video
 * installed on the device or, in the empty case, none. newWorkOrder builds a fresh Device and taps
 * through to the picker, and folder switches the grid through the folder drop-down. mine copies
 * the chat messages of the user's order from the stub server. The copy is made under the chat's
 * lock so the check never reads a list being appended to.
 */
package store

import android.view.ViewGroup
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pay.SdkUnderTest
import stubs.server.ChatEndpoints
import stubs.server.ServiceEndpoints
import stubs.server.TestGame

/** The album picker from the service tab's work order and its chat, over the device's media. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w640dp-h360dp-xhdpi")
class AlbumTest {

    private lateinit var d: Device
    /**
     * A getter, because d is set only in newWorkOrder.
     */
    private val screens get() = d.screens

    /**
     * Every test calls newWorkOrder first, so d is set by the time this runs.
     */
    @After
    fun tearDown() = d.c.close()

    private fun newWorkOrder(empty: Boolean = false) {
        d = Device(empty)
        d.tap("Service")
        screens.until("the service list") { screens.find("My work orders") != null }
        d.tap("My work orders")
        screens.until("the work orders") { screens.find("history_hand_over") != null }
        d.tap("history_hand_over")
        screens.until("the new work order") { screens.find("mInputEd") != null }
        d.tap("my_send_issue_pic")
    }

    private fun folder(name: String) {
        d.tap("albumFolderLayout")
        // Chooses the folder row whose parent holds a TextView with that name.
        d.all("albumFolderSelector").first { row ->
            SdkUnderTest.views(row.parent as ViewGroup).any { it is TextView && it.text == name }
        }.performClick()
        screens.step()
    }

    @Test
    fun workOrderImagesByFolderUpToTheLimitWithPreview() {
        newWorkOrder()
        // All images holds four boxes. Thumbnails load later, so the next wait checks that each
        // one has a drawable.
        screens.until("all the device's images") { d.all("albumChecked").size == 4 }
        screens.until("their thumbnails") { d.all("bg_cover").all { (it as android.widget.ImageView).drawable != null } }
        folder("Screenshots")
        // Only one of the images is in the Screenshots folder.
        assertEquals(1, d.all("albumChecked").size)
        folder("All images")
        val boxes = d.all("albumChecked")
        // Three picks reach the limit, and the fourth tap is refused with a toast reading "3".
        repeat(3) { boxes[it].performClick(); screens.step() }
        boxes[3].performClick()
        screens.until("the limit's message") { screens.toast() == "3" }
        d.tap("mPreViewTextView")
        // Preview opens at the first of the three picked images.
        screens.until("the preview") { screens.shows("Preview 1/3") }
        d.c.drawFrame() // its check box follows the page that the device draws
        // Unchecking the shown page drops the selection from 3 to 2.
        d.tap("mCheckBox")
        assertEquals("Done (2/3)", (screens.find("mCheckItemTextView") as TextView).text)
        d.tap("mToolbar")
        // Back on the grid, the confirm button keeps the count of 2.
        screens.until("the grid again") { (screens.find("mCheckItemTextView") as TextView).text == "Done (2/3)" }
        d.tap("mCheckItemTextView")
        // Each image attached to the form has a delete view, so two delete views mean two images.
        screens.until("the picked images in the work order") { d.all("mDelete").size == 2 }
    }

    @Test
    fun chatSendsAPickedImageAndAPickedVideo() {
        newWorkOrder()
        // Leaves the picker without a pick, back to the form, so the text can be typed.
        screens.top()!!.onBackPressed()
        screens.until("the work order form") { screens.find("mInputEd") != null }
        screens.type("mInputEd", "My gold is missing")
        d.tap("history_hand_over")
        screens.until("the chat") { screens.find("seven_play_up_load_img_v1") != null }
        // The server stores an image message with content type "1" and a video with "4".
        for ((button, type) in listOf("seven_play_up_load_img_v1" to "1", "seven_play_up_load_video_v1" to "4")) {
            d.tap(button)
            screens.until("the media grid") { d.all("albumChecked").isNotEmpty() }
            d.all("albumChecked")[0].performClick()
            d.tap("mCheckItemTextView")
            screens.until("the sent message") { mine().any { it.byUser && it.contentType == type } }
        }
        // Each message carries the picked file, ending in .png for the image and .mp4 for the
        // video.
        assertEquals(listOf(".png", ".mp4"), mine().filter { it.byUser }.map { (it.video ?: it.content).takeLast(4) })
    }

    private fun mine(): List<ChatEndpoints.Message> {
        val state = TestGame.server().state
        val order = ServiceEndpoints.workOrders(state).values.first { it.uid == d.c.user.uid }
        // The copy is taken inside the lock, so the returned list does not change afterwards.
        return synchronized(ChatEndpoints.chat(state, order.workId)) { ArrayList(ChatEndpoints.chat(state, order.workId).messages) }
    }

    @Test
    fun emptyMediaStoreShowsTheEmptyState() {
        newWorkOrder(empty = true)
        // With no media installed, the picker shows "No images".
        screens.until("the empty state") { screens.shows("No images") }
    }
}
