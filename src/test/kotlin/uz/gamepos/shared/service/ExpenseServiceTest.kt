/*
 * Creates expenses through ExpenseServiceImpl and checks the safe through SafeServiceImpl. An
 * expense tied to the open shift leaves the safe alone, while one with no shift becomes a safe
 * withdrawal in the column of its payment method. Editing or deleting such an expense moves the
 * safe balance with it.
 */
package uz.gamepos.shared.service

import kotlin.test.Test
import kotlin.test.assertEquals
import uz.gamepos.shared.ADMIN_ID
import uz.gamepos.shared.db.GetBalance
import uz.gamepos.shared.seededDatabase

/** Expenses, from the open shift or from the safe. */
class ExpenseServiceTest {
    private val database = seededDatabase()
    private val expenses = ExpenseServiceImpl(database)
    private val safe = SafeServiceImpl(database)

    @Test
    fun `an expense comes from the shift or from the safe, and is edited and deleted`() {
        // A zero float writes no opening expense, so only the categories below appear.
        CashierServiceImpl(database).openCashier(0.0, 0.0, 0.0, ADMIN_ID)
        val shiftId = database.cashiersQueries.getOpen().executeAsOne().id
        expenses.createExpense(shiftId, "Tozalash", "naqd", 30000.0, null, ADMIN_ID)
        assertEquals(0, safe.getRecent().size, "a shift's expense leaves the safe alone")

        expenses.createExpense(null, "Ijara", "karta", 500000.0, "dekabr", ADMIN_ID)
        expenses.createExpense(null, "Internet", "online", 200000.0, null, ADMIN_ID)
        // A method other than karta or online lands in the cash column.
        expenses.createExpense(null, "Boshqa", "pul", 1000.0, null, ADMIN_ID)
        val withdrawals = safe.getRecent().filter { it.type == "withdrawal" && it.source == "expense" }
        assertEquals(setOf(Triple(0.0, 500000.0, 0.0), Triple(0.0, 0.0, 200000.0), Triple(1000.0, 0.0, 0.0)),
            withdrawals.map { Triple(it.cash_amount, it.card_amount, it.online_amount) }.toSet())
        assertEquals(shiftId, expenses.getAll().single { it.category == "Tozalash" }.cashier_id)

        val rent = expenses.getAll().single { it.category == "Ijara" }
        // The arguments are category, method, amount and note, with the id last.
        expenses.updateExpense("Ijara", "naqd", 450000.0, "kelishildi", rent.id)
        val edited = expenses.getAll().single { it.id == rent.id }
        assertEquals(Triple("naqd", 450000.0, "kelishildi"), Triple(edited.payment_method, edited.amount, edited.note))
        // The safe starts at zero: cash is −450000 − 1000, card goes back to 0, and online stays
        // at −200000.
        assertEquals(GetBalance(-451000.0, 0.0, -200000.0), safe.getBalance(), "the safe follows the edit")
        expenses.deleteExpense(rent.id)
        assertEquals(GetBalance(-1000.0, 0.0, -200000.0), safe.getBalance(), "the safe gets a deleted expense back")
        assertEquals(listOf("Boshqa", "Internet", "Tozalash"), expenses.getDistinctCategories().sorted())
    }
}
