/*
 * Drives the SDK's user centre for a test. open() starts the SDK under test, signs a player in and
 * clears both the game config and the menu red data. It then fetches both again and waits until
 * they arrive, installs a login-exit listener that counts its calls in exits, and opens the centre
 * from the host screen. It returns the centre once it is on top. Tests then act on it through tap,
 * row, waitFor and toastSays, which all go through the shared Screens, and finish with close(),
 * which closes the screens and clears the stored user.
 */
package usercentre

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import app.account.AccountUtils
import app.account.User
import app.init.SdkBootstrap
import com.example.qi.wan.game.xy_365_base.uitl.ToastUtil
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.gift_bag.GiftBagV2Activity
import com.example.qiwan.sdk.main.login.delegate.UserLoginExit
import login.Screens
import pay.SdkUnderTest

/** The example game with a signed-in player, /config and /menuRed loaded, and the user centre opened as the game opens it. */
class Centre {

    val screens = Screens()
    lateinit var host: Activity
    lateinit var user: User
    var exits = 0

    fun open(beforeOpening: () -> Unit = {}): GiftBagV2Activity {
        SdkUnderTest.start()
        user = SdkUnderTest.signIn()
        // Setting both to null first makes the wait below hold until this run's fetches have
        // filled them, not values left by an earlier test.
        SevenPlaySDK.getConfigurator().setGameConfig(null).setMenuRed(null)
        SdkBootstrap.fetchConfig()
        SdkBootstrap.fetchMenuRed()
        SdkUnderTest.idleUntil { SevenPlaySDK.getConfigurator().gameConfig != null && SevenPlaySDK.getConfigurator().menuRed != null }
        host = screens.host()
        SevenPlaySDK.userEvent().userLoginExit = object : UserLoginExit {
            override fun onLoginExit() {
                exits++
            }
        }
        // Runs after the data has arrived but before the centre opens, so a test can alter loaded
        // state (for example clear menu red) that the centre will read.
        beforeOpening()
        SevenPlaySDK.userEvent().enterUserCenter(host)
        screens.until("the user centre") { screens.top() is GiftBagV2Activity }
        return screens.top() as GiftBagV2Activity
    }

    fun close() {
        screens.closeAll()
        AccountUtils.clearUser()
    }

    fun tap(key: String) {
        ToastUtil.lastToastTime = 0
        screens.tap(key)
    }

    fun waitFor(text: String) = screens.until("'$text'") { screens.shows(text) }

    fun toastSays(text: String) = screens.until("a toast '$text'") { screens.toast()?.contains(text) == true }

    /** Records the top screen's invalidated views, as the device's renderer does each frame (the drawer settles while drawn). */
    fun drawFrame() {
        screens.top()?.window?.decorView?.updateDisplayListIfDirty()
    }

    /** Taps the profile row (or list row) that shows this text. */
    fun row(text: String) {
        val list = view("mListView") as ListView
        // Only the list's laid-out children are searched, so the row must be on screen; first
        // throws when no child shows the text.
        val i = (0 until list.childCount).first { i -> texts(list.getChildAt(i)).contains(text) }
        // Child indexes count from the first visible row, so the adapter position adds
        // firstVisiblePosition: child 2 with firstVisiblePosition 3 is position 5.
        list.performItemClick(list.getChildAt(i), list.firstVisiblePosition + i, 0)
        screens.step()
    }

    fun view(key: String): View = screens.need(key)
}

/**
 * Collects texts depth first in child order; a view that is neither a TextView nor a ViewGroup
 * adds nothing.
 */
fun texts(v: View): List<String> = if (v is TextView) listOf(v.text.toString())
else if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else emptyList()
