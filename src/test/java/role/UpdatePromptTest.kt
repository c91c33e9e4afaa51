/*
 * Tests the check-update prompt by editing the update object in the stub server's catalogue before
 * each check. checkWith sets the version, the force flag and the download link, then signs in and
 * taps Check update on the example activity. The tests then look for the dialog's buttons by their
 * text. Version 1 prompts nothing and version 2 prompts, which puts the bundled number at 1.
 */
package role

import android.content.Intent
import app.account.AccountUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pay.SdkUnderTest
import pay.SdkUnderTest.game
import pay.SdkUnderTest.nextStarted
import pay.SdkUnderTest.tap
import pay.SdkUnderTest.text
import pay.SdkUnderTest.views
import com.lxj.xpopup.core.BasePopupView
import android.view.KeyEvent
import stubs.server.TestGame

/** Check update: a user whose server version is above the bundled number is asked to update. */
@RunWith(RobolectricTestRunner::class)
class UpdatePromptTest {

    private val update = TestGame.server().state.catalogue.getAsJsonObject("update")
    /**
     * The deep copy keeps the values from before any test, because addProperty changes update in
     * place.
     */
    private val original = update.deepCopy()

    @Before
    fun setUp() = SdkUnderTest.start()

    @After
    fun tearDown() {
        // Each original key is written back, undoing the version, force and download that
        // checkWith set.
        for (key in original.keySet()) update.add(key, original.get(key))
        AccountUtils.clearUser()
    }

    /** Signs in a user the server gives this version, and taps the example's Check update. */
    private fun checkWith(version: Int, force: Int): com.example.qiwan.example.ExampleActivity {
        update.addProperty("version", version)
        update.addProperty("force", force)
        update.addProperty("download", TestGame.server().baseUrl() + "game.apk")
        SdkUnderTest.signIn()
        val game = game()
        tap(game, "Check update")
        return game
    }

    @Test
    fun newerVersionPromptsAndUpdateOpensTheDownload() {
        // A force flag of 0 gives a prompt that shows "Not now" as well as the update button.
        val game = checkWith(2, 0)
        assertNotNull(text(game, "Not now"))
        tap(game, "Update now")
        val open = nextStarted()!!
        // Update now opens the download link with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals(TestGame.server().baseUrl() + "game.apk", open.dataString)
    }

    @Test
    fun forcedUpdateCannotBeDeclinedOrDismissed() {
        val game = checkWith(2, 1)
        // With the force flag at 1, the decline button is not shown at all.
        assertNull(text(game, "Not now"))
        val popup = views(game.window.decorView).first { it is BasePopupView }
        // Neither the back key nor a click on the popup's root view closes the dialog, so Update
        // now is still found afterwards.
        popup.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        popup.performClick() // a tap outside the dialog
        assertNotNull(text(game, "Update now"))
    }

    @Test
    fun equalVersionPromptsNothing() {
        val game = checkWith(1, 1)
        // A server version equal to the bundled one shows no dialog.
        assertNull(text(game, "Update now"))
    }
}
