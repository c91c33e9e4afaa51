/*
 * Checks the game's role reports against the stub server. When signed out, a report only opens the
 * login screen. When signed in, three role states are each built with the SDK's role builder and
 * submitted over the game activity. The server stores each one per user under a "server/name" key,
 * and each one logs an attribution event. roles reads that store for one uid, creating it empty if
 * needed.
 */
package role

import app.account.AccountUtils
import com.appsflyer.AppsFlyerLib
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.login.UserLoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pay.SdkUnderTest
import pay.SdkUnderTest.game
import pay.SdkUnderTest.idleUntil
import pay.SdkUnderTest.nextStarted
import pay.SdkUnderTest.tap
import stubs.server.RoleEndpoints
import stubs.server.TestGame

/** The game's role reports: the server keeps each role, and create/level events reach AppsFlyer. */
@RunWith(RobolectricTestRunner::class)
class RoleReportTest {

    @Before
    fun setUp() = SdkUnderTest.start()

    @After
    fun tearDown() = AccountUtils.clearUser()

    /**
     * The store maps uid to "server/name" keys, and each key to the role's fields. A user with no
     * roles gives an empty map.
     */
    private fun roles(uid: String): Map<String, Map<String, String>> =
        TestGame.server().state.store<MutableMap<String, Map<String, Map<String, String>>>>(RoleEndpoints.ROLES) { HashMap() }[uid] ?: emptyMap()

    @Test
    fun signedOutReportOpensLoginAndSendsNothing() {
        tap(game(), "Upload role")
        assertEquals(UserLoginActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun eachStateIsStoredAndReachesAttribution() {
        val user = SdkUnderTest.signIn()
        val game = game()
        val events = AppsFlyerLib.getInstance().loggedEvents
        val states = listOf("Created" to { r: app.role.RoleInfo -> r.createRole() },
            "LoggedIn" to { r: app.role.RoleInfo -> r.logIn() }, "Up" to { r: app.role.RoleInfo -> r.upLoad() })
        for ((name, state) in states) {
            val before = events.size
            // The role's name is set to the state label, so each state gets its own "s1/…" key.
            state(SevenPlaySDK.onGameRole().onUpLoadRole().setName(name).setServer("s1").setLevel("12").setGid("g1").setArea("a1"))
                .submitting(game)
            // Waiting for a new event before the next report keeps the three submissions in order.
            idleUntil { events.size > before }
        }
        // The server numbers the states in submission order: Created is "1", LoggedIn is "2" and
        // Up is "3".
        assertEquals(mapOf("s1/Created" to "1", "s1/LoggedIn" to "2", "s1/Up" to "3"), roles(user.uid!!).mapValues { it.value["state"] })
        assertEquals("12", roles(user.uid!!)["s1/Up"]!!["level"])
        // Creating a role logs a registration event, while log-in and upload each log a level
        // event.
        assertEquals(listOf("af_complete_registration", "af_level_achieved", "af_level_achieved"), events.takeLast(3).map { it.key })
    }
}
