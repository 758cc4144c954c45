/*
 * Exercises LicenseManager against the server started by startStandIn, which points the library's
 * settings at it. Each test moves user.home to a new temporary folder, so the licence file lands
 * there and tests do not share state. Activating a key is refused. The demo is activated locally,
 * read back by a new manager and cleared. A running HeartbeatService reports the demo as active.
 */
package uz.gamepos.shared.license

import java.io.File
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import uz.gamepos.shared.eventually
import uz.gamepos.shared.startStandIn
import uz.gamepos.shared.tempDir
import uz.gamepos.stubs.StandInServer

/** Licence activation (always refused by the stand-in), demo, validate, heartbeat, clear. */
class LicenseManagerTest {
    /**
     * Saved before any test changes it, so tearDown can put it back.
     */
    private val realHome = System.getProperty("user.home")
    private lateinit var home: File
    private lateinit var server: StandInServer

    @BeforeTest
    fun setUp() {
        home = tempDir()
        // Must be set before a LicenseManager is created, so the licence file is read and written
        // under the temporary home.
        System.setProperty("user.home", home.path)
        // Also sets system properties such as the licence server address, which the library reads.
        server = startStandIn()
    }

    @AfterTest
    fun tearDown() {
        server.stop()
        System.setProperty("user.home", realHome)
    }

    @Test
    fun `a key is refused and nothing is saved`() = runBlocking {
        val manager = LicenseManager()
        // activate returns a Result, so a refusal comes back as a LicenseException rather than
        // being thrown.
        val error = assertIs<LicenseException>(manager.activate("ABCD-1234").exceptionOrNull())
        assertEquals("invalid", error.status)
        assertTrue("ABCD-1234" in error.message!!)
        // A refused key leaves no licence file, so every check that follows reports not activated.
        assertFalse(File(home, ".gamepos/license.dat").exists())
        assertFalse(manager.isLicensed())
        assertEquals(LicenseStatus.NOT_ACTIVATED, manager.validate())
        assertEquals(HeartbeatResult.NOT_ACTIVATED, manager.heartbeat())
        assertFalse(manager.sendOnlineStatus())

        // With no server to reach the failure says so.
        System.setProperty("gamepos.license.url", "http://127.0.0.1:1/api")
        assertEquals("error", (manager.activate("ABCD-1234").exceptionOrNull() as LicenseException).status)
    }

    @Test
    fun `the demo runs for 14 days, survives a restart and is cleared`() = runBlocking {
        val manager = LicenseManager()
        manager.activateDemo()
        assertEquals(LicenseStatus.ACTIVE, manager.validate())
        // Fourteen days remain straight after activation.
        assertEquals(14, manager.getDemoRemainingDays())
        assertTrue(manager.isDemo())
        server.stop() // the demo asks no server
        assertEquals(HeartbeatResult.ACTIVE, manager.heartbeat())

        // A new manager reads the saved licence from the temporary home, as an app restart would.
        val restarted = LicenseManager()
        assertTrue(restarted.isDemo())
        assertEquals(LicenseManager.DEMO_LICENSE_KEY, restarted.getLicenseInfo()!!.licenseKey)

        restarted.clearLicense()
        assertEquals(LicenseStatus.NOT_ACTIVATED, restarted.validate())
        // After clearing, the remaining demo days read 0.
        assertEquals(0, restarted.getDemoRemainingDays())
    }

    @Test
    fun `online status reaches the server`() = runBlocking {
        val manager = LicenseManager()
        manager.activateDemo()
        assertTrue(manager.sendOnlineStatus("online", activeSessions = 2, freeStations = 16, totalStations = 18))
    }

    @Test
    fun `the heartbeat service reports an active demo`() {
        val manager = LicenseManager()
        manager.activateDemo()
        var active: Boolean? = null
        // onStatusChange records the reported state, and the test waits for it to turn true.
        val service = HeartbeatService(manager, onBlocked = {}, onExpired = {}, onStatusChange = { active = it })
        service.start()
        // The first beat comes 30 seconds after start.
        assertTrue(eventually(40_000) { active == true })
        service.stop()
    }
}
