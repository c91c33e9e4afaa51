/*
 * Drives the floating icon on a Robolectric screen of 640 by 360 dp. Each test starts the SDK,
 * signs a user in and waits for the icon window that FloatViewManager attaches over the game's
 * activity. It then sends that window raw touch events. The server catalogue, the signed-in user,
 * the controller's top activity and the manager's saved position are all shared singletons.
 * tearDown resets all four so that one test's notice or drag does not carry into the next.
 */
package role

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.account.AccountUtils
import app.floating.FloatIconController
import com.blankj.utilcode.util.GsonUtils
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.floatview.FloatViewManager
import com.example.qiwan.sdk.main.floatview.SevenPlayFloatViewLayout
import com.example.qiwan.sdk.main.gift_bag.GiftBagV2Activity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import pay.SdkUnderTest
import pay.SdkUnderTest.game
import pay.SdkUnderTest.idleUntil
import pay.SdkUnderTest.nextStarted
import pay.SdkUnderTest.tap
import stubs.server.TestGame
import java.time.Duration

/** The floating icon over the game's own activity once signed in: tap, drag and snap, and the notice. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w640dp-h360dp-xhdpi")
class FloatIconTest {

    /**
     * The server's live catalogue object. The notice test adds a property to it, and tearDown
     * removes it again.
     */
    private val catalogue = TestGame.server().state.catalogue

    @Before
    fun setUp() = SdkUnderTest.start()

    @After
    fun tearDown() {
        catalogue.remove("notice")
        AccountUtils.clearUser()
        FloatIconController.getInstance().onTopActivityChanged(null)
        // Without this reset, the snapped position left by the drag test would be where the next
        // test's icon opens.
        FloatViewManager.getInstance().apply { userPositioned = false; savedPosition.set(0, 0) }
    }

    /** Waits for the icon's window, which the SDK opens over the game's activity. */
    private fun iconOver(game: Activity): SevenPlayFloatViewLayout {
        // The safe call covers the time before the manager has created any layout, and the looper
        // is idled until the layout is attached.
        idleUntil { FloatViewManager.getInstance().layout?.isAttachedToWindow == true }
        val layout = FloatViewManager.getInstance().layout
        // Equal tokens show that the icon window is anchored to the game activity's own window.
        assertSame(game.window.decorView.windowToken, layout.layoutParams.token)
        return layout
    }

    private fun touch(layout: View, action: Int, x: Float, y: Float) {
        // Each event gets the same down time and event time, so a down and up pair makes a tap of
        // no length, with no modifier keys (meta state 0).
        val now = SystemClock.uptimeMillis()
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    @Test
    fun iconAppearsOverTheSignedInGameAndATapOpensTheUserCentre() {
        val game = game()
        // Two seconds of looper time pass while signed out, so any delayed icon creation would
        // already have run before the null check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNull("no icon while signed out", FloatViewManager.getInstance().layout)
        SdkUnderTest.signIn()
        val layout = iconOver(game)
        touch(layout, MotionEvent.ACTION_DOWN, 50f, 50f)
        touch(layout, MotionEvent.ACTION_UP, 50f, 50f)
        // A down and up at the same point count as a tap, and the activity it starts must be the
        // gift bag screen.
        assertEquals(GiftBagV2Activity::class.java.name, nextStarted()!!.component!!.className)
        // After the tap, the read marker inside the icon must be hidden.
        assertEquals(View.GONE, layout.findViewById<View>(R.id.mReadIcon).visibility)
    }

    @Test
    fun draggedIconSnapsToTheNearerEdgeAndReopensThere() {
        SdkUnderTest.signIn()
        val game = game()
        val layout = iconOver(game)
        touch(layout, MotionEvent.ACTION_DOWN, 50f, 50f)
        // Moving from (50, 50) to (400, 300) shifts the icon 350 px right and 250 px down.
        touch(layout, MotionEvent.ACTION_MOVE, 400f, 300f)
        touch(layout, MotionEvent.ACTION_UP, 400f, 300f)
        // The snap is animated, so the test idles until x reaches 0. At xhdpi the 640 dp width is
        // 1280 px, and 400 px lies in its left half.
        idleUntil { layout.layoutParams.x == 0 }
        // The vertical move of 300 − 50 = 250 px is kept after the snap.
        assertEquals(250, layout.layoutParams.y)
        // No activity was started, because the move turned the gesture into a drag.
        assertNull("a drag is no tap", nextStarted())
        // the game's activity comes back: a new icon window opens where the player left it
        FloatIconController.getInstance().onTopActivityChanged(game)
        idleUntil { FloatViewManager.getInstance().layout?.isAttachedToWindow == true }
        val again = FloatViewManager.getInstance().layout
        assertNotSame(layout, again)
        // The new window opens at the saved (0, 250), not at its default place.
        assertEquals(0 to 250, again.layoutParams.x to again.layoutParams.y)
    }

    @Test
    fun loginNoticeFloatsOverTheGameUntilClosedAndTheIconStays() {
        // The notice text placed in the catalogue is what the icon's layout shows after login.
        catalogue.addProperty("notice", "Maintenance at 02:00")
        tap(game(), "Login")
        // Takes the login activity started by the tap, so that later checks see only new starts.
        nextStarted()
        // the login screen hands the signed-in user to the SDK
        SevenPlaySDK.userEvent().onLogInCallBack(GsonUtils.toJson(SdkUnderTest.signIn()))
        val layout = iconOver(game())
        // The notice view is added to the icon's layout some time after login, so the test waits
        // for it.
        idleUntil { layout.findViewById<View>(R.id.m_notice_tv) != null }
        assertEquals("Maintenance at 02:00", layout.findViewById<android.widget.TextView>(R.id.m_notice_tv).text.toString())
        // Login also shows a toast that must start with "Welcome, ".
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Welcome, "))
        // after a drag of the icon, a finger's tap on the notice's close button closes it
        touch(layout, MotionEvent.ACTION_DOWN, 50f, 50f)
        touch(layout, MotionEvent.ACTION_MOVE, 400f, 300f)
        touch(layout, MotionEvent.ACTION_UP, 400f, 300f)
        idleUntil { layout.layoutParams.x == 0 }
        val close = layout.findViewById<View>(R.id.m_notice_btn)
        // getLocationInWindow gives the button's offset inside the icon window, the same
        // coordinates that dispatchTouchEvent on the layout uses. The tap lands at the button's
        // centre.
        val at = IntArray(2).also { close.getLocationInWindow(it) }
        touch(layout, MotionEvent.ACTION_DOWN, at[0] + close.width / 2f, at[1] + close.height / 2f)
        touch(layout, MotionEvent.ACTION_UP, at[0] + close.width / 2f, at[1] + close.height / 2f)
        // The notice view leaves the layout, but the layout's window stays attached.
        idleUntil { layout.findViewById<View>(R.id.m_notice_tv) == null }
        assertTrue(layout.isAttachedToWindow)
        // The controller's enabled flag must be false once the notice is closed.
        assertFalse(FloatIconController.getInstance().enabled)
    }
}
