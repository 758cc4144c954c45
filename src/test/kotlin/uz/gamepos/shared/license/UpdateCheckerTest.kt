/*
 * Serves a folder holding two release files through a local server started over it, then checks
 * that UpdateChecker picks the higher version and reports nothing for an equal one. It also checks
 * that a download has rising progress ending at 1, and that a 404 gives null with no file left
 * behind. The server is stopped in finally, so its port is freed even when an assertion fails.
 */
package uz.gamepos.shared.license

import java.io.File
import kotlin.random.Random
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import uz.gamepos.shared.startStandIn
import uz.gamepos.shared.tempDir

/** Check for a newer version and download it with progress. */
class UpdateCheckerTest {
    @Test
    fun `a newer version is found and downloaded with progress`() = runBlocking {
        val updates = tempDir()
        // The test passes only if 1.9.10 wins over 1.9.7, which it would not under plain string
        // order, so versions must be compared part by part as numbers.
        File(updates, "gamepos-1.9.7.jar").writeBytes(Random.nextBytes(100))
        val newest = Random.nextBytes(50_000)
        File(updates, "gamepos-1.9.10.jar").writeBytes(newest)
        val server = startStandIn(updates)
        try {
            val checker = UpdateChecker()
            val info = checker.checkForUpdate(LicenseManager.APP_VERSION)!!
            assertEquals("1.9.10", info.version)
            // An equal version is not newer, so null comes back.
            assertNull(checker.checkForUpdate("1.9.10"))

            val progress = mutableListOf<Float>()
            val file = checker.downloadUpdate(info.url!!, tempDir()) { progress += it }!!
            assertContentEquals(newest, file.readBytes())
            assertEquals("gamepos-1.9.10.jar", file.name)
            // The callback's last value is exactly 1f, and no value is lower than the one before
            // it.
            assertEquals(1f, progress.last())
            assertTrue(progress.zipWithNext().all { (a, b) -> a <= b })

            val dir = tempDir()
            assertNull(checker.downloadUpdate("${server.base}/update/files/gamepos-2.0.0.jar", dir) {}, "404 is no update")
            // A failed download must leave the target folder empty, with no partial file.
            assertEquals(0, dir.listFiles()!!.size)
        } finally {
            server.stop()
        }
    }
}
