/*
 * Checks the request path end to end under Robolectric: setUp prepares MMKV, GameConfig and extra
 * routes on the local test server, send posts a request and blocks until one of its three
 * listeners fires, and await pumps the main looper meanwhile because answers are delivered there.
 * Each test reads which listener fired from an Outcome and then checks its value, code or message.
 */
package api

import app.account.AccountUtils
import app.account.User
import app.url.GameConfig
import com.example.qi.wan.game.xy_365_base.uitl.GameConfigBean
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.tencent.mmkv.MMKV
import network.bean.RequestType
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.PlatformServer
import stubs.server.TestGame
import java.net.ServerSocket
import app.net2.PersistentCookieJar
import okhttp3.Cookie
import okhttp3.HttpUrl
import java.nio.file.Files
import java.util.concurrent.CountDownLatch

/**
 * Requests built by RequestBuilder go to the server stand-in, which reads them as the SDK writes
 * them, and the answers come back through ResponseCallback by the envelope rules: code 200 with
 * data gives the typed result (a String result also reaches a listener set with
 * setSuccessListener), data {} or [] and any other code give onError, no answer gives onFailure.
 */
@RunWith(RobolectricTestRunner::class)
class RequestBuilderServerTest {

    private lateinit var server: PlatformServer

    /**
     * Holds one request's result: how is "success", "error" or "failure", set by whichever
     * listener fired, and done opens after it so send can wait.
     */
    private class Outcome<T> {
        val done = CountDownLatch(1)
        var how = ""
        var value: T? = null
        var code = 0
        var message: String? = null
    }

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        server = TestGame.server()
        TestGame.installMetaData(app)
        MMKV.initialize(app)
        GameConfig.getInstance().ensureReady()
        // Extra routes for the envelope cases: an empty object and an empty array as data, a text
        // result built from the word parameter, and a handler that returns null.
        server.register("/test/emptyObject") { _, _ -> JsonObject() }
            .register("/test/emptyArray") { _, _ -> JsonArray() }
            .register("/test/text") { request, _ -> "echo " + request.opt("word") }
            .register("/test/nothing") { _, _ -> null }
    }

    @After
    fun tearDown() {
        // Leaves no logged-in user behind for the tests that run next in this process.
        AccountUtils.clearUser()
    }

    /**
     * Waits for any listener; if none fires in time the assertion fails with the path in its
     * message, so a returned Outcome has always fired.
     */
    private fun <T : Any> send(type: RequestType<T>, path: String, vararg params: Pair<String, Any>): Outcome<T> {
        val out = Outcome<T>()
        RetrofitRequest.newBuilder(type)
            .setUrl(path)
            .addParams(mapOf(*params))
            .setSuccessListener { out.how = "success"; out.value = it; out.done.countDown() }
            .setErrorListener { code, msg -> out.how = "error"; out.code = code; out.message = msg; out.done.countDown() }
            .setFailureListener { out.how = "failure"; out.done.countDown() }
            .build()
            .post()
        assertTrue("no answer to $path", await(out.done))
        return out
    }

    /** Answers come back on the main looper, as on a device: runs it until [latch] opens. */
    private fun await(latch: CountDownLatch): Boolean {
        // The 30 s bound keeps a lost answer from hanging the test; each 20 ms round idles the
        // main looper so posted callbacks run.
        val deadline = System.currentTimeMillis() + 30_000
        while (latch.count > 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return latch.count == 0L
    }

    @Test
    fun typedResultComesBackAndItsTokenLogsIn() {
        // The nanoTime suffix keeps registrations from colliding on one name.
        val name = "player" + System.nanoTime()
        val registered = send(RequestType(User::class.java), "/register",
            "user" to name, "pass" to "secret1", "verify" to "secret1", "inv" to "")
        assertEquals("success", registered.how)
        val user = registered.value!!
        assertEquals(name, user.nick)
        assertNotNull(user.uid)

        // The token in the reply is encrypted for this device; the SDK decrypts it and sends it back.
        AccountUtils.setUser(user)
        val token = AccountUtils.getToken()
        assertTrue(token.isNotEmpty())
        val again = send(RequestType(User::class.java), "/token", "uid" to user.uid!!, "token" to token)
        assertEquals("success", again.how)
        assertEquals(user.uid, again.value!!.uid)

        // The typed config must carry the companyInformation held in the server state's config
        // catalogue.
        val config = send(RequestType(GameConfigBean::class.java), "/config")
        assertEquals(server.state.catalogueObject("config").get("companyInformation").asString,
            config.value!!.getCompanyInformation())
    }

    @Test
    fun stringResultsReachTheSuccessListener() {
        assertEquals("echo hi", send(RequestType(), "/test/text", "word" to "hi").value)
        // A handler returning null still counts as success, with the empty string as its result.
        assertEquals("", send(RequestType(), "/test/nothing").value)
        val sms = send(RequestType(), "/sms", "user" to "13800000000", "type" to "login", "sms_area" to "+86")
        assertEquals("login", com.google.gson.JsonParser.parseString(sms.value).asJsonObject.get("type").asString)

        // setCallback listeners get the same text
        val latch = CountDownLatch(1)
        var text: String? = null
        RetrofitRequest.newBuilder(RequestType()).setUrl("/test/text").addParam("word", "cb")
            .setCallback { text = it; latch.countDown() }.build().post()
        assertTrue(await(latch))
        assertEquals("echo cb", text)
    }

    @Test
    fun emptyDataAndOtherCodesAreErrors() {
        val emptyObject = send(RequestType(GameConfigBean::class.java), "/test/emptyObject")
        assertEquals("error", emptyObject.how)
        // Empty data is an error though the code is 200, and the error listener receives that 200.
        assertEquals(200, emptyObject.code)
        val emptyArray = send(RequestType(), "/test/emptyArray")
        assertEquals("error", emptyArray.how)
        assertEquals(200, emptyArray.code)

        // Code 201 reaches the error listener with the server's message unchanged.
        val wrongPassword = send(RequestType(User::class.java), "/login", "user" to "nobody", "pass" to "x")
        assertEquals("error", wrongPassword.how)
        assertEquals(201, wrongPassword.code)
        assertEquals("Wrong account or password", wrongPassword.message)
    }

    @Test
    fun theBaseUrlReadBeforeEnsureReadyIsTheManifestsUrl() {
        // A new GameConfig that was never made ready must give the same base URL as the instance
        // setUp readied.
        assertEquals(GameConfig.getInstance().gameBaseUrl, GameConfig().gameBaseUrl)
    }

    @Test
    fun aDiskOnlyCookieJarKeepsAHostsEarlierCookies() {
        val jar = PersistentCookieJar(Files.createTempDirectory("cookies").toFile(), Long.MAX_VALUE, false)
        val url = HttpUrl.get(TestGame.server().baseUrl())
        // The second save, with another cookie name, must add to the first rather than replace it.
        jar.saveCookies(url, listOf(Cookie.parse(url, "session=s1")!!))
        jar.saveCookies(url, listOf(Cookie.parse(url, "lang=en")!!))
        assertEquals(setOf("session", "lang"), jar.loadCookies(url).map { it.name() }.toSet())
    }

    @Test
    fun noAnswerIsAFailure() {
        // Binding port 0 and closing the socket yields a port nothing listens on, so the
        // connection is refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        val config = GameConfig.getInstance()
        val apiEntity = config.apiEntity
        config.setGameApi(null)
        try {
            val out = send(RequestType(), "http://127.0.0.1:$closedPort/config")
            assertEquals("failure", out.how)
        } finally {
            config.setGameApi(apiEntity)
        }
    }
}
