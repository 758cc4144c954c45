/*
 * Fills a fresh GamePOS database with starting data and can empty it again. seedIfEmpty is the
 * entry point: it checks only the users table and, when that is empty, runs the private seed
 * methods in a fixed order so that floors come before rooms, station types and rooms before
 * stations, and categories before products. Later inserts pass small literal numbers that match
 * the insert order of earlier seeds. wipeAll empties the id counters last, so a reseed numbers
 * rows from the start again. The seeder keeps no state beyond the injected database.
 */
package uz.gamepos.shared.db

import at.favre.lib.crypto.bcrypt.BCrypt
import io.github.aakira.napier.Napier
import uz.gamepos.shared.network.AGENT_SERVER_PORT

class DatabaseSeeder(private val database: GamePosDatabase) {

    /**
     * Each delete is isolated so a failing table is skipped and the rest still run; errors are
     * dropped without logging. Item tables go before their headers (saleItems before sales) and
     * users go last, then the id counters are emptied; keep any new table ahead of the tables it
     * refers to.
     */
    fun wipeAll() {
        Napier.d("Wiping all database data...")
        try { database.cashbackTransactionsQueries.deleteAll() } catch (_: Exception) {}
        try { database.stationBookingsQueries.deleteAll() } catch (_: Exception) {}
        try { database.floorMapLabelsQueries.deleteAll() } catch (_: Exception) {}
        try { database.stationProductsQueries.deleteAll() } catch (_: Exception) {}
        try { database.mobileUsersQueries.deleteAll() } catch (_: Exception) {}
        try { database.activityLogsQueries.deleteAll() } catch (_: Exception) {}
        try { database.sessionRefundsQueries.deleteAll() } catch (_: Exception) {}
        try { database.saleRefundItemsQueries.deleteAll() } catch (_: Exception) {}
        try { database.saleRefundsQueries.deleteAll() } catch (_: Exception) {}
        try { database.safeTransactionsQueries.deleteAll() } catch (_: Exception) {}
        try { database.cashierDebtsQueries.deleteAll() } catch (_: Exception) {}
        try { database.saleItemsQueries.deleteAll() } catch (_: Exception) {}
        try { database.salesQueries.deleteAll() } catch (_: Exception) {}
        try { database.gameSessionsQueries.deleteAll() } catch (_: Exception) {}
        try { database.expensesQueries.deleteAll() } catch (_: Exception) {}
        try { database.cashiersQueries.deleteAll() } catch (_: Exception) {}
        try { database.productsQueries.deleteAll() } catch (_: Exception) {}
        try { database.productCategoriesQueries.deleteAll() } catch (_: Exception) {}
        try { database.stationsQueries.deleteAll() } catch (_: Exception) {}
        try { database.stationTypesQueries.deleteAll() } catch (_: Exception) {}
        try { database.roomsQueries.deleteAll() } catch (_: Exception) {}
        try { database.floorsQueries.deleteAll() } catch (_: Exception) {}
        try { database.clientsQueries.deleteAll() } catch (_: Exception) {}
        try { database.settingsQueries.deleteAll() } catch (_: Exception) {}
        // If this delete throws, the error is swallowed and users stay, so a later seedIfEmpty
        // sees existing users and seeds nothing even though the other tables were cleared.
        try { database.usersQueries.deleteAll() } catch (_: Exception) {}
        try { database.settingsQueries.resetIdSequences() } catch (_: Exception) {}
        Napier.d("Database wiped!")
    }

    fun seedIfEmpty() {
        // Emptiness is judged by the users table alone: with one user present every other table is
        // left as it is, even if it holds no rows; the whole list is loaded just to test its size.
        val users = database.usersQueries.getAll().executeAsList()
        if (users.isNotEmpty()) {
            Napier.d("Database already seeded, skipping...")
            return
        }
        Napier.d("Seeding database with initial data...")
        // Order matters: rooms, stations and products pass numbers that match rows inserted by the
        // calls before them, e.g. products use 1 to 4 for the four categories in their insert
        // order.
        seedDefaultAdmin()
        seedDefaultFloors()
        seedDefaultRooms()
        seedDefaultStationTypes()
        seedDefaultStations()
        seedDefaultSettings()
        seedDefaultProductCategories()
        seedDefaultProducts()
        seedDefaultClient()
        Napier.d("Database seeding completed!")
    }

    private fun seedDefaultAdmin() {
        // Cost factor 12 means 2^12 bcrypt rounds; each call draws a new salt, so the stored
        // string differs on every seed but still verifies, since it carries its salt and cost with
        // it.
        val hashedPassword = BCrypt.withDefaults().hashToString(12, "<ADMIN_PASSWORD>".toCharArray())
        database.usersQueries.insert(
            "Admin", "admin@arcade.example",
            hashedPassword, "<ADMIN_PIN>", "super_admin", 1,
        )
        val operatorPassword = BCrypt.withDefaults().hashToString(12, "<OPERATOR_PASSWORD>".toCharArray())
        database.usersQueries.insert(
            "Operator", "operator@arcade.example",
            operatorPassword, "<OPERATOR_PIN>", "operator", 1,
        )
    }

    private fun seedDefaultFloors() {
        database.floorsQueries.insert("1-qavat", 1, 1, null)
        database.floorsQueries.insert("2-qavat", 2, 2, null)
    }

