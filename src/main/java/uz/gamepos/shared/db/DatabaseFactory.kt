/*
 * Opens the app's SQLite database through a SQLDelight driver, either building the full schema on
 * a fresh file or bringing an older file up to date. createDatabase picks the path by probing for
 * the users table. migrate then runs a fixed sequence of guarded steps, each asking isTableExists
 * or isColumnExists before issuing CREATE TABLE, ALTER TABLE or index statements, so a step that
 * already ran is skipped. A block of refund backfill UPDATEs runs on every migrate call but only
 * matches rows not yet split. Every probe turns a query exception into false.
 */
package uz.gamepos.shared.db

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver

/**
 * Holds one driver shared by every probe and statement; nothing is cached between calls, so each
 * createDatabase call probes the file again.
 */
class DatabaseFactory(
    private val driver: SqlDriver,
) {
    /**
     * Fresh files take Schema.create and never reach migrate; existing ones are migrated before
     * the GamePosDatabase wrapper is built, so generated queries run against the updated tables
     * and columns.
     */
    fun createDatabase(): GamePosDatabase {
        // The users table is the only marker of an existing database; if the probe throws, it
        // reports false and this branch treats the file as new.
        if (!isDatabaseCreated()) {
            GamePosDatabase.Schema.create(driver)
        } else {
            migrate()
        }
        return GamePosDatabase(driver)
    }
    /**
     * Steps run in source order and this method opens no transaction; each existence guard makes a
     * rerun skip what an earlier launch already applied.
     */
    private fun migrate() {
        if (!isTableExists("station_products")) {
            // A null identifier with 0 parameters runs the text once without statement caching or
            // bound arguments; every statement below uses the same form.
            driver.execute(null, """
                CREATE TABLE station_products (
                    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                    station_id INTEGER NOT NULL REFERENCES stations(id) ON DELETE CASCADE,
                    product_id INTEGER NOT NULL REFERENCES products(id) ON DELETE CASCADE,
                    created_at TEXT NOT NULL DEFAULT (datetime('now','localtime'))
                )
            """.trimIndent(), 0)
            // Created only together with its table, so it needs no IF NOT EXISTS; the unique pair
            // stops one product from being linked twice to the same station.
            driver.execute(null, "CREATE UNIQUE INDEX idx_sp_station_product ON station_products(station_id, product_id)", 0)
        }
        if (!isTableExists("clients")) {
            driver.execute(null, """
                CREATE TABLE clients (
                    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                    first_name TEXT NOT NULL,
                    last_name TEXT NOT NULL,
                    phone TEXT,
                    image TEXT,
                    is_default INTEGER NOT NULL DEFAULT 0,
                    balance REAL NOT NULL DEFAULT 0,
                    is_active INTEGER NOT NULL DEFAULT 1,
                    created_at TEXT NOT NULL DEFAULT (datetime('now','localtime')),
                    updated_at TEXT NOT NULL DEFAULT (datetime('now','localtime'))
                )
            """.trimIndent(), 0)
            // Seeding sits inside the table guard, so exactly one default row with is_default = 1
            // is inserted, on the run that creates the table, and never again.
            driver.execute(null, """
                INSERT INTO clients (first_name, last_name, phone, image, is_default, balance, is_active)
                VALUES ('Mijoz', '', NULL, NULL, 1, 0, 1)
            """.trimIndent(), 0)
        }
        // ADD COLUMN without a default leaves existing stations with NULL here and in the map
        // columns below, and existing floors with a NULL floor_plan_image.
        if (!isColumnExists("stations", "image")) {
            driver.execute(null, "ALTER TABLE stations ADD COLUMN image TEXT", 0)
        }
        if (!isColumnExists("floors", "floor_plan_image")) {
            driver.execute(null, "ALTER TABLE floors ADD COLUMN floor_plan_image TEXT", 0)
        }
        if (!isColumnExists("stations", "map_x")) {
            driver.execute(null, "ALTER TABLE stations ADD COLUMN map_x REAL", 0)
        }
        if (!isColumnExists("stations", "map_y")) {
            driver.execute(null, "ALTER TABLE stations ADD COLUMN map_y REAL", 0)
        }
        if (!isColumnExists("stations", "map_scale_x")) {
            driver.execute(null, "ALTER TABLE stations ADD COLUMN map_scale_x REAL", 0)
        }
        if (!isColumnExists("stations", "map_scale_y")) {
            driver.execute(null, "ALTER TABLE stations ADD COLUMN map_scale_y REAL", 0)
        }
        if (!isColumnExists("stations", "map_rotation")) {
            driver.execute(null, "ALTER TABLE stations ADD COLUMN map_rotation REAL", 0)
        }
        if (!isTableExists("mobile_users")) {
            driver.execute(null, """
                CREATE TABLE mobile_users (
                    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                    name TEXT NOT NULL,
                    phone TEXT NOT NULL,
                    pin_code TEXT NOT NULL,
                    is_active INTEGER NOT NULL DEFAULT 1,
                    created_at TEXT NOT NULL DEFAULT (datetime('now','localtime')),
                    updated_at TEXT NOT NULL DEFAULT (datetime('now','localtime'))
                )
            """.trimIndent(), 0)
        }
        if (!isColumnExists("products", "barcode")) {
            driver.execute(null, "ALTER TABLE products ADD COLUMN barcode TEXT", 0)
            // SQLite treats NULLs as distinct in a unique index, so existing rows, all NULL after
            // the ALTER above, do not block it; non-null barcodes must be unique.
            driver.execute(null, "CREATE UNIQUE INDEX IF NOT EXISTS idx_products_barcode ON products(barcode)", 0)
        }
        // Kassa smenasi — payment breakdown (Naqd / Karta / Onlayn)
        if (!isColumnExists("sales", "pay_naqd")) {
            // Only pay_naqd is probed, so the three payment columns are added as a group and
            // pay_karta and pay_online are assumed present whenever pay_naqd is. SQLite needs a
            // non-null default to add a NOT NULL column, which is why each carries DEFAULT 0.
            driver.execute(null, "ALTER TABLE sales ADD COLUMN pay_naqd REAL NOT NULL DEFAULT 0", 0)
            driver.execute(null, "ALTER TABLE sales ADD COLUMN pay_karta REAL NOT NULL DEFAULT 0", 0)
            driver.execute(null, "ALTER TABLE sales ADD COLUMN pay_online REAL NOT NULL DEFAULT 0", 0)
        }
        if (!isColumnExists("cashiers", "cash_left")) {
            driver.execute(null, "ALTER TABLE cashiers ADD COLUMN cash_left REAL NOT NULL DEFAULT 0", 0)
        }
        // Vaqtinchalik to'xtatish — o'yin sessionini pauza qilish uchun
        if (!isColumnExists("game_sessions", "paused_at")) {
            driver.execute(null, "ALTER TABLE game_sessions ADD COLUMN paused_at TEXT", 0)
        }
        if (!isColumnExists("game_sessions", "total_paused_minutes")) {
            driver.execute(null, "ALTER TABLE game_sessions ADD COLUMN total_paused_minutes INTEGER NOT NULL DEFAULT 0", 0)
        }
        // Refund — multi-method to'lov taqsimoti
        if (!isColumnExists("sale_refunds", "pay_naqd")) {
            // Unlike sales, each refund split column has its own probe, so a table holding only
            // some of them gets just the missing ones.
            driver.execute(null, "ALTER TABLE sale_refunds ADD COLUMN pay_naqd REAL NOT NULL DEFAULT 0", 0)
        }
        if (!isColumnExists("sale_refunds", "pay_karta")) {
            driver.execute(null, "ALTER TABLE sale_refunds ADD COLUMN pay_karta REAL NOT NULL DEFAULT 0", 0)
        }
        if (!isColumnExists("sale_refunds", "pay_online")) {
            driver.execute(null, "ALTER TABLE sale_refunds ADD COLUMN pay_online REAL NOT NULL DEFAULT 0", 0)
        }
        // Legacy refund rows: taqsimoti bo'sh bo'lsa, to'liq summani payment_method bo'yicha to'ldiramiz.
        driver.execute(
            null,
            "UPDATE sale_refunds SET pay_naqd = total_amount " +
                "WHERE pay_naqd = 0 AND pay_karta = 0 AND pay_online = 0 AND total_amount > 0 AND payment_method = 'naqd'",
            0,
        )
        // Example: a refund with total_amount 50000, payment_method 'karta' and all splits 0 is
        // skipped by the naqd update above, gets pay_karta = 50000 here, then fails the all-zero
        // test in every later update and on every later launch.
        driver.execute(
            null,
            "UPDATE sale_refunds SET pay_karta = total_amount " +
                "WHERE pay_naqd = 0 AND pay_karta = 0 AND pay_online = 0 AND total_amount > 0 AND payment_method = 'karta'",
            0,
        )
        // The catch-all below must stay last: run earlier, it would move every unsplit refund into
        // pay_naqd. A NULL payment_method matches none of the three equality tests and so lands in
        // pay_naqd there; rows with total_amount 0 are left all zero.
        driver.execute(
            null,
            "UPDATE sale_refunds SET pay_online = total_amount " +
                "WHERE pay_naqd = 0 AND pay_karta = 0 AND pay_online = 0 AND total_amount > 0 AND payment_method = 'online'",
            0,
        )
        // Legacy refund rows: qolgan barcha usullar — butun summani pay_naqd'ga yotqizamiz
        driver.execute(
            null,
            "UPDATE sale_refunds SET pay_naqd = total_amount " +
                "WHERE pay_naqd = 0 AND pay_karta = 0 AND pay_online = 0 AND total_amount > 0",
            0,
        )
        // Existing sessions read as 0 here.
        if (!isColumnExists("game_sessions", "is_prepaid")) {
            driver.execute(null, "ALTER TABLE game_sessions ADD COLUMN is_prepaid INTEGER NOT NULL DEFAULT 0", 0)
        }
        // Mijoz chegirmasi, o'yinga bog'lanish va session-darajali chegirma snapshot
        if (!isColumnExists("clients", "discount_percent")) {
            driver.execute(null, "ALTER TABLE clients ADD COLUMN discount_percent REAL NOT NULL DEFAULT 0", 0)
        }
        if (!isColumnExists("game_sessions", "client_id")) {
            // Added with no default, so older sessions keep a NULL client_id; with foreign keys
            // enabled, SQLite only accepts a REFERENCES clause on ADD COLUMN when the default is
            // NULL.
            driver.execute(null, "ALTER TABLE game_sessions ADD COLUMN client_id INTEGER REFERENCES clients(id)", 0)
        }
        if (!isColumnExists("game_sessions", "discount_percent")) {
            // As with sales, one probe on discount_percent covers discount_amount and
            // original_price too; older sessions get 0 in all three.
            driver.execute(null, "ALTER TABLE game_sessions ADD COLUMN discount_percent REAL NOT NULL DEFAULT 0", 0)
            driver.execute(null, "ALTER TABLE game_sessions ADD COLUMN discount_amount REAL NOT NULL DEFAULT 0", 0)
            driver.execute(null, "ALTER TABLE game_sessions ADD COLUMN original_price REAL NOT NULL DEFAULT 0", 0)
        }
        // Booking tizimi (station_bookings)
        if (!isTableExists("station_bookings")) {
            driver.execute(null, """
                CREATE TABLE station_bookings (
                    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                    station_id INTEGER NOT NULL REFERENCES stations(id) ON DELETE CASCADE,
                    client_id INTEGER REFERENCES clients(id),
                    client_name TEXT NOT NULL,
                    client_phone TEXT,
                    booked_date TEXT NOT NULL,
                    booked_time TEXT NOT NULL,
                    planned_minutes INTEGER NOT NULL DEFAULT 60,
                    status TEXT NOT NULL DEFAULT 'active',
                    note TEXT,
                    created_by INTEGER REFERENCES users(id),
                    created_at TEXT NOT NULL DEFAULT (datetime('now','localtime')),
                    updated_at TEXT NOT NULL DEFAULT (datetime('now','localtime'))
                )
            """.trimIndent(), 0)
            // The first index leads with station_id for one station's bookings by date and status,
            // the one below leads with booked_date for lookups across all stations.
            driver.execute(null, "CREATE INDEX idx_bookings_station_date ON station_bookings(station_id, booked_date, status)", 0)
            driver.execute(null, "CREATE INDEX idx_bookings_date_status ON station_bookings(booked_date, status)", 0)
        }
        // Cashback tizimi
        if (!isColumnExists("clients", "cashback_balance")) {
            // Cashback columns each have their own guard and default to 0 for existing clients,
            // items, sessions and sales.
            driver.execute(null, "ALTER TABLE clients ADD COLUMN cashback_balance REAL NOT NULL DEFAULT 0", 0)
        }
        if (!isColumnExists("sale_items", "cashback_earn")) {
            driver.execute(null, "ALTER TABLE sale_items ADD COLUMN cashback_earn REAL NOT NULL DEFAULT 0", 0)
        }
        if (!isColumnExists("game_sessions", "cashback_earn")) {
            driver.execute(null, "ALTER TABLE game_sessions ADD COLUMN cashback_earn REAL NOT NULL DEFAULT 0", 0)
        }
        if (!isColumnExists("sales", "cashback_used")) {
            driver.execute(null, "ALTER TABLE sales ADD COLUMN cashback_used REAL NOT NULL DEFAULT 0", 0)
        }
        if (!isTableExists("cashback_transactions")) {
            driver.execute(null, """
                CREATE TABLE cashback_transactions (
                    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                    client_id INTEGER NOT NULL REFERENCES clients(id),
                    amount REAL NOT NULL,
                    type TEXT NOT NULL,
                    reference_id INTEGER,
                    balance_after REAL NOT NULL,
                    note TEXT,
                    created_at TEXT NOT NULL DEFAULT (datetime('now','localtime'))
                )
            """.trimIndent(), 0)
            // Both indexes are created only with the table, so they need no IF NOT EXISTS.
            driver.execute(null, "CREATE INDEX idx_cashback_tx_client ON cashback_transactions(client_id)", 0)
            driver.execute(null, "CREATE INDEX idx_cashback_tx_date ON cashback_transactions(created_at)", 0)
        }
        if (!isTableExists("floor_map_labels")) {
            driver.execute(null, """
                CREATE TABLE floor_map_labels (
                    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                    floor_id INTEGER NOT NULL REFERENCES floors(id) ON DELETE CASCADE,
                    text TEXT NOT NULL,
                    map_x REAL NOT NULL DEFAULT 0.5,
                    map_y REAL NOT NULL DEFAULT 0.5,
                    font_size REAL NOT NULL DEFAULT 14.0,
                    rotation REAL NOT NULL DEFAULT 0,
                    color TEXT NOT NULL DEFAULT '#FFFFFF',
                    created_at TEXT NOT NULL DEFAULT (datetime('now','localtime')),
                    updated_at TEXT NOT NULL DEFAULT (datetime('now','localtime'))
                )
            """.trimIndent(), 0)
            // Created in the same guard as its table, like the other table indexes above.
            driver.execute(null, "CREATE INDEX idx_fml_floor ON floor_map_labels(floor_id)", 0)
        }
        // Umumiy kassadan to'langan xarajatning chiqimi shu xarajatga bog'lanadi.
        if (!isColumnExists("safe_transactions", "expense_id")) {
            // When foreign keys are enforced, deleting an expense also deletes the
            // safe_transactions rows linked to it; older rows keep a NULL expense_id.
            driver.execute(null, "ALTER TABLE safe_transactions ADD COLUMN expense_id INTEGER REFERENCES expenses(id) ON DELETE CASCADE", 0)
        }
    }
    private fun isColumnExists(tableName: String, columnName: String): Boolean {
        return try {
            driver.executeQuery(
                identifier = null,
                sql = "PRAGMA table_info($tableName)",
                mapper = { cursor ->
                    var found = false
                    while (cursor.next().value) {
                        // column 1 of PRAGMA table_info is the column name
                        if (cursor.getString(1) == columnName) {
                            // The loop keeps draining the cursor after a match instead of breaking
                            // out, so the result is the same whichever column matches.
                            found = true
                        }
                    }
                    QueryResult.Value(found)
                },
                parameters = 0,
            ).value
        } catch (e: Exception) {
            // Any query error reports the column as absent.
            false
        }
    }
    /**
     * True when sqlite_master has at least one table row with exactly this name; the = comparison
     * is case-sensitive, so 'Clients' would not match a table named 'clients'.
     */
    private fun isTableExists(tableName: String): Boolean {
        return try {
            driver.executeQuery(
                identifier = null,
                sql = "SELECT name FROM sqlite_master WHERE type='table' AND name='$tableName'",
                mapper = { cursor ->
                    QueryResult.Value(cursor.next().value)
                },
                parameters = 0,
            ).value
        } catch (e: Exception) {
            false
        }
    }
    /**
     * Same query shape as isTableExists, with users fixed as the marker table.
     */
    private fun isDatabaseCreated(): Boolean {
        return try {
            driver.executeQuery(
                identifier = null,
                sql = "SELECT name FROM sqlite_master WHERE type='table' AND name='users'",
                mapper = { cursor ->
                    QueryResult.Value(cursor.next().value)
                },
                parameters = 0,
            ).value
        } catch (e: Exception) {
            false
        }
    }
}
