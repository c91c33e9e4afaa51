package usercentre

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import android.widget.ListView
import app.account.AccountUtils
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.gift_bag.GiftBagV2Activity
import login.Screens
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pay.SdkUnderTest

@RunWith(RobolectricTestRunner::class)
class UserCentreTest {
    private val screens = Screens()
    private lateinit var host: Activity

    @Before
    fun setUp() {
        SdkUnderTest.start()
        SdkUnderTest.signIn()
        host = screens.host()
    }

    @After
    fun tearDown() {
        screens.closeAll()
        AccountUtils.clearUser()
    }

    private fun dump(v: View, depth: Int = 0) {
        val id = if (v.id == View.NO_ID) "" else runCatching { v.resources.getResourceEntryName(v.id) }.getOrDefault("")
        println("  ".repeat(depth) + v.javaClass.simpleName + " #" + id + " vis=" + v.visibility + " a=" + v.alpha + " " + v.width + "x" + v.height + ((v as? android.widget.TextView)?.text?.let { " \"$it\"" } ?: ""))
        if (v is ViewGroup && depth < 14) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }

    @Test
    fun explore() {
        SevenPlaySDK.userEvent().enterUserCenter(host)
        screens.until("user centre") { screens.top() is GiftBagV2Activity }
        screens.until("profile") { screens.shows("Balance") }
        repeat(40) { screens.step() }
        dump(screens.top()!!.window.decorView)
        screens.tap("Gifts")
        repeat(60) { screens.step() }
        dump(screens.top()!!.window.decorView)
    }
}