    private fun seedDefaultRooms() {
        // The leading 1 or 2 matches the two floors' insert order; the fourth value counts 1 to 3
        // within the first group and 1 to 2 within the second.
        database.roomsQueries.insert(1, "PlayStation zali", "playstation", 1, 1)
        database.roomsQueries.insert(1, "Kompyuter zali", "kompyuter", 2, 1)
        database.roomsQueries.insert(1, "Billiard zali", "billiard", 3, 1)
        database.roomsQueries.insert(2, "VIP xona", "vip", 1, 1)
        database.roomsQueries.insert(2, "Karaoke", "karaoke", 2, 1)
    }

    private fun seedDefaultStationTypes() {
        database.stationTypesQueries.insert("PlayStation 5", "ps5", "gamepad", 15000.0, 1, 1)
        database.stationTypesQueries.insert("PlayStation 4", "ps4", "gamepad", 10000.0, 1, 2)
        database.stationTypesQueries.insert("Kompyuter", "pc", "computer", 8000.0, 1, 3)
        database.stationTypesQueries.insert("Billiard", "billiard", "sports", 20000.0, 1, 4)
        database.stationTypesQueries.insert("Karaoke", "karaoke", "mic", 25000.0, 1, 5)
    }

    private fun seedDefaultStations() {
        // Names come from the loop counter, e.g. PS5-1 to PS5-4; together with the other loops and
        // the two VIP rows this adds 4 + 6 + 3 + 2 + 3 = 18 stations, all starting as free.
        for (i in 1..4) database.stationsQueries.insert(1, 1, "PS5-$i", null, "free", 15000.0, null, null)
        for (i in 1..6) database.stationsQueries.insert(3, 2, "PC-$i", null, "free", 8000.0, null, null)
        for (i in 1..3) database.stationsQueries.insert(4, 3, "Billiard-$i", null, "free", 20000.0, null, null)
        // The VIP rows share leading value 1 with the PS5 loop but pass 25000.0 instead of
        // 15000.0, so this value is given per station and need not equal the 15000.0 given to the
        // first station type.
        database.stationsQueries.insert(1, 4, "VIP-PS5-1", null, "free", 25000.0, null, null)
        database.stationsQueries.insert(1, 4, "VIP-PS5-2", null, "free", 25000.0, null, null)
        for (i in 1..3) database.stationsQueries.insert(5, 5, "Karaoke-$i", null, "free", 25000.0, null, null)
    }

    private fun seedDefaultProductCategories() {
        database.productCategoriesQueries.insert("Ichimliklar", 1)
        database.productCategoriesQueries.insert("Gazaklar", 2)
        database.productCategoriesQueries.insert("Fast food", 3)
        database.productCategoriesQueries.insert("Boshqa", 4)
    }

    private fun seedDefaultProducts() {
        // The fifth value is the cost price (0.0 for the rentals below); Coca-Cola's 7000.0
        // against 4500.0 leaves 2500.0 per unit.
        database.productsQueries.insert(1, "Coca-Cola 0.5L", null, 7000.0, 4500.0, 50, 10, 1, null)
        database.productsQueries.insert(1, "Pepsi 0.5L", null, 7000.0, 4500.0, 40, 10, 1, null)
        database.productsQueries.insert(1, "Fanta 0.5L", null, 7000.0, 4500.0, 30, 10, 1, null)
        database.productsQueries.insert(1, "Choy", null, 5000.0, 1000.0, 100, 20, 1, null)
        database.productsQueries.insert(2, "Lays chips", null, 8000.0, 5500.0, 35, 10, 1, null)
        database.productsQueries.insert(2, "Snikkers", null, 6000.0, 4000.0, 25, 5, 1, null)
        database.productsQueries.insert(2, "Bodom 100g", null, 10000.0, 7000.0, 15, 5, 1, null)
        database.productsQueries.insert(3, "Lavash", null, 18000.0, 10000.0, 20, 5, 1, null)
        database.productsQueries.insert(3, "Hot-dog", null, 12000.0, 7000.0, 15, 5, 1, null)
        database.productsQueries.insert(3, "Gamburger", null, 20000.0, 12000.0, 10, 3, 1, null)
        database.productsQueries.insert(3, "Donar", null, 25000.0, 15000.0, 10, 3, 1, null)
        // Rental items carry a 0.0 cost price.
        database.productsQueries.insert(4, "Naushnik (ijaraga)", null, 5000.0, 0.0, 20, 5, 1, null)
        database.productsQueries.insert(4, "Gamepad (ijaraga)", null, 5000.0, 0.0, 10, 3, 1, null)
        database.productsQueries.insert(4, "USB kabel", null, 15000.0, 8000.0, 5, 2, 1, null)
    }

    private fun seedDefaultClient() {
        // A single default client is added with all three amounts at 0.0.
        database.clientsQueries.insert("Mijoz", "", null, null, 1, 0.0, 0.0, 0.0, 1)
    }

    private fun seedDefaultSettings() {
        // Every value is stored as text, so numbers and flags go in as strings, e.g. the agent
        // port via toString and mobile_enabled as "false".
        database.settingsQueries.upsert("business_name", "GamePOS")
        database.settingsQueries.upsert("currency", "UZS")
        database.settingsQueries.upsert("language", "uz")
        database.settingsQueries.upsert("theme", "dark")
        database.settingsQueries.upsert("api_port", "8080")
        database.settingsQueries.upsert("agent_port", AGENT_SERVER_PORT.toString())
        database.settingsQueries.upsert("receipt_company_name", "GamePOS")
        database.settingsQueries.upsert("receipt_phone", "")
        database.settingsQueries.upsert("receipt_address", "")
        database.settingsQueries.upsert("mobile_enabled", "false")
    }
}
