/*
 * Refunds sales through RefundServiceImpl and reads the results back from the tables. Direct sales
 * are paid, so part of one can be refunded, with its stock returned and the sale total lowered.
 * Session sales are unpaid and are instead removed whole or item by item while the session runs.
 * The tests also check refusals: too many items, zero or no items, unpaid sales refunded directly
 * and paid sales taken off a session.
 */
package uz.gamepos.shared.service

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import uz.gamepos.shared.ADMIN_ID
import uz.gamepos.shared.seededDatabase

/** Refunds of paid sales, and sales or items taken off a running session. */
class RefundServiceTest {
    private val database = seededDatabase()
    private val sales = SaleServiceImpl(database)
    private val refunds = RefundServiceImpl(database)

    private fun stock(productId: Long) = database.productsQueries.getById(productId).executeAsOne().stock
    /**
     * Five at 7000 is 35000 and two at 8000 is 16000, so a sale of both totals 51000.
     */
    private val cola = CartItem(1, "Coca-Cola 0.5L", 7000.0, 4500.0, 5)
    private val chips = CartItem(5, "Lays chips", 8000.0, 5500.0, 2)

    /**
     * Direct sales are stored as paid, which the refund paths below depend on.
     */
    private fun sale(vararg items: CartItem) = (sales.createSale(items.toList(), ADMIN_ID, "naqd", payNaqd = 1.0) as SaleResult.Success).saleId
    private fun sessionSale(sessionId: Long, vararg items: CartItem) =
        (sales.createSessionSale(items.toList(), sessionId, ADMIN_ID, "naqd", isPaid = false) as SaleResult.Success).saleId

    @Test
    fun `part of a paid sale is refunded, its stock returned and the money split`() {
        val saleId = sale(cola, chips)
        val colaItem = database.saleItemsQueries.getBySale(saleId).executeAsList().first { it.product_id == 1L }
        // Two colas make 14000, split as 10000 cash and 4000 card.
        val result = refunds.refundDirectSale(saleId, listOf(RefundItemRequest(colaItem.id, 2)), "buzilgan", ADMIN_ID,
            payNaqd = 10000.0, payKarta = 4000.0)
        assertTrue(result.success, result.message)

        val refund = database.saleRefundsQueries.getBySale(saleId).executeAsList().single()
        assertEquals(result.refundId, refund.id)
        assertEquals(14000.0, refund.total_amount)
        // Two paid methods are joined in one string.
        assertEquals("naqd/karta", refund.payment_method)
        assertEquals(listOf(10000.0, 4000.0, 0.0), listOf(refund.pay_naqd, refund.pay_karta, refund.pay_online))
        val items = database.saleRefundItemsQueries.getByRefund(refund.id).executeAsList()
        assertEquals(listOf(1L to 2L), items.map { it.product_id to it.quantity })
        // Stock starts at 50, as the second test's return to 50 shows, so 50 − 5 + 2 = 47.
        assertEquals(47, stock(1))
        assertEquals(51000.0 - 14000.0, database.salesQueries.getById(saleId).executeAsOne().total_amount)
        assertEquals(listOf(refund.id), refunds.getRecentRefunds().map { it.id })
    }

    @Test
    fun `refunds past what is left, empty and of unpaid sales are refused`() {
        val saleId = sale(cola)
        val item = database.saleItemsQueries.getBySale(saleId).executeAsList().single()
        // No payment split is passed here, so the defaults are used.
        assertTrue(refunds.refundDirectSale(saleId, listOf(RefundItemRequest(item.id, 3)), "", ADMIN_ID).success)
        // Three of five are back already: three more is too many, two is fine.
        assertFalse(refunds.refundDirectSale(saleId, listOf(RefundItemRequest(item.id, 3)), "", ADMIN_ID).success)
        // A quantity of 0 and an empty item list are both refused.
        assertFalse(refunds.refundDirectSale(saleId, listOf(RefundItemRequest(item.id, 0)), "", ADMIN_ID).success)
        assertFalse(refunds.refundDirectSale(saleId, emptyList(), "", ADMIN_ID).success)
        assertTrue(refunds.refundDirectSale(saleId, listOf(RefundItemRequest(item.id, 2)), "", ADMIN_ID).success)
        // 3 + 2 brings all five back, so stock is at 50 again.
        assertEquals(50, stock(1))

        SessionServiceImpl(database).startSession(1, null, ADMIN_ID)
        val session = database.gameSessionsQueries.getActiveByStation(1).executeAsOne()
        val unpaid = sessionSale(session.id, cola)
        val unpaidItem = database.saleItemsQueries.getBySale(unpaid).executeAsList().single()
        // An unpaid session sale can't be refunded as a direct sale.
        assertFalse(refunds.refundDirectSale(unpaid, listOf(RefundItemRequest(unpaidItem.id, 1)), "", ADMIN_ID).success)
        // A paid sale can't be taken off a session.
        assertFalse(refunds.removeSaleFromSession(saleId, "", ADMIN_ID).success)
        assertFalse(refunds.removeItemFromSession(item.id, 1, "", ADMIN_ID).success)
    }

    @Test
    fun `a sale and an item are taken off a running session`() {
        SessionServiceImpl(database).startSession(7, null, ADMIN_ID)
        val session = database.gameSessionsQueries.getActiveByStation(7).executeAsOne()
        val first = sessionSale(session.id, cola)
        val second = sessionSale(session.id, chips)

        // Removing a whole sale deletes its row and returns its five colas.
        assertTrue(refunds.removeSaleFromSession(first, "bekor", ADMIN_ID).success)
        assertEquals(null, database.salesQueries.getById(first).executeAsOneOrNull())
        assertEquals(50, stock(1))

        val chipsItem = database.saleItemsQueries.getBySale(second).executeAsList().single()
        // Only two chips are on the sale, so three can't be removed.
        assertFalse(refunds.removeItemFromSession(chipsItem.id, 3, "", ADMIN_ID).success)
        assertTrue(refunds.removeItemFromSession(chipsItem.id, 1, "bittasi", ADMIN_ID).success)
        // One of the two chips comes back, so their stock is one below where it started.
        assertEquals(34, stock(5))
        assertEquals(1, database.saleItemsQueries.getById(chipsItem.id).executeAsOne().quantity)
        // One chip at 8000 is left on the sale.
        assertEquals(8000.0, database.salesQueries.getById(second).executeAsOne().total_amount)

        val recent = refunds.getRecentSessionRefunds()
        // Both the whole sale removed earlier and the single item are listed, each with its
        // session and station.
        assertEquals(setOf("Coca-Cola 0.5L" to 5L, "Lays chips" to 1L), recent.map { it.product_name to it.quantity }.toSet())
        assertTrue(recent.all { it.game_session_id == session.id && it.station_name == "PC-3" })
        // The last item out takes the sale with it.
        assertTrue(refunds.removeItemFromSession(chipsItem.id, 1, "", ADMIN_ID).success)
        assertEquals(null, database.salesQueries.getById(second).executeAsOneOrNull())
    }
}
