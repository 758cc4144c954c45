/*
 * Checks DatabaseSeeder on a new database. seedIfEmpty fills the starting tables, and running it
 * again changes nothing. wipeAll then empties every table, including ones the seed never touches,
 * and a later seedIfEmpty seeds the wiped database as if it were new.
 */
package uz.gamepos.shared.db

import kotlin.test.Test
import kotlin.test.assertEquals
import uz.gamepos.shared.count
import uz.gamepos.shared.seededClub
import uz.gamepos.shared.strings

/** A new club's starting data; wiping all data. */
class DatabaseSeederTest {
    @Test
    fun `a new club is seeded once and wiped whole`() {
        val club = seededClub()
        val driver = club.driver
        // The row count expected in each seeded table after one seed.
        val seeded = mapOf("users" to 2L, "floors" to 2L, "rooms" to 5L, "station_types" to 5L, "stations" to 18L,
            "settings" to 10L, "product_categories" to 4L, "products" to 14L, "clients" to 1L)
        assertEquals(seeded, seeded.mapValues { driver.count(it.key) })
        // Counts stations by name prefix: 4 + 6 + 3 + 2 + 3 = 18, matching the stations count
        // above.
        assertEquals(listOf(4L, 6L, 3L, 2L, 3L), listOf("PS5-%", "PC-%", "Billiard-%", "VIP-%", "Karaoke-%").map {
            driver.strings("SELECT COUNT(*) FROM stations WHERE name LIKE '$it'").single().toLong()
        })

        // The second call must leave every count unchanged, so seeding happens once.
        DatabaseSeeder(club.database).seedIfEmpty()
        assertEquals(seeded, seeded.mapValues { driver.count(it.key) })

        // Fill the tables the seed leaves empty, then wipe.
        val db = club.database
        // One row each in tables the seed leaves empty, so wipeAll is shown to clear them as well.
        db.stationProductsQueries.insert(1, 1)
        db.floorMapLabelsQueries.insert(1, "Kirish", 0.1, 0.9, 14.0, 0.0, "#FFFFFF")
        db.mobileUsersQueries.insert("Ali", "+998900000000", "1234")
        db.activityLogsQueries.insert(1, "login", "kirdi", null, null)
        uz.gamepos.shared.service.SessionServiceImpl(db).startSession(1, 60, 1)
        db.stationBookingsQueries.insert(2, 1, "Ali", null, "2030-01-01", "10:00", 60, null, 1)
        db.safeTransactionsQueries.insert("deposit", 1.0, 0.0, 0.0, "manual", null, null, 1)
        db.cashiersQueries.openCashier(0.0, 0.0, 0.0, 1)
        // Lists every user table from sqlite_master, skipping SQLite's internal sqlite_ tables. It
        // is read before the wipe so the check covers the full schema.
        val tables = driver.strings("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%'")
        DatabaseSeeder(db).wipeAll()
        // Keeps only tables still holding rows. An empty map means every table is empty.
        assertEquals(emptyMap(), tables.associateWith { driver.count(it) }.filterValues { it > 0 })

        // The next start seeds the wiped database as a new one, ids from 1 again.
        DatabaseSeeder(db).seedIfEmpty()
        assertEquals(seeded, seeded.mapValues { driver.count(it.key) })
        // All 18 seeded stations are back after the reseed.
        assertEquals(18, db.stationsQueries.getAll().executeAsList().size)
    }
}
