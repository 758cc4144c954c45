/*
 * Keeps timestamped copies of the database file, with its -wal and -shm sidecars, in a backups
 * folder beside it. Copies are made hourly and on demand, and only the seven newest are kept.
 * `start` runs the loop on an IO coroutine scope, and `stop` cancels that scope. `restoreFromFile`
 * saves the current state through `backup` before overwriting the live file with a chosen copy.
 */
package uz.gamepos.shared.service

import io.github.aakira.napier.Napier
import java.io.File
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class BackupService(
    private val dbPath: String = File(System.getProperty("user.home"), ".gamepos/gamepos.db").absolutePath
) {
    companion object {
        private const val BACKUP_INTERVAL_MS = 60 * 60 * 1000L  // 1 soat
        private const val MAX_BACKUPS = 7                        // oxirgi 7 ta backup saqlanadi
    }

    private val backupDir = File(File(dbPath).parentFile, "backups")
    /**
     * After `stop` cancels this scope, later launches never run, so calling `start` again after
     * `stop` makes no more backups.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm")

    init {
        backupDir.mkdirs()
    }

    fun start() {
        Napier.d("BackupService started — backups: ${backupDir.absolutePath}")
        // The first copy is made right away, then one every hour until cancellation interrupts
        // `delay`.
        scope.launch {
            backup()
            while (isActive) {
                delay(BACKUP_INTERVAL_MS)
                backup()
            }
        }
    }

    fun stop() = scope.cancel()

    fun backup(): Boolean {
        return try {
            val dbFile = File(dbPath)
            if (!dbFile.exists()) {
                Napier.w("BackupService: DB fayl topilmadi — $dbPath")
                return false
            }

            val timestamp = LocalDateTime.now().format(formatter)
            // Names only go down to the minute, so two backups in the same minute write the same
            // file and the later one overwrites the earlier.
            val backupFile = File(backupDir, "gamepos_$timestamp.db")

            dbFile.copyTo(backupFile, overwrite = true)
            // Sidecars get the backup's name plus the same suffix, which is where
            // `restoreFromFile` and `cleanOldBackups` look for them.
            File("$dbPath-wal").takeIf { it.exists() }?.copyTo(File(backupFile.absolutePath + "-wal"), overwrite = true)
            File("$dbPath-shm").takeIf { it.exists() }?.copyTo(File(backupFile.absolutePath + "-shm"), overwrite = true)
            Napier.d("BackupService: backup saqlandi — ${backupFile.name} (${dbFile.length() / 1024} KB)")

            cleanOldBackups()
            true
        } catch (e: Exception) {
            Napier.e("BackupService: backup xatolik — ${e.message}")
            false
        }
    }

    /**
     * @return true — muvaffaqiyatli tiklandi
     */
    fun restoreFromFile(sourceFile: File): Boolean {
        // The result of `backup()` is ignored, so the restore goes on even if the current state
        // could not be saved. Only the source's main file and its -wal are written back; its -shm
        // is not.
        return try {
            // Tanlangan fayl avval o'qiladi: backup() uni tozalashda o'chirishi yoki shu daqiqadagi
            // nusxa bilan ustidan yozishi mumkin.
            val restored = sourceFile.readBytes()
            // Nusxaning WAL fayli ham: hali asosiy faylga o'tmagan o'zgarishlar shunda turadi.
            val restoredWal = File("${sourceFile.path}-wal").takeIf { it.exists() }?.readBytes()
            // Joriy bazani saqlash
            backup()

            // WAL va SHM fayllarini o'chirish
            File("$dbPath-wal").delete()
            File("$dbPath-shm").delete()

            // Old sidecars are gone first, so their pages are not applied over the restored file;
            // the backup's own WAL comes back beside it.
            File(dbPath).writeBytes(restored)
            restoredWal?.let { File("$dbPath-wal").writeBytes(it) }

            // Eski license.dat va heartbeat.dat fayllarini o'chirish
            val appDir = File(dbPath).parentFile
            // `delete` just returns false when a file is absent, so missing license or heartbeat
            // files do not cause an error.
            File(appDir, "license.dat").delete()
            File(appDir, "heartbeat.dat").delete()

            Napier.d("BackupService: baza tiklandi — ${sourceFile.name} (${sourceFile.length() / 1024} KB)")
            true
        } catch (e: Exception) {
            Napier.e("BackupService: tiklash xatolik — ${e.message}")
            false
        }
    }

    private fun cleanOldBackups() {
        // The filter matches only main .db copies, so sidecars never count toward the limit. A
        // null listing, such as an unreadable folder, skips pruning.
        val backups = backupDir.listFiles { f ->
            f.name.startsWith("gamepos_") && f.name.endsWith(".db") &&
                    !f.name.contains("-wal") && !f.name.contains("-shm")
        }?.sortedByDescending { it.lastModified() } ?: return

        if (backups.size > MAX_BACKUPS) {
            // The list is sorted newest first by modification time, so dropping the first seven
            // removes the eighth and older. For example, with 9 copies, 2 are deleted along with
            // their sidecars.
            backups.drop(MAX_BACKUPS).forEach { old ->
                old.delete()
                // tegishli WAL/SHM fayllarini ham o'chirish
                File(old.absolutePath + "-wal").delete()
                File(old.absolutePath + "-shm").delete()
                Napier.d("BackupService: eski backup o'chirildi — ${old.name}")
            }
        }
    }
}
