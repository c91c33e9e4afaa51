/*
 * Exercises two base utilities under Robolectric: the keyed event bus reached through EventNotify,
 * and the loadImageWithPreview extension on ImageView. The bus test posts before and after three
 * observers attach and again after the owning activity is destroyed, checking which lists got each
 * post; the image test serves one PNG from the test server and requests both it and a file that
 * does not exist.
 */
package base

import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.ComponentActivity
import com.example.qi.wan.game.xy_365_base.uitl.EventNotify
import com.example.qi.wan.game.xy_365_base.uitl.ImageLoadCallback
import com.example.qi.wan.game.xy_365_base.uitl.loadImageWithPreview
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import pay.SdkUnderTest
import stubs.server.TestGame
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/** The keyed event bus behind MessageBus/EventCenter/EventBus/EventNotify, and image loading on Glide. */
@RunWith(RobolectricTestRunner::class)
class BusAndImagesTest {

    @Test
    fun busGivesLaterPostsToAllAndTheLastEarlierOneOnlyToStickyObserversWhileTheOwnerLives() {
        val bus = EventNotify.getInstance()
        // The nanoTime suffix gives a key with no observers or sticky value left from other runs.
        val key = "To_Refresh_" + System.nanoTime()
        bus.with(key).postStickyData("before")
        val plain = ArrayList<Any>()
        val sticky = ArrayList<Any>()
        val notSticky = ArrayList<Any>()
        bus.observe(key) { plain.add(it) }
        val owner = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        bus.with(key).observerSticky(owner.get(), true) { sticky.add(it) }
        bus.with(key).observerSticky(owner.get(), false) { notSticky.add(it) }
        // producers post from request threads; observers get it on the main thread
        Thread { bus.getChannel(key).post(true) }.apply { start(); join() }
        SdkUnderTest.idleUntil { plain.isNotEmpty() }
        assertEquals(listOf<Any>(true), plain)
        // Only the observer registered with true also gets "before", the value posted ahead of it.
        assertEquals(listOf("before", true), sticky)
        assertEquals(listOf<Any>(true), notSticky)
        owner.pause().stop().destroy()
        bus.unsubscribe(key)
        bus.with(key).post(false)
        SdkUnderTest.idleUntil { true }
        assertEquals(listOf<Any>(true), plain)
        // After the owner is destroyed and the plain observer's key unsubscribed, false reaches no
        // list, so the sizes stay 1, 2 and 1.
        assertEquals(2, sticky.size)
        assertEquals(1, notSticky.size)
    }

    @Test
    fun imageLoaderReportsSuccessForAServedImageAndErrorForAMissingOne() {
        SdkUnderTest.start()
        // A 4x4 RGB PNG written with ImageIO gives Glide real bytes to decode; "missing" has no
        // file served and must end in onError.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", it) }
        val server = TestGame.server().file("/img/bg.png", png.toByteArray())
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val results = HashMap<String, String>()
        for (name in listOf("bg", "missing")) {
            val view = ImageView(activity).apply { layoutParams = ViewGroup.LayoutParams(40, 40) }
            view.loadImageWithPreview(server.baseUrl() + "img/$name.png", object : ImageLoadCallback {
                override fun onSuccess() {
                    results[name] = "success"
                }

                override fun onError(e: Exception?) {
                    results[name] = "error"
                }
            })
        }
        SdkUnderTest.idleUntil { results.size == 2 }
        assertEquals(mapOf("bg" to "success", "missing" to "error"), results)
    }
}
