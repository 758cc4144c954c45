/*
 * Sends the local database to a sync server and applies the stock values the server sends back.
 * start schedules one sync after a delay. Each requestSync call, made directly or through
 * notifyDataChanged on the companion's instance, restarts a debounce timer, so a burst of changes
 * produces one sync. doSync marks a run with isSyncing and runs once more if a request arrived
 * meanwhile. syncAll builds one JSON payload from every table with the put* builder extensions,
 * posts it, and writes any stock_updates back into products. stop cancels the scope and closes the
 * client, after which this object cannot sync again.
 */
package uz.gamepos.shared.service

import io.github.aakira.napier.Napier
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import uz.gamepos.shared.db.GamePosDatabase

/**
 * Event-driven sync — Desktop → Server.
 *
 * Ishlash:
 *   - start() dan 5s keyin 1 marta sync
 *   - Har ma'lumot o'zgarishida → debounce 2s keyin sync
 *   - Javobdagi stock_updates (desktop ID bo'yicha) lokal mahsulotlarga qo'llanadi
 */
class SyncService(
    private val database: GamePosDatabase,
    private val getLicenseKey: () -> String?,
) {
    /**
     * Thanks to SupervisorJob, a failed sync coroutine doesn't cancel the scope, so later requests
     * can still run. One thread at a time, so isSyncing and pendingSync are read and set without a
     * race.
     */
    private val scope = CoroutineScope(Dispatchers.IO.limitedParallelism(1) + SupervisorJob())
    /**
     * Set for the whole of doSync, including the suspended HTTP call. While that call is
     * suspended, the single-threaded dispatcher can run a debounce timer, and this flag is how
     * that timer learns a sync is already running.
     */
    private var isSyncing = false
    /**
     * A single flag, so any number of requests during one sync add up to exactly one follow-up
     * run, not one run per request.
     */
    private var pendingSync = false    // sync jarayonida yangi o'zgarish bo'lsa
    /**
     * Only the latest timer is kept. Calls at 0 ms, 1000 ms and 1500 ms cancel the first two
     * timers, so one sync starts at about 3500 ms.
     */
    private var debounceJob: Job? = null

    /**
     * One client serves every sync. stop closes it, so it must not be used after stop.
     */
    private val client = HttpClient(CIO) {
        install(ContentNegotiation) {
            json(Json { ignoreUnknownKeys = true; isLenient = true })
        }
    }

    companion object {
        /**
         * A getter, so the system property is read again on each post. A value set after the class
         * loads still takes effect, and the fallback applies only while the property is absent.
         */
        private val SYNC_URL: String get() = System.getProperty("gamepos.sync.url", "https://sync-admin.example/api/desktop/sync")
        private const val DEBOUNCE_MS = 2000L         // 2s debounce
        private const val INITIAL_SYNC_DELAY_MS = 5_000L  // started da 5s keyin 1 marta sync
        /**
         * Assigned outside this class and cleared by stop. While it is null, notifyDataChanged
         * does nothing.
         */
        var instance: SyncService? = null
        /** Tashqaridan chaqirish uchun: bir marta sync qilishni so'raydi */
        fun notifyDataChanged() { instance?.requestSync() }
    }

    fun start() {
        Napier.d("SyncService started (event-driven)")
        // Ishga tushgach bir marta sync
        scope.launch {
            delay(INITIAL_SYNC_DELAY_MS)
            doSync()
        }
    }

    /** Ma'lumot o'zgarganda chaqiriladi → debounce keyin sync */
    fun requestSync() {
        debounceJob?.cancel()
        // The isSyncing check runs when the timer fires, not when the request is made, so it sees
        // the state at the moment a sync would begin.
        debounceJob = scope.launch {
            delay(DEBOUNCE_MS)
            if (isSyncing) {
                pendingSync = true
                Napier.d("SyncService: sync in progress, queued")
            } else {
                doSync()
            }
        }
    }

    /**
     * syncAll catches its own network and response errors. This catch therefore mostly sees
     * failures from getLicenseKey or the database reads that build the payload. isSyncing is
     * cleared in finally either way, so a failure never blocks later syncs.
     */
    private suspend fun doSync() {
        isSyncing = true
        try {
            syncAll()
        } catch (e: Exception) {
            Napier.e("SyncService error: ${e.message}")
        } finally {
            isSyncing = false
            // Sync paytida yangi o'zgarish bo'lsa — darhol keyingi
            if (pendingSync) {
                pendingSync = false
                Napier.d("SyncService: running queued sync")
                // Calls itself for the queued run, and that run consumes the flag first. The
                // nesting only goes deeper if requests keep arriving during each successive sync.
                doSync()
            }
        }
    }

    /**
     * Cancelling the scope also stops any sync in progress. Later calls to start or requestSync
     * launch into a cancelled scope and do nothing, so a stopped service has to be replaced by a
     * new one.
     */
    fun stop() {
        debounceJob?.cancel()
        scope.cancel()
        client.close()
        instance = null
    }

    private suspend fun syncAll() {
        // A null key ends this sync quietly. doSync still runs any queued follow-up, which checks
        // the key again.
        val key = getLicenseKey() ?: run {
            Napier.w("SyncService: no license key, skipping")
            return
        }
        Napier.d("SyncService: syncing...")

        // Every call reads each table again through its query and sends the results. Nothing here
        // records what was already sent, so each payload is a full snapshot of those queries. put
        // writes JSON null for null values.
        val payload = buildJsonObject {
            put("license_key", key)
            putUsers()
            putStationTypes()
            putStations()
            putProductCategories()
            putProducts()
            putSessions()
            putSales()
            putExpenses()
            putCashiers()
        }

        try {
            val response = client.post(SYNC_URL) {
                contentType(ContentType.Application.Json)
                setBody(payload.toString())
            }
            // The body is read and parsed whatever the status code. A reply without stock_updates
            // changes nothing.
            val responseBody = response.bodyAsText()
            Napier.d("SyncService: ${response.status} - $responseBody")

            // Stock yangilanishlarini qo'llash
            try {
                // The outer catch covers errors that are not JSON, such as an object where a
                // primitive is expected. If stock_updates is present but is not an object,
                // jsonObject throws, and this inner catch logs a warning. A bad reply therefore
                // never turns into an error logged as a failed post.
                val json = Json.parseToJsonElement(responseBody).jsonObject
                val stockUpdates = json["stock_updates"]?.jsonObject
                if (stockUpdates != null && stockUpdates.isNotEmpty()) {
                    val productQueries = database.productsQueries
                    // The product list is loaded once, and each update is matched against it by a
                    // linear search.
                    val allProducts = productQueries.getAll().executeAsList()
                    // Keys are the desktop product ids as strings, and values are the new stock
                    // counts. Keys that are not numbers and values that are not integers are
                    // skipped one entry at a time, so one bad entry does not stop the rest.
                    stockUpdates.forEach { (desktopIdStr, newStockEl) ->
                        val desktopId = desktopIdStr.toLongOrNull() ?: return@forEach
                        val newStock = newStockEl.jsonPrimitive.longOrNull ?: return@forEach
                        val product = allProducts.find { it.id == desktopId }
                        // Unknown ids and unchanged values cause no write. For example, {"12": 40}
                        // with product 12 at stock 35 calls updateStock(40, 12), while {"12": 35}
                        // does nothing.
                        if (product != null && product.stock != newStock) {
                            productQueries.updateStock(newStock, product.id)
                            Napier.d("SyncService: stock updated ${product.name}: ${product.stock} → $newStock")
                        }
                    }
                }
            } catch (e: Exception) {
                Napier.w("SyncService: stock update parse error - ${e.message}")
            }
        } catch (e: Exception) {
            // Connection and posting errors end up here, so the server never sees this sync. The
            // next request sends the full snapshot again.
            Napier.e("SyncService: failed - ${e.message}")
        }
    }

    // ── Ma'lumotlarni qo'shish ────────────────────────────────────────

    private fun kotlinx.serialization.json.JsonObjectBuilder.putUsers() {
        // Each put* helper follows the same shape: run one query, then add one JSON array under a
        // fixed key with one object per row. The payload keys are the contract with the server.
        val users = database.usersQueries.getAll().executeAsList()
        putJsonArray("users") {
            users.forEach { u -> addJsonObject {
                put("id", u.id); put("name", u.name); put("role", u.role)
            }}
        }
    }

    private fun kotlinx.serialization.json.JsonObjectBuilder.putStationTypes() {
        val types = database.stationTypesQueries.getAll().executeAsList()
        putJsonArray("station_types") {
            types.forEach { t -> addJsonObject {
                put("id", t.id); put("name", t.name); put("slug", t.slug)
                put("hourly_rate", t.hourly_rate); put("is_active", t.is_active)
                put("sort_order", t.sort_order)
            }}
        }
    }

    private fun kotlinx.serialization.json.JsonObjectBuilder.putStations() {
        val stations = database.stationsQueries.getAll().executeAsList()
        putJsonArray("stations") {
            stations.forEach { s -> addJsonObject {
                put("id", s.id); put("station_type_id", s.station_type_id)
                put("name", s.name); put("status", s.status)
                put("hourly_rate", s.hourly_rate)
            }}
        }
    }

    private fun kotlinx.serialization.json.JsonObjectBuilder.putProductCategories() {
        val cats = database.productCategoriesQueries.getAll().executeAsList()
        putJsonArray("product_categories") {
            cats.forEach { c -> addJsonObject {
                put("id", c.id); put("name", c.name); put("sort_order", c.sort_order)
            }}
        }
    }

    private fun kotlinx.serialization.json.JsonObjectBuilder.putProducts() {
        val products = database.productsQueries.getAll().executeAsList()
        putJsonArray("products") {
            // Sends the current local stock. The server's stock_updates reply is keyed by these
            // same id values.
            products.forEach { p -> addJsonObject {
                put("id", p.id); put("category_id", p.category_id); put("name", p.name)
                put("price", p.price); put("cost_price", p.cost_price); put("stock", p.stock)
                put("low_stock_threshold", p.low_stock_threshold); put("is_active", p.is_active)
            }}
        }
    }

    private fun kotlinx.serialization.json.JsonObjectBuilder.putSessions() {
        // Uses getAllForSync rather than getAll, so the rows sent are whatever that query returns.
        val sessions = database.gameSessionsQueries.getAllForSync().executeAsList()
        putJsonArray("sessions") {
            sessions.forEach { s -> addJsonObject {
                put("id", s.id); put("station_id", s.station_id)
                put("started_at", s.started_at); put("planned_minutes", s.planned_minutes)
                put("ended_at", s.ended_at); put("duration_minutes", s.duration_minutes)
                put("total_price", s.total_price); put("pay_naqd", s.pay_naqd)
                put("pay_karta", s.pay_karta); put("pay_online", s.pay_online)
                put("payment_method", s.payment_method)
                put("cashier_id", s.cashier_id); put("note", s.note)
            }}
        }
    }

    private fun kotlinx.serialization.json.JsonObjectBuilder.putSales() {
        val sales = database.salesQueries.getAllForSync().executeAsList()
        putJsonArray("sales") {
            sales.forEach { s ->
                addJsonObject {
                    put("id", s.id); put("cashier_id", s.cashier_id)
                    put("game_session_id", s.game_session_id)
                    put("payment_method", s.payment_method); put("total_amount", s.total_amount)
                    put("pay_naqd", s.pay_naqd); put("pay_karta", s.pay_karta)
                    put("pay_online", s.pay_online); put("is_paid", s.is_paid)
                    put("created_at", s.created_at)

                    // Runs one query per sale, and the items are nested inside their sale's object
                    // rather than sent as a separate top-level array.
                    val items = database.saleItemsQueries.getItemsBySaleId(s.id).executeAsList()
                    putJsonArray("items") {
                        items.forEach { item -> addJsonObject {
                            put("id", item.id); put("product_id", item.product_id)
                            put("quantity", item.quantity); put("unit_price", item.unit_price)
                            put("unit_cost", item.unit_cost); put("total_price", item.total_price)
                            put("created_at", item.created_at)
                        }}
                    }
                }
            }
        }
    }

    private fun kotlinx.serialization.json.JsonObjectBuilder.putExpenses() {
        // Expenses come from getAll, so every stored expense is sent on every sync.
        val expenses = database.expensesQueries.getAll().executeAsList()
        putJsonArray("expenses") {
            expenses.forEach { e -> addJsonObject {
                put("id", e.id); put("cashier_id", e.cashier_id)
                put("category", e.category); put("payment_method", e.payment_method)
                put("amount", e.amount); put("note", e.note)
                put("created_by", e.created_by); put("created_at", e.created_at)
            }}
        }
    }

    private fun kotlinx.serialization.json.JsonObjectBuilder.putCashiers() {
        // Each cashier row carries both opening and closing fields. close_date and closed_by are
        // sent as they are, even while is_closed is still false.
        val cashiers = database.cashiersQueries.getAllForSync().executeAsList()
        putJsonArray("cashiers") {
            cashiers.forEach { c -> addJsonObject {
                put("id", c.id); put("open_date", c.open_date)
                put("initial_cash", c.initial_cash); put("initial_card", c.initial_card)
                put("initial_online", c.initial_online)
                put("cash_income", c.cash_income); put("card_income", c.card_income)
                put("online_income", c.online_income)
                put("cash_expense", c.cash_expense); put("card_expense", c.card_expense)
                put("online_expense", c.online_expense)
                put("cash_expected", c.cash_expected); put("card_expected", c.card_expected)
                put("online_expected", c.online_expected)
                put("cash_actual", c.cash_actual); put("card_actual", c.card_actual)
                put("online_actual", c.online_actual)
                put("cash_diff", c.cash_diff); put("card_diff", c.card_diff)
                put("online_diff", c.online_diff); put("cash_left", c.cash_left)
                put("is_closed", c.is_closed); put("close_date", c.close_date)
                put("close_note", c.close_note)
                put("opened_by", c.opened_by); put("closed_by", c.closed_by)
            }}
        }
    }
}
