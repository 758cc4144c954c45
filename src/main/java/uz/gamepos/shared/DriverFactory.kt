package uz.gamepos.shared

import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import java.io.File
import java.util.Properties
import uz.gamepos.shared.db.GamePosDatabase

object DriverFactory {
    fun createDriver(dbPath: String? = null): SqlDriver {
        val path = dbPath ?: defaultDbPath
        val dbFile = File(path)
        // A bare file name has no parent and resolves against the working directory.
        dbFile.parentFile?.let { parent ->
            if (!parent.exists()) {
                parent.mkdirs()
            }
        }

        // foreign_keys holds per connection and the driver may open several, so each one is
        // opened with it on; WAL is kept in the file itself.
        val driver = JdbcSqliteDriver(url = "jdbc:sqlite:$path", properties = Properties().apply { put("foreign_keys", "true") })

        driver.execute(null, "PRAGMA journal_mode=WAL;", 0)
        driver.execute(null, "PRAGMA foreign_keys=ON;", 0)

        return driver
    }

    fun createSchema(driver: SqlDriver) {
        GamePosDatabase.Schema.create(driver)
    }

    /**
     * Each read creates the app directory if absent.
     */
    val defaultDbPath: String
        get() {
            val userHome = System.getProperty("user.home")
            val appDir = File(userHome, ".gamepos")
            if (!appDir.exists()) {
                appDir.mkdirs()
            }
            return File(appDir, "gamepos.db").absolutePath
        }

    /**
     * Remove the database (and its WAL/SHM sidecars) so a fresh one can be created.
     */
    fun deleteDatabase() {
        val path = defaultDbPath
        // Only the default path is removed, never a custom dbPath; missing files are ignored since
        // delete results go unchecked.
        File(path).delete()
        File("$path-wal").delete()
        File("$path-shm").delete()
    }
}
