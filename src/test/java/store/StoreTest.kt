/*
 * Defines Device, a signed-in user centre on a phone with read-media permission and the example's
 * media, and uses it to test the store tab's charge flow. Device.tap resets two guards before each
 * tap: the toast utility's last-toast time and the tap debouncer's map, which is reached by
 * reflection. StoreTest's setUp opens the store, opens the charge form and closes its description.
 * Helpers pick proofs, submit the form and read what the stub server keeps. The tests cover preset
 * and custom amounts, pull-to-refresh, load-more after a failure, input filtering and the
 * missing-field messages.
 */
package store

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.loading.LoadingState
import com.bin.david.form.core.SmartTable
import com.blankj.utilcode.util.DebouncingUtils
import com.example.qi.wan.game.xy_365_base.uitl.ToastUtil
import com.example.qi.wan.game.xy_365_base.widgets.loading_layout.LoadingLayout
import com.example.qiwan.example.DeviceMedia
import com.google.gson.JsonObject
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pay.SdkUnderTest
import stubs.server.ApiError
import stubs.server.ChargeEndpoints
import stubs.server.TestGame
import usercentre.Centre

/** A signed-in player's user centre on a phone that holds the example's pictures and video (none if [empty]). */
internal class Device(empty: Boolean = false) {
    val c = Centre()
    val screens get() = c.screens

    init {
        val app = RuntimeEnvironment.getApplication()
        // Both read-media permissions are granted before the user centre opens, so the album can
        // read the installed media.
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO")
        DeviceMedia.install(app, empty)
        // Also cleared before opening, since the map can still hold times left from an earlier
        // test.
        clearTapGuard()
        c.open()
    }

    /** Every shown view with this id name, in screen order. */
    fun all(id: String): List<View> = SdkUnderTest.views(screens.top()!!.window.decorView)
        .filter { it.id != View.NO_ID && runCatching { it.resources.getResourceEntryName(it.id) }.getOrNull() == id }

    /** Taps as a player does, a moment after the last tap (the SDK ignores double taps). */
    fun tap(key: String) {
        // Reset together with the tap guard, so neither timing state carries over from the
        // previous tap.
        ToastUtil.lastToastTime = 0
        clearTapGuard()
        screens.tap(key)
    }

    /** A row ignores a repeat tap for 2 s of the looper clock, which restarts with each test. */
    private fun clearTapGuard() =
        (DebouncingUtils::class.java.getDeclaredField("KEY_MILLIS_MAP").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

    /**
     * The cast fails if no TextView has this id.
     */
    fun text(id: String) = (screens.find(id) as TextView).text.toString()

    /** Scrolls every list to its end, where the proof images are added. */
    fun scrollDown() {
        // Every RecyclerView on screen is scrolled to its last item.
        SdkUnderTest.views(screens.top()!!.window.decorView).filterIsInstance<RecyclerView>()
            .forEach { it.scrollToPosition(it.adapter!!.itemCount - 1) }
        screens.step()
    }
}

/** The store tab and its charge form, run as a player runs them from the user centre. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w640dp-h360dp-xhdpi")
class StoreTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own Device.
     */
    private val d = Device()
    private val screens get() = d.screens

    @Before
    fun setUp() {
        d.tap("Exchange")
        // The table starts empty, which shows as "No messages".
        screens.until("the empty store table") { screens.find("main_apply_order") != null && screens.shows("No messages") }
        d.tap("main_apply_order")
        screens.until("the charge form and its description") { screens.find("read_over") != null }
        // read_over closes the description and shows the form.
        d.tap("read_over")
    }

    @After
    fun tearDown() = d.c.close()

    private fun transfers() = TestGame.server().state
        .store<Map<String, List<JsonObject>>>("transfers") { HashMap() }[d.c.user.uid] ?: emptyList()

    private fun pickImages(count: Int) {
        d.scrollDown()
        d.tap("my_send_issue_pic")
        // At least count, because the grid may hold more boxes than the test picks.
        screens.until("the album grid") { d.all("albumChecked").size >= count }
        repeat(count) { d.all("albumChecked")[it].performClick(); screens.step() }
        d.tap("mCheckItemTextView")
        d.scrollDown()
        // Scrolls again so the proofs are in the drawn part of the list before their delete views
        // are counted.
        screens.until("the picked proofs") { d.all("mDelete").size == count }
    }

    private fun submit() {
        d.tap("mHandOver")
        // Being back on the table, with mTable not selected, shows that the form has closed.
        screens.until("the store table again") { screens.find("main_apply_order") != null && !screens.find("mTable")!!.isSelected }
        assertFalse(screens.shows("No messages"))
    }

    @Test
    fun presetAmountWithTwoProofsAppearsInTheTable() {
        // The preset shows 4.65$ and is recorded by the server as 150.00TWD.
        assertEquals("4.65$", d.text("money"))
        pickImages(2)
        submit()
        assertEquals(listOf("150.00TWD"), transfers().map { it.get("coinMoney").asString })
        // pic holds the image names joined by commas, so two proofs split into two parts.
        assertEquals(2, transfers()[0].get("pic").asString.split(",").size)
    }

