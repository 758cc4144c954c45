/*
 * Checks sales against the seeded stock of 50 for product 1 and 35 for product 5: a direct sale
 * writes the sale, its items and the lower stock; a cart that fails on any line writes nothing;
 * and a sale onto a session stays unpaid until stopSession settles it.
 */
package uz.gamepos.shared.service

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import uz.gamepos.shared.ADMIN_ID
import uz.gamepos.shared.seededClub

/** A direct sale and a sale onto a running session, with stock checks. */
class SaleServiceTest {
    private val club = seededClub()
    private val database = club.database
    private val sales = SaleServiceImpl(database)

    /**
     * Reads the stored stock fresh each time, so it shows what the service committed.
     */
    private fun stock(productId: Long) = database.productsQueries.getById(productId).executeAsOne().stock
    /**
     * Product 1 at 7000 with unit cost 4500, three of them; the asserts below read these values
     * back as total_price, unit_cost and quantity.
     */
    private val cola = CartItem(1, "Coca-Cola 0.5L", 7000.0, 4500.0, 3)
    private val chips = CartItem(5, "Lays chips", 8000.0, 5500.0, 2)

    @Test
    fun `a direct sale stores the sale and its items and lowers both stocks`() {
        val sale = assertIs<SaleResult.Success>(sales.createSale(listOf(cola, chips), ADMIN_ID, "naqd/karta", 20000.0, 17000.0))
        val stored = database.salesQueries.getById(sale.saleId).executeAsOne()
        // 3 × 7000 + 2 × 8000 = 21000 + 16000 = 37000, which matches the 20000 cash plus 17000
        // card paid.
        assertEquals(37000.0, stored.total_amount)
        assertEquals(listOf(20000.0, 17000.0, 0.0), listOf(stored.pay_naqd, stored.pay_karta, stored.pay_online))
        assertEquals(1, stored.is_paid)
        assertEquals(null, stored.game_session_id)
        val items = database.saleItemsQueries.getBySale(sale.saleId).executeAsList().sortedBy { it.product_id }
        assertEquals(listOf(1L to 3L, 5L to 2L), items.map { it.product_id to it.quantity })
        assertEquals(listOf(21000.0, 16000.0), items.map { it.total_price })
        assertEquals(4500.0, items[0].unit_cost)
        // 50 − 3 = 47 and 35 − 2 = 33.
        assertEquals(47, stock(1))
        assertEquals(33, stock(5))
    }

    @Test
    fun `more than the stock or an unknown product is refused with nothing written`() {
        // 36 chips is one more than the 35 in stock, while the cola line alone would fit.
        val tooMany = sales.createSale(listOf(cola, chips.copy(quantity = 36)), ADMIN_ID, "naqd")
        assertIs<SaleResult.Error>(tooMany)
        assertIs<SaleResult.Error>(sales.createSessionSale(listOf(cola.copy(quantity = 51)), 1, ADMIN_ID, "naqd", false))
        assertIs<SaleResult.Error>(sales.createSale(listOf(cola, CartItem(999, "Yo'q", 1.0, 1.0, 1)), ADMIN_ID, "naqd"))
        // Stock and sales are untouched, so the valid cola line of each refused cart was not
        // applied either.
        assertEquals(50, stock(1))
        assertEquals(35, stock(5))
        assertEquals(emptyList(), database.salesQueries.getRecent().executeAsList())
    }

    @Test
    fun `a session sale is linked to the session and unpaid until the session stops`() {
        val sessions = SessionServiceImpl(database)
        sessions.startSession(1, null, ADMIN_ID)
        val session = database.gameSessionsQueries.getActiveByStation(1).executeAsOne()
        val sale = assertIs<SaleResult.Success>(sales.createSessionSale(listOf(cola), session.id, ADMIN_ID, "naqd", isPaid = false))
        val stored = database.salesQueries.getById(sale.saleId).executeAsOne()
        assertEquals(session.id, stored.game_session_id)
        assertEquals(0, stored.is_paid)
        assertEquals(listOf(sale.saleId), database.saleItemsQueries.getUnpaidBySession(session.id).executeAsList().map { it.sale_id })
        assertEquals(47, stock(1))

        // Stopping the session marks its unpaid sales as paid, which empties the unpaid list.
        sessions.stopSession(session.id, 1, 30, 7500.0, 7500.0, 0.0, 0.0, "naqd")
        assertEquals(1, database.salesQueries.getById(sale.saleId).executeAsOne().is_paid)
        assertEquals(emptyList(), database.saleItemsQueries.getUnpaidBySession(session.id).executeAsList())
    }
}
