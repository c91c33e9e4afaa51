package com.example.qiwan.example

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PointF
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import stubs.server.TestGame
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.time.Duration

/**
 * Runs the example game under Robolectric and takes typed commands from standard input (see README):
 * screen, tap ID|TEXT [N], drag ID X Y, scroll ID [top], type ID TEXT, enter ID, back, wait MS, shot FILE.png, quit.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-xhdpi", application = ExampleConsole.InstalledGame::class, shadows = [HostJobScheduler::class])
class ExampleConsole {

    /** The example game as installed here: its manifest meta-data point the SDK at the server stand-in. */
    class InstalledGame : ExampleApp() {
        override fun onCreate() {
            System.setProperty("stubs.server.log", "true") // the console shows each request the game sends
            TestGame.installMetaData(this)
            shadowOf(packageManager).getInternalMutablePackageInfo(packageName).versionName = "1.0" // the game's own version
            data.remote.RetrofitClient.apiHost = TestGame.server().baseUrl() // TikTok's open API: the stand-in on the same server
            // the player allowed the game to read the device's pictures and videos
            shadowOf(this).grantPermissions("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO")
            println("server stand-in: " + TestGame.server().baseUrl())
            DeviceMedia.install(this) // the phone's pictures and videos, as MediaStore serves them
            DeviceBrowser.install(this) // the phone's browser, for the web pages the game opens outside itself
            super.onCreate()
        }
    }

    private val stack = ArrayList<ActivityController<out Activity>>()

    @Test
    fun run() {
        launch(Intent(RuntimeEnvironment.getApplication(), ExampleActivity::class.java))
        settle(500)
        println("ready: screen | tap ID|TEXT [N] | drag ID X Y | scroll ID [top] | type ID TEXT | enter ID | back | wait MS | shot FILE.png | quit")
        val input = BufferedReader(InputStreamReader(System.`in`))
        while (true) {
            print("> "); System.out.flush()
            val line = input.readLine()?.trim() ?: break
            if (line.isEmpty()) continue
            val cmd = line.substringBefore(' ')
            val arg = line.substringAfter(' ', "").trim()
            try {
                when (cmd) {
                    "quit", "exit" -> return
                    "screen" -> printScreen()
                    "tap" -> {
                        // a last word that is a number picks the Nth match: tap Claim 2
                        val n = arg.substringAfterLast(' ', "").toIntOrNull()
                        val view = n?.let { find(arg.substringBeforeLast(' '), it) } ?: find(arg)
                        println(if (view?.let { tap(it) } != null) "tapped $arg" else "no view $arg")
                    }
                    "drag" -> {
                        val words = arg.split(' ')
                        val view = find(words[0])
                        view?.let { touch(it, PointF(words[1].toFloat(), words[2].toFloat())) }
                        println(if (view != null) "dragged" else "no view ${words[0]}")
                    }
                    "scroll" -> println(if (find(arg.substringBefore(' '))?.let { scroll(it, arg.endsWith(" top")) } == true) "scrolled" else "no list $arg")
                    "enter" -> {
                        val field = find(arg) as? TextView
                        field?.onEditorAction(field.imeOptions and EditorInfo.IME_MASK_ACTION)
                        println(if (field != null) "entered" else "no field $arg")
                    }
                    "type" -> {
                        val view = find(arg.substringBefore(' ')) as? TextView
                        view?.text = arg.substringAfter(' ', "")
                        println(if (view != null) "typed" else "no field ${arg.substringBefore(' ')}")
                    }
                    "back" -> back()
                    "wait" -> settle(arg.toLongOrNull() ?: 1000)
                    "shot" -> println("saved " + shot(File(arg.ifEmpty { "screen.png" })))
                    else -> println("unknown command: $cmd")
                }
            } catch (e: Throwable) {
                println("error: $e")
            }
            settle(300)
            printToast()
        }
    }

    private var toastsSeen = 0

    /** The toast shown since the last command, as the player sees it. */
    private fun printToast() {
        if (ShadowToast.shownToastCount() == toastsSeen) return
        toastsSeen = ShadowToast.shownToastCount()
        println("toast: " + ShadowToast.getTextOfLatestToast())
    }

    /** The intent each activity was started with, and the activity that started it. */
    private val startedBy = HashMap<Activity, Pair<Intent, Activity?>>()

    private fun launch(intent: Intent) {
        val name = (intent.component ?: intent.resolveActivity(RuntimeEnvironment.getApplication().packageManager))?.className ?: return
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(name) as Class<out Activity>
        val caller = top()
        stack.lastOrNull()?.pause()
        val controller = Robolectric.buildActivity(cls, intent).setup()
        startedBy[controller.get()] = intent to caller
        stack.add(controller)
    }

    /** Hands a finished activity's result to the activity that started it for one. */
    private fun deliverResult(finished: Activity) {
        val (intent, caller) = startedBy.remove(finished) ?: return
        if (caller == null || caller.isFinishing) return
        val done = shadowOf(finished)
        runCatching { shadowOf(caller).receiveResult(intent, done.resultCode, done.resultIntent) }
    }

    private fun top(): Activity? = stack.lastOrNull()?.get()

    /** Runs the main looper for [ms] of clock time, starting activities and closing finished ones. */
    private fun settle(ms: Long) {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var left = ms
        while (left >= 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            while (true) launch(app.nextStartedActivity ?: break)
            stack.filter { it.get().isFinishing }.forEach { c ->
                val wasTop = c === stack.last()
                c.pause().stop().destroy()
                stack.remove(c)
                deliverResult(c.get())
                if (wasTop) stack.lastOrNull()?.resume()
            }
            drawFrame()
            Thread.sleep(50)
            left -= 50
        }
    }

    /** Every window on screen, the topmost last: activities, dialogs, popups. */
    @Suppress("UNCHECKED_CAST")
    private fun roots(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val field = global.getDeclaredField("mViews").apply { isAccessible = true }
        return (field.get(instance) as List<View>).filter { it.isShown }
    }

    private fun idName(v: View): String? =
        if (v.id == View.NO_ID) null else runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull()

    private fun walk(v: View, out: MutableList<View>) {
        if (!v.isShown) return
        out.add(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i), out)
    }

    /** The [n]th view (in screen order) with this id, text or part of a text, topmost window first. */
    private fun find(key: String, n: Int = 1): View? {
        for (root in roots().reversed()) {
            val views = ArrayList<View>().also { walk(root, it) }
            for (matches in listOf(views.filter { idName(it) == key },
                    views.filter { it is TextView && it.text.toString() == key }.map { clickable(it) },
                    views.filter { it is TextView && it.text.toString().contains(key) }.map { clickable(it) })) {
                val onScreen = matches.distinct().sortedWith(compareBy({ at(it)[1] }, { at(it)[0] }))
                if (onScreen.size >= n) return onScreen[n - 1]
            }
        }
        return null
    }

    private fun at(v: View) = IntArray(2).also { v.getLocationOnScreen(it) }

    /** The view itself, or the nearest clickable parent of a text (or its row in a list). */
    private fun clickable(v: View): View {
        var p: View? = v
        while (p != null && !p.isClickable && p.parent !is AdapterView<*>) p = p.parent as? View
        return p ?: v
    }

    /**
     * A finger's tap: down and up at the centre of the view's visible part, through its window. Where
     * no finger reaches it (out of view, or nothing in its window takes the touch), a list row is
     * picked through its list and a view with a click listener is clicked.
     */
    private fun tap(v: View) {
        if (touch(v)) return
        val list = v.parent as? AdapterView<*>
        if (list != null && !v.isClickable) list.getPositionForView(v).let { list.performItemClick(v, it, list.getItemIdAtPosition(it)) }
        else if (v.hasOnClickListeners()) v.performClick()
    }

    /**
     * A finger put down on [v]'s centre through its window, moved in a few steps to [to] on screen (a
     * drag) if given, and lifted; false if nothing in the window took it.
     */
    private fun touch(v: View, to: PointF? = null): Boolean {
        val visible = Rect()
        if (!v.getGlobalVisibleRect(visible)) return false
        val root = v.rootView
        val window = at(root)
        val start = PointF(window[0] + visible.exactCenterX(), window[1] + visible.exactCenterY())
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, p: PointF): Boolean {
            val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, p.x, p.y, 0)
            event.offsetLocation(-window[0].toFloat(), -window[1].toFloat()) // raw: on screen; x, y: in the window
            return root.dispatchTouchEvent(event).also { event.recycle() }
        }
        var taken = send(MotionEvent.ACTION_DOWN, start)
        var last = start
        if (to != null) for (step in 1..4) {
            last = PointF(start.x + (to.x - start.x) * step / 4, start.y + (to.y - start.y) * step / 4)
            taken = send(MotionEvent.ACTION_MOVE, last) || taken
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        }
        return send(MotionEvent.ACTION_UP, last) || taken
    }

    /** Scrolls the list or scroll view (the view itself or the nearest one around it) to its end, or to its top. */
    private fun scroll(v: View, top: Boolean): Boolean {
        var p: View? = v
        while (p != null && p !is RecyclerView && p !is AbsListView && p !is ScrollView) p = p.parent as? View
        when (p) {
            is RecyclerView -> p.scrollToPosition(if (top) 0 else (p.adapter?.itemCount ?: 1) - 1)
            is AbsListView -> p.setSelection(if (top) 0 else p.count - 1)
            is ScrollView -> p.scrollTo(0, if (top) 0 else Int.MAX_VALUE) // kept within the content
            else -> return false
        }
        return true
    }

    /** The device's back key: the topmost window above the activity that takes it (a popup or dialog) closes first. */
    private fun back() {
        val activity = top()?.window?.decorView
        for (root in roots().reversed()) {
            if (root === activity) break
            val down = root.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            if (root.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)) || down) return
        }
        top()?.onBackPressed()
    }

    /**
     * Records the top screen's views that were invalidated since the last frame, as the device's renderer
     * does every frame (drawers and scrollers move while drawn); views that did not change are not drawn again.
     */
    private fun drawFrame() {
        top()?.window?.decorView?.updateDisplayListIfDirty()
    }

    private fun printScreen() {
        println("activity: ${top()?.javaClass?.name}")
        for (root in roots()) {
            println("window: ${root.javaClass.simpleName}")
            val views = ArrayList<View>().also { walk(root, it) }
            for (v in views) {
                val id = idName(v)
                val text = (v as? WebView)?.let { "url:" + shadowOf(it).lastLoadedUrl } ?: (v as? TextView)?.let { t -> t.text?.toString()?.takeIf { it.isNotEmpty() } ?: (t as? EditText)?.hint?.let { "hint:$it" } }
                if (id != null || text != null) println("  ${v.javaClass.simpleName}" + (id?.let { " #$it" } ?: "") + (text?.let { " \"$it\"" } ?: ""))
            }
        }
    }

    private fun shot(file: File): String {
        val windows = roots()
        val base = top()?.window?.decorView ?: windows.first()
        val bitmap = Bitmap.createBitmap(base.width.coerceAtLeast(1), base.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.BLACK)
        for (w in windows) {
            val pos = at(w)
            canvas.save()
            canvas.translate(pos[0].toFloat(), pos[1].toFloat())
            w.draw(canvas)
            canvas.restore()
        }
        file.absoluteFile.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.absolutePath
    }
}

