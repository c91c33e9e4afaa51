package login

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.io.PrintStream
import java.time.Duration

/**
 * Plays the Android host for the login tests: starts the activities the SDK starts, closes finished
 * ones and hands their results back, and finds views (in every window: activities, dialogs, popups)
 * by id name or text, as a player sees them.
 */
class Screens {

    private val stack = ArrayList<ActivityController<out Activity>>()
    private val startedBy = HashMap<Activity, Pair<Intent, Activity?>>()

    /** A plain game activity to start the SDK from. */
    fun host(): Activity {
        val c = Robolectric.buildActivity(Activity::class.java).setup()
        stack.add(c)
        return c.get()
    }

    fun top(): Activity? = stack.lastOrNull()?.get()

    private fun launch(intent: Intent) {
        val name = intent.component?.className ?: return
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(name) as Class<out Activity>
        val caller = top()
        stack.lastOrNull()?.pause()
        val c = Robolectric.buildActivity(cls, intent).setup()
        startedBy[c.get()] = intent to caller
        stack.add(c)
    }

    /** One turn of the main looper: starts what was started, closes what finished. */
    fun step() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        while (true) launch(app.nextStartedActivity ?: break)
        stack.filter { it.get().isFinishing }.forEach { c ->
            val wasTop = c === stack.last()
            c.pause().stop().destroy()
            stack.remove(c)
            val (intent, caller) = startedBy.remove(c.get()) ?: (null to null)
            if (intent != null && caller != null && !caller.isFinishing) {
                val done = shadowOf(c.get())
                runCatching { shadowOf(caller).receiveResult(intent, done.resultCode, done.resultIntent) }
            }
            if (wasTop) stack.lastOrNull()?.resume()
        }
    }

    /** Runs the looper until [cond] holds (requests answer on other threads). */
    fun until(what: String, timeoutMs: Long = 20000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            step()
            if (cond()) return
            Thread.sleep(20)
        }
        throw AssertionError("waited for $what; top ${top()?.javaClass?.simpleName}, screen ${texts()}, toast ${toast()}")
    }

    @Suppress("UNCHECKED_CAST")
    private fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val field = global.getDeclaredField("mViews").apply { isAccessible = true }
        return (field.get(instance) as List<View>).filter { it.isShown }.reversed()
    }

    private fun walk(v: View, out: MutableList<View>) {
        if (!v.isShown) return
        out.add(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i), out)
    }

    private fun idName(v: View): String? =
        if (v.id == View.NO_ID) null else runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull()

    /** The view with this id name or text, topmost window first (a text gives its clickable parent). */
    fun find(key: String): View? {
        for (root in windows()) {
            val views = ArrayList<View>().also { walk(root, it) }
            views.lastOrNull { idName(it) == key }?.let { return it }
            views.firstOrNull { it is TextView && it.text.toString() == key }?.let { return clickable(it) }
        }
        return null
    }

    private fun clickable(v: View): View {
        var p: View? = v
        while (p != null && !p.isClickable) p = p.parent as? View
        return p ?: v
    }

    /** The view with this key once it shows: a page that asks the server first builds its fields when the answer comes. */
    fun need(key: String): View = find(key) ?: run {
        until("a view $key") { find(key) != null }
        find(key)!!
    }

    fun tap(key: String) {
        need(key).performClick()
        step()
    }

    /** The first text field of the topmost window that has one (the sign-in screens' name field; the float icon may lie above). */
    fun topField(): android.widget.EditText? = windows().firstNotNullOfOrNull { root ->
        ArrayList<View>().also { walk(root, it) }.firstOrNull { it is android.widget.EditText } as? android.widget.EditText
    }

    fun type(key: String, text: String) {
        (need(key) as? TextView ?: throw AssertionError("$key is no field on ${texts()}")).text = text
    }

    fun texts(): List<String> = windows().flatMap { root ->
        ArrayList<View>().also { walk(root, it) }.mapNotNull { (it as? TextView)?.text?.toString()?.takeIf { t -> t.isNotEmpty() } }
    }

    fun shows(text: String) = texts().any { it.contains(text) }

    /** The text of the last toast shown. */
    fun toast(): String? {
        val t = ShadowToast.getLatestToast() ?: return null
        val v = t.view
        if (v != null) return ArrayList<View>().also { walk(v, it); if (it.isEmpty()) it.add(v) }
            .mapNotNull { (it as? TextView)?.text?.toString() }.joinToString(" ")
        return ShadowToast.getTextOfLatestToast()
    }

    /** Closes every screen left open, so the next test starts clean. */
    fun closeAll() {
        stack.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        stack.clear()
        step()
    }

    companion object {
        private val printed = ByteArrayOutputStream()

        init {
            val console = System.out
            System.setOut(PrintStream(object : OutputStream() {
                override fun write(b: Int) {
                    console.write(b); synchronized(printed) { printed.write(b) }
                }

                override fun write(b: ByteArray, off: Int, len: Int) {
                    console.write(b, off, len); synchronized(printed) { printed.write(b, off, len) }
                }
            }, true))
        }

        /** The last code the server stand-in "sent" by SMS to this phone for this purpose. */
        fun smsCode(phone: String, type: String): String {
            val text = synchronized(printed) { printed.toString() }
            return Regex("""SMS to \S* ?${Regex.escape(phone)} \(${type}\): code (\d+)""").findAll(text).last().groupValues[1]
        }
    }
}
