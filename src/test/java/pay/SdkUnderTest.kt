package pay

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import api.RetrofitRequest
import app.account.AccountUtils
import app.account.User
import app.init.SdkBootstrap
import com.blankj.utilcode.util.Utils
import com.example.qiwan.example.ExampleActivity
import com.tencent.mmkv.MMKV
import dradavan.ActivityMonitor
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import network.bean.RequestType
import org.junit.Assert.assertNotNull
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.TestGame
import java.time.Duration

/** The example game with the SDK started as the game starts it, against the shared server stand-in. */
object SdkUnderTest {

    fun start() {
        val app = RuntimeEnvironment.getApplication()
        TestGame.installMetaData(app)
        // init runs once per process: this test's Application becomes the SDK's, with its activity monitor
        Utils.init(app)
        MMKV.initialize(app)
        val monitorRunning = ActivityMonitor.getInstance().started
        SevenPlaySDK.init()
        if (monitorRunning) ActivityMonitor.getInstance().registerLifecycleCallbacks()
        AccountUtils.clearUser()
        if (SevenPlaySDK.getConfigurator().apiEntity == null) {
            // the init job's first call, as SDK init schedules it
            SdkBootstrap.onIntent(app, Intent("GameApi"))
            idleUntil { SevenPlaySDK.getConfigurator().apiEntity != null }
        }
    }

    /** A new player registered with the server stand-in and signed in, as the login screens leave it. */
    fun signIn(): User {
        var user: User? = null
        RetrofitRequest.newBuilder(RequestType(User::class.java)).setUrl("/register")
            .addParams(mapOf("user" to "p" + System.nanoTime() % 1000000000, "pass" to "secret1", "verify" to "secret1", "inv" to ""))
            .setSuccessListener { user = it }
            .build().post()
        idleUntil { user != null }
        AccountUtils.setUser(user!!)
        return user!!
    }

    fun game(): ExampleActivity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()

    fun idleUntil(timeoutMs: Long = 20000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            Thread.sleep(30)
        }
    }

    fun views(root: View, out: MutableList<View> = ArrayList()): List<View> {
        if (root.isShown) {
            out.add(root)
            if (root is ViewGroup) for (i in 0 until root.childCount) views(root.getChildAt(i), out)
        }
        return out
    }

    fun text(activity: Activity, text: String): TextView? =
        views(activity.window.decorView).firstOrNull { it is TextView && it.text.toString() == text } as TextView?

    fun tap(activity: Activity, label: String) {
        val view = text(activity, label)
        assertNotNull("no $label", view)
        view!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** Runs the activity a screen started for a result, and hands its result back to that screen. */
    fun <T : Activity> runForResult(caller: Activity, intent: Intent, cls: Class<T>, act: (T) -> Unit = {}) {
        val child = Robolectric.buildActivity(cls, intent).setup().get()
        act(child)
        idleUntil { child.isFinishing }
        shadowOf(caller).receiveResult(intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