/**
 * The device's media, as a phone's MediaStore holds them: a few pictures in two folders and a video,
 * written as files under the external storage and served by a small "media" provider.
 */
class DeviceMedia : android.content.ContentProvider() {

    /** One MediaStore row: column name to value. */
    private val rows = ArrayList<Map<String, Any?>>()

    override fun onCreate() = true

    override fun query(uri: android.net.Uri, projection: Array<out String>?, selection: String?,
                       selectionArgs: Array<out String>?, sortOrder: String?): android.database.Cursor {
        val video = uri.pathSegments.contains("video")
        val columns = projection ?: arrayOf(android.provider.MediaStore.MediaColumns.DATA)
        val cursor = android.database.MatrixCursor(columns)
        rows.filter { (it["mime_type"] as String).startsWith("video/") == video }
            .forEach { row -> cursor.addRow(columns.map { row[it] }) }
        return cursor
    }

    override fun getType(uri: android.net.Uri): String? = null
    override fun insert(uri: android.net.Uri, values: android.content.ContentValues?): android.net.Uri? = null
    override fun delete(uri: android.net.Uri, selection: String?, selectionArgs: Array<out String>?) = 0
    override fun update(uri: android.net.Uri, values: android.content.ContentValues?, selection: String?,
                        selectionArgs: Array<out String>?) = 0