    @Test
    fun customAmountGetsItsRate() {
        d.tap("Other amount")
        screens.until("the amount input") { screens.find("mInput") != null }
        screens.type("mInput", "500")
        d.tap("mSureTv")
        // 500 TWD gives 15.50$, the same rate of 0.031 per TWD as the preset: 150 × 0.031 = 4.65.
        screens.until("the rate") { d.text("money") == "15.50$" }
        assertEquals("500.00TWD", d.text("to_money"))
        pickImages(1)
        submit()
        assertEquals(listOf("500.00TWD" to "15.50USD"), transfers().map { it.get("coinMoney").asString to it.get("coinMoneyUsd").asString })
    }

    /** The player's records on the server, to which a test adds [count] reviewed ones. */
    private fun addRecords(count: Int) {
        // Creates the map and the user's list when they are missing, as a concurrent map and a
        // synchronised list.
        val mine = TestGame.server().state.store<MutableMap<String, MutableList<JsonObject>>>("transfers") { ConcurrentHashMap() }
            .getOrPut(d.c.user.uid!!) { Collections.synchronizedList(ArrayList()) }
        repeat(count) {
            mine.add(JsonObject().apply {
                // Each record gets its own order number (T0, T1 and so on) and state "2", named
                // Credited.
                addProperty("orders_num", "T$it"); addProperty("coinMoney", "150.00TWD"); addProperty("coinMoneyUsd", "4.65USD")
                addProperty("state", "2"); addProperty("stateName", "Credited"); addProperty("date", "2024-05-01 10:00")
            })
        }
    }

    /**
     * single fails unless exactly one refresh layout is on screen.
     */
    private fun refresh() = d.all("refreshLayout").filterIsInstance<SmartRefreshLayout>().single()

    /**
     * Counts the rows by reading SmartTable's private rows field.
     */
    private fun rows() = (SmartTable::class.java.getDeclaredField("rows").apply { isAccessible = true }.get(screens.find("table")) as List<*>).size

    @Test
    fun emptyTableIsPulledDownForARecordAddedMeanwhile() {
        d.tap("mNavBack")
        screens.until("the empty store table") { screens.shows("No messages") }
        addRecords(1)
        // autoRefresh acts as a pull-down, so the table fetches again while it still shows the
        // empty state.
        refresh().autoRefresh()
        screens.until("the record") { rows() == 1 && !screens.shows("No messages") }
    }

    @Test
    fun failedLoadMoreKeepsTheRowsAndAsksForThatPageAgain() {
        // Eleven records fill a first page of 10 and a second page of 1, as the waits below
        // expect.
        addRecords(11)
        d.tap("mNavBack")
        screens.until("the first page") { rows() == 10 }
        val server = TestGame.server()
        // the next request fails, and the server's own endpoints come back for the one after
        server.register("/transferPayList") { _, _ -> ChargeEndpoints.register(server); throw ApiError.refused("Busy, try again") }
        refresh().autoLoadMore()
        screens.until("the message") { screens.toast() == "Busy, try again" }
        // Waits for the footer to finish and the loading layout to show content, so the 10 rows
        // stay visible.
        screens.until("the footer closed over the rows") { refresh().state == RefreshState.None && d.all("mLoading").filterIsInstance<LoadingLayout>().single().state == LoadingState.Content }
        refresh().autoLoadMore()
        // Eleven rows after the retry show that the failed page was requested again.
        screens.until("the second page") { rows() == 11 }
    }

    @Test
    fun amountInputsDropAPasteWithTwoPointsAndTakeANumberTypedOverTheSelection() {
        d.tap("Other amount")
        screens.until("the amount input") { screens.find("mInput") != null }
        // Text with two points is dropped whole, which leaves the input empty.
        screens.type("mInput", "1.2.3")
        assertEquals("", d.text("mInput"))
        d.tap("mSureTv")
        d.tap("num_text")
        screens.until("the count input") { screens.find("mInput") != null }
        screens.type("mInput", "100000")
        // the player selects the whole count and types 5 over it
        (screens.find("mInput") as TextView).editableText.replace(0, 6, "5")
        assertEquals("5", d.text("mInput"))
        d.tap("mSureTv")
        screens.until("the new count") { d.text("num_text") == "5" }
    }

    @Test
    fun submitWithoutAmountOrImageGivesTheMessages() {
        // After this tap the form has no amount, as the message shows. The second tap gives it
        // one, and the server then asks for the picture.
        d.tap("300 gold")
        d.tap("mHandOver")
        assertEquals("Please choose an amount first", screens.toast())
        d.tap("300 gold")
        d.tap("mHandOver")
        screens.until("the server's message") { screens.toast() == "Please add a picture of the transfer" }
        // Neither attempt stored a transfer.
        assertEquals(emptyList<JsonObject>(), transfers())
    }
}
