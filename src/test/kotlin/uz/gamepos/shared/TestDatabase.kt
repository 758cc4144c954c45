package uz.gamepos.shared

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import java.io.File
import java.nio.file.Files
import uz.gamepos.shared.db.DatabaseFactory
import uz.gamepos.shared.db.DatabaseSeeder
import uz.gamepos.shared.db.GamePosDatabase

const val ADMIN_EMAIL = "admin@arcade.example"
const val ADMIN_PASSWORD = "<ADMIN_PASSWORD>"
const val ADMIN_ID = 1L

fun tempDir(): File = Files.createTempDirectory("gamepos-test").toFile()

/** A seeded database and the driver under it, for the few reads and clock shifts the services don't offer. */
class Club(val driver: SqlDriver, val database: GamePosDatabase)

/** A new database file in a temporary folder, opened as the desktop app opens it and seeded. */
fun seededClub(file: File = File(tempDir(), "gamepos.db")): Club {
    val driver = DriverFactory.createDriver(file.path)
    val database = DatabaseFactory(driver).createDatabase()
    DatabaseSeeder(database).seedIfEmpty()
    return Club(driver, database)
}

fun seededDatabase(file: File = File(tempDir(), "gamepos.db")): GamePosDatabase = seededClub(file).database

fun SqlDriver.count(table: String): Long =
    executeQuery(null, "SELECT COUNT(*) FROM $table", { c -> c.next(); QueryResult.Value(c.getLong(0)!!) }, 0).value

fun SqlDriver.strings(sql: String): List<String> =
    executeQuery(null, sql, { c ->
        val out = mutableListOf<String>()
        while (c.next().value) out += c.getString(0) ?: ""
        QueryResult.Value(out)
    }, 0).value
