/*
 * Checks that the safe's balance per payment method sums deposits less withdrawals, and that
 * recent movements come newest first, using the seeded club's database and raw SQL to spread the
 * timestamps.
 */
package uz.gamepos.shared.service

import kotlin.test.Test
import kotlin.test.assertEquals
import uz.gamepos.shared.ADMIN_ID
import uz.gamepos.shared.seededClub

/** The safe. */
class SafeServiceTest {
    @Test
    fun `deposits and withdrawals per method give the balance, newest first`() {
        val club = seededClub()
        val safe = SafeServiceImpl(club.database)
        safe.deposit(1_000_000.0, 200_000.0, 50_000.0, "boshlang'ich", ADMIN_ID)
        safe.withdraw(300_000.0, 0.0, 20_000.0, null, ADMIN_ID)
        // The movements are a minute apart, as they would be at the desk.
        club.driver.execute(null, "UPDATE safe_transactions SET created_at = datetime('now','localtime','-' || (3 - id) || ' minutes')", 0)
        safe.deposit(0.0, 10_000.0, 0.0, "oxirgi", ADMIN_ID)
        val balance = safe.getBalance()
        // Cash 1,000,000 − 300,000 = 700,000; card 200,000 + 10,000 = 210,000; online 50,000 −
        // 20,000 = 30,000.
        assertEquals(listOf(700_000.0, 210_000.0, 30_000.0), listOf(balance.cash_balance, balance.card_balance, balance.online_balance))
        val recent = safe.getRecent(2)
        assertEquals(listOf("oxirgi", null), recent.map { it.note })
        assertEquals(listOf("deposit", "withdrawal"), recent.map { it.type })
        assertEquals("manual", recent[0].source)
    }
}
