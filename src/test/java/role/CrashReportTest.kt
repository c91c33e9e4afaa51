package role

import android.content.Intent
import app.crash.CrashHandler
import app.init.SdkBootstrap
import logging.LogWriter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pay.SdkUnderTest
import pay.SdkUnderTest.idleUntil
import stubs.server.TestGame

/** A crash is kept by CrashHandler and sent with /error by the next config sync, then forgotten. */
@RunWith(RobolectricTestRunner::class)
class CrashReportTest {

    @Test
    fun crashIsUploadedByTheNextConfigSync() {
        SdkUnderTest.start()
        val reports = TestGame.server().state.crashReports
        CrashHandler.getInstance().handleException(IllegalStateException("example game crashed"))
        idleUntil { LogWriter.getCrashInfo().contains("example game crashed") }
        // the next start's config sync, as the init job runs it
        SdkBootstrap.onIntent(RuntimeEnvironment.getApplication(), Intent("com.sdk.app.global.action.Seven_PlAY_CONFIG"))
        idleUntil { LogWriter.getCrashInfo().isEmpty() }
        assertTrue(synchronized(reports) { reports.any { it.contains("example game crashed") } })
        val count = synchronized(reports) { reports.size }
        SdkBootstrap.reportError()
        Thread.sleep(300)
        assertEquals(count, synchronized(reports) { reports.size })
    }
}
