/*
 * Runs BackupService against a database file in a temporary folder, with older backups planted in
 * a backups folder beside it. The tests check that a new backup trims that folder to the seven
 * newest files. They also check that restore puts a chosen backup's content back and removes
 * license.dat beside the database. A last test checks that a backup taken while a change sits only
 * in SQLite's write-ahead log still holds that change.
 */
package uz.gamepos.shared.service

import java.io.File
import java.sql.DriverManager
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import uz.gamepos.shared.DriverFactory
import uz.gamepos.shared.db.DatabaseFactory
import uz.gamepos.shared.seededClub
import uz.gamepos.shared.tempDir

/** Hourly local copies, the newest seven kept, restore from a file. */
class BackupServiceTest {
    private val dir = tempDir()
    private val db = File(dir, "gamepos.db").apply { writeText("joriy") }
    private val service = BackupService(db.path)
    private val backups = File(dir, "backups")

    /** Older backups, one an hour, the first the oldest. */
    private fun olderBackups(count: Int): List<File> = (1..count).map { i ->
        File(backups, "gamepos_2026-01-01_0$i-00.db").apply {
            writeText("eski $i")
            // The i-th file is count − i + 1 hours old, so with eight files the first is eight
            // hours old and the eighth one hour old.
            setLastModified(System.currentTimeMillis() - (count - i + 1) * 3_600_000L)
        }
    }

    @Test
    fun `a backup is written and only the newest seven are kept`() {
        // Eight old files plus the new one make nine; keeping seven drops the first two.
        val old = olderBackups(8)
        assertTrue(service.backup())
        val kept = backups.listFiles()!!.filter { it.name.endsWith(".db") }
        assertEquals(7, kept.size)
        assertFalse(old[0].exists() || old[1].exists())
        // The newest file by modified time is the backup just written, holding the live file's
        // text.
        assertEquals("joriy", kept.maxBy { it.lastModified() }.readText())
    }

    @Test
    fun `the oldest backup and one made this minute are both restored`() {
        val oldest = olderBackups(7).first()
        File(dir, "license.dat").writeText("x")
        assertTrue(service.restoreFromFile(oldest))
        assertEquals("eski 1", db.readText())
        assertFalse(File(dir, "license.dat").exists())

        db.writeText("yangi")
        service.backup()
        // The newest file by modified time is the backup just made.
        val thisMinute = backups.listFiles()!!.maxBy { it.lastModified() }
        // The live file changes again, so the restore must bring back the earlier text.
        db.writeText("keyingi")
        assertTrue(service.restoreFromFile(thisMinute))
        assertEquals("yangi", db.readText())
    }

    @Test
    fun `changes still in the WAL come back with the restored backup`() {
        val file = File(tempDir(), "gamepos.db")
        val club = seededClub(file)
        // Another open connection keeps the change in the WAL, unmerged into the main file.
        val reader = DriverManager.getConnection("jdbc:sqlite:${file.path}").apply { createStatement().execute("SELECT 1") }
        SettingsServiceImpl(club.database).set("club_name", "Yangi klub")
        val service = BackupService(file.path)
        // The backup must carry the change that exists only in the WAL.
        assertTrue(service.backup())
        val backup = File(file.parentFile, "backups").listFiles()!!.single { it.name.endsWith(".db") }
        SettingsServiceImpl(club.database).set("club_name", "Keyingi")
        // Both connections close before the restore so nothing holds the file open.
        reader.close()
        club.driver.close()

        assertTrue(service.restoreFromFile(backup))
        val driver = DriverFactory.createDriver(file.path)
        // A fresh driver reads the restored file and must see the value saved before the backup,
        // not the later one.
        assertEquals("Yangi klub", SettingsServiceImpl(DatabaseFactory(driver).createDatabase()).get("club_name"))
        driver.close()
    }
}
