/*
 * Saves cashback settings, earns cashback for one client from a sale and from sessions, then
 * redeems within the percent cap and the balance. Balances and the stored history are checked at
 * each step. The second test shows that the default client and disabled settings earn nothing.
 */
package uz.gamepos.shared.service

import java.time.LocalDate
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import uz.gamepos.shared.ADMIN_ID
import uz.gamepos.shared.seededDatabase

/** Cashback settings, earning on sales and sessions, redeeming, history. */
class CashbackServiceTest {
    private val database = seededDatabase()
    private val cashback = CashbackServiceImpl(database, SettingsServiceImpl(database))
    /**
     * Sessions earn 2% and sales 5%; redeeming needs a balance of at least 1000 and covers at most
     * 30% of a bill.
     */
    private val settings = CashbackSettings(isEnabled = true, cashbackPercent = 2.0, saleEnabled = true,
        saleCashbackPercent = 5.0, minimumToRedeem = 1000.0, maxUsagePercent = 30.0)
    /**
     * The insert's id is not used, so the client is looked up by name.
     */
    private val clientId = ClientServiceImpl(database).let {
        it.insert("Aziz", "Karimov", "+998901112233", null, true)
        it.search("Aziz").single().id
    }

    @Test
    fun `a client earns on a sale and a session and redeems`() {
        cashback.saveSettings(settings)
        assertEquals(settings, cashback.getSettings())
        val sale = SaleServiceImpl(database).createSale(listOf(CartItem(8, "Lavash", 18000.0, 10000.0, 2)), ADMIN_ID, "naqd", 36000.0) as SaleResult.Success
        // Two at 18000 make 36000, and 5% of that is 1800.
        assertEquals(1800.0, cashback.earnFromSale(sale.saleId, clientId))
        assertEquals(0.0, cashback.earnFromSale(sale.saleId, clientId), "a sale earns once")
        // 2% of 30000 is 600, while a session that already had a discount earns nothing, so the
        // balance becomes 1800 + 600 = 2400.
        assertEquals(600.0, cashback.earnFromSession(7, clientId, 30000.0, hasDiscount = false))
        assertEquals(0.0, cashback.earnFromSession(8, clientId, 30000.0, hasDiscount = true))
        assertEquals(2400.0, cashback.getBalance(clientId))

        assertTrue(cashback.canRedeem(clientId))
        // At most 30% of a 5000 bill, and never more than the balance.
        assertEquals(1500.0, cashback.getMaxRedeemable(clientId, 5000.0))
        // 30% of 100000 is 30000, so the balance of 2400 is the limit.
        assertEquals(2400.0, cashback.getMaxRedeemable(clientId, 100000.0))
        cashback.redeem(clientId, 1500.0, sale.saleId)
        cashback.redeem(clientId, 5000.0, sale.saleId) // more than the balance: nothing happens
        // 2400 − 1500 = 900, which is below the minimum of 1000, so nothing more can be redeemed.
        assertEquals(900.0, cashback.getBalance(clientId))
        assertFalse(cashback.canRedeem(clientId), "below the minimum")
        assertEquals(0.0, cashback.getMaxRedeemable(clientId, 5000.0))

        val history = cashback.getTransactionsByClient(clientId)
        // A redemption is stored as a negative amount.
        assertEquals(setOf("earn_sale" to 1800.0, "earn_session" to 600.0, "redeem" to -1500.0),
            history.map { it.type to it.amount }.toSet())
        assertEquals(900.0, history.first { it.type == "redeem" }.balance_after)
        val today = LocalDate.now()
        // The range strings span all of today, so all three entries fall inside it.
        assertEquals(3, cashback.getTransactionsByDate("$today 00:00:00", "$today 23:59:59").size)
    }

    @Test
    fun `the default client and a disabled cashback earn nothing`() {
        cashback.saveSettings(settings)
        val defaultId = database.clientsQueries.getDefault().executeAsOne().id
        assertEquals(0.0, cashback.earnFromSession(1, defaultId, 30000.0, false))
        cashback.saveSettings(settings.copy(isEnabled = false))
        assertEquals(0.0, cashback.earnFromSession(1, clientId, 30000.0, false))
        assertEquals(0.0, cashback.getBalance(clientId))
    }
}