    private fun add(file: File, mime: String, added: Long, duration: Long = 0) {
        rows.add(mapOf("_data" to file.absolutePath, "bucket_display_name" to file.parentFile?.name,
            "mime_type" to mime, "date_added" to added, "latitude" to 0f, "longitude" to 0f,
            "_size" to file.length(), "duration" to duration))
    }

    companion object {
        /** Registers the media provider; with [empty] the device has no pictures or videos. */
        fun install(context: android.content.Context, empty: Boolean = false): DeviceMedia {
            val media = Robolectric.setupContentProvider(DeviceMedia::class.java, "media")
            if (empty) return media
            val root = android.os.Environment.getExternalStorageDirectory()
            val colors = listOf(Color.rgb(220, 80, 60), Color.rgb(60, 140, 220), Color.rgb(80, 180, 90), Color.rgb(240, 190, 40))
            colors.forEachIndexed { i, color ->
                val file = File(root, (if (i < 3) "DCIM/Camera" else "Pictures/Screenshots") + "/IMG_00${i + 1}.png")
                file.parentFile?.mkdirs()
                val bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888)
                Canvas(bitmap).drawColor(color)
                FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                media.add(file, "image/png", 1_700_000_000L + i * 60)
            }
            val video = File(root, "DCIM/Camera/VID_001.mp4")
            // an MP4 file's header box; the player has no decoder here anyway
            video.writeBytes(byteArrayOf(0, 0, 0, 24) + "ftypmp42".toByteArray() + ByteArray(12))
            media.add(video, "video/mp4", 1_700_000_500L, duration = 5_000)
            return media
        }
    }
}

/**
 * The device's browser, a plain stand-in: it opens the http and https pages the game hands to the
 * device (a bank's pay page, an update's download link) and shows their address; back returns to the game.
 */
class DeviceBrowser : Activity() {

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = intent.dataString })
    }

    companion object {
        /** Makes the browser known to the package manager as the app for http and https pages, as a phone's is. */
        fun install(context: android.content.Context) {
            val browser = android.content.ComponentName(context, DeviceBrowser::class.java)
            shadowOf(context.packageManager).addActivityIfNotPresent(browser)
            shadowOf(context.packageManager).addIntentFilterForActivity(browser, android.content.IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addCategory(Intent.CATEGORY_BROWSABLE)
                addDataScheme("http")
                addDataScheme("https")
            })
        }
    }
}
