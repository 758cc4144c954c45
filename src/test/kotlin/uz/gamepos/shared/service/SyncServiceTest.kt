/*
 * Runs the sync service against a local HTTP server and checks both directions. A sale triggers a
 * push whose payload, stored under the licence key, carries the sale, users, stations and
 * products, and the server records the stock it was sent. A stock changed on the server comes back
 * in the reply and is written to the product after the next sync. Without a key, nothing is
 * posted.
 */
package uz.gamepos.shared.service

import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import uz.gamepos.shared.ADMIN_ID
import uz.gamepos.shared.eventually
import uz.gamepos.shared.post
import uz.gamepos.shared.seededDatabase
import uz.gamepos.shared.startStandIn
import uz.gamepos.stubs.StandInServer

/** The club's data goes to the web panel after changes; stock changed there comes back. */
class SyncServiceTest {
    private lateinit var server: StandInServer

    @BeforeTest
    fun setUp() {
        // A new server for each test, so payloads and stock from one test don't carry into the
        // next.
        server = startStandIn()
    }

    @AfterTest
    fun tearDown() {
        // The service sits in a shared static slot, so it is stopped here before the server, even
        // when a test fails.
        SyncService.instance?.stop()
        server.stop()
    }

    @Test
    fun `a sale is sent to the panel and a stock changed there is applied`() {
        val database = seededDatabase()
        // The key supplier returns "KEY-1", which is the key the payload is stored under.
        SyncService.instance = SyncService(database) { "KEY-1" }.also { it.start() }

        val sale = SaleServiceImpl(database).createSale(
            listOf(CartItem(1, "Coca-Cola 0.5L", 7000.0, 4500.0, 2)), ADMIN_ID, "naqd", payNaqd = 14000.0,
        ) as SaleResult.Success
        // Sync runs in the background, so the check polls until the sale shows up.
        assertTrue(eventually {
            server.syncPayloads["KEY-1"]?.get("sales")?.jsonArray?.any {
                it.jsonObject["id"]!!.jsonPrimitive.long == sale.saleId
            } == true
        })
        val payload = server.syncPayloads.getValue("KEY-1")
        val sent = payload["sales"]!!.jsonArray.single().jsonObject
        assertEquals(2, sent["items"]!!.jsonArray.single().jsonObject["quantity"]!!.jsonPrimitive.long)
        // The two seeded users and the 18 seeded stations are sent along with the sale.
        assertEquals(2, payload["users"]!!.jsonArray.size)
        assertEquals(48L, server.stock[1]) // 50 less the two sold
        assertEquals(18, payload["stations"]!!.jsonArray.size)

        // Marks product 2 as changed on the server side, so the next sync reply carries 99 as a
        // stock update.
        assertEquals(200, post("${server.base}/stock?product_id=2&stock=99"))
        SyncService.notifyDataChanged()
        // The desktop stock becomes 99 only after a sync round trip triggered by the notify call.
        assertTrue(eventually { database.productsQueries.getById(2).executeAsOne().stock == 99L })
    }

    @Test
    fun `without a licence key nothing is sent`() {
        val service = SyncService(seededDatabase()) { null }
        SyncService.instance = service
        service.requestSync()
        // Waits so that any background send would have arrived before checking that none did.
        Thread.sleep(3_000)
        assertTrue(server.syncPayloads.isEmpty())
    }
}
