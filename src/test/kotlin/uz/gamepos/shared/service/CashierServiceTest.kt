/*
 * Runs cashier shifts through CashierServiceImpl on a seeded club. Opening draws the float from
 * the safe; sales, refunds and expenses during the shift build the expected totals; closing
 * compares those totals with the counted money. A shortage can be split into a written-off expense
 * and a debt on the user who opened the shift. Money not left in the drawer goes to the safe, and
 * the cash left lowers what the next opening draws.
 */
package uz.gamepos.shared.service

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue
import uz.gamepos.shared.ADMIN_ID
import uz.gamepos.shared.seededClub

/**
 * A second user id, used as the one who closes a shift so the debt's creator differs from its
 * debtor.
 */
private const val OPERATOR_ID = 2L

/** A cashier shift from its float to its close. */
class CashierServiceTest {
    /**
     * The club also exposes the driver, used below to edit a row directly.
     */
    private val club = seededClub()
    private val database = club.database
    private val cashier = CashierServiceImpl(database)

    /**
     * executeAsOne fails unless exactly one shift is open.
     */
    private fun openShift() = database.cashiersQueries.getOpen().executeAsOne()
    private fun expenses(category: String) = database.expensesQueries.getAll().executeAsList().filter { it.category == category }
    private fun safe() = database.safeTransactionsQueries.getRecent(50).executeAsList()

    @Test
    fun `opening takes the float from the safe less the cash the last shift left`() {
        // The arguments are the cash, card and online float, then the user.
        assertEquals(CashierResult.Success, cashier.openCashier(500000.0, 100000.0, 0.0, ADMIN_ID))
        assertTrue(cashier.hasOpenCashier())
        assertIs<CashierResult.Error>(cashier.openCashier(1.0, 0.0, 0.0, ADMIN_ID))
        // Each non-zero part of the float is written as its own expense and its own safe
        // withdrawal; the zero online part writes neither.
        assertEquals(listOf("naqd" to 500000.0, "karta" to 100000.0),
            expenses("Kassa ochish").sortedBy { it.id }.map { it.payment_method to it.amount })
        assertEquals(setOf(Triple(500000.0, 0.0, 0.0), Triple(0.0, 100000.0, 0.0)),
            safe().filter { it.type == "withdrawal" && it.source == "cashier_open" }
                .map { Triple(it.cash_amount, it.card_amount, it.online_amount) }.toSet())

        cashier.closeCashier(openShift().id, 600000.0, 100000.0, 0.0, null, ADMIN_ID, cashLeft = 200000.0)
        cashier.openCashier(300000.0, 0.0, 0.0, ADMIN_ID)
        // 200000 stayed in the drawer, so only 100000 more comes from the safe.
        assertEquals(listOf(500000.0, 100000.0), expenses("Kassa ochish").filter { it.payment_method == "naqd" }.map { it.amount })
    }

    @Test
    fun `incomes are counted and a shortage is split into expense and the opener's debt`() {
        cashier.openCashier(0.0, 0.0, 0.0, ADMIN_ID)
        val shiftId = openShift().id
        val sessions = SessionServiceImpl(database)
        sessions.startSession(1, null, ADMIN_ID)
        val session = database.gameSessionsQueries.getActiveByStation(1).executeAsOne()
        val sales = SaleServiceImpl(database)
        val sessionSale = sales.createSessionSale(listOf(CartItem(2, "Pepsi 0.5L", 7000.0, 4500.0, 1)), session.id, ADMIN_ID, "naqd", false) as SaleResult.Success
        // Sets an online part on the session sale directly, so the shift has online income to
        // count.
        club.driver.execute(null, "UPDATE sales SET pay_online = 7000 WHERE id = ${sessionSale.saleId}", 0)
        sessions.stopSession(session.id, 1, 120, 30000.0, 30000.0, 0.0, 0.0, "naqd")
        // Three at 7000 by card is 21000; refunding one returns 7000 by card, leaving 14000 of
        // card income.
        val direct = sales.createSale(listOf(CartItem(1, "Coca-Cola 0.5L", 7000.0, 4500.0, 3)), ADMIN_ID, "karta", payKarta = 21000.0) as SaleResult.Success
        val item = database.saleItemsQueries.getBySale(direct.saleId).executeAsList().single()
        RefundServiceImpl(database).refundDirectSale(direct.saleId, listOf(RefundItemRequest(item.id, 1)), "", ADMIN_ID, payKarta = 7000.0)

        // Cash 30000 matches the stopped session, card is 21000 less the 7000 refund, and online
        // is the 7000 set on the session sale.
        assertEquals(IncomeResult(30000.0, 14000.0, 7000.0), cashier.calculateIncomes(openShift().open_date))

        // 30000 cash expected, 20000 counted: 4000 of the shortage is written off, 6000 is the opener's debt.
        val closed = cashier.closeCashier(shiftId, 20000.0, 14000.0, 7000.0, "yopildi", OPERATOR_ID,
            shortageAsExpense = 4000.0, cashLeft = 5000.0)
        assertEquals(CashierResult.Success, closed)
        // The written-off part is recorded under the shift's id.
        assertEquals(listOf(shiftId to 4000.0), expenses("Kamomad").map { it.cashier_id to it.amount })
        val debt = database.cashierDebtsQueries.getByUser(ADMIN_ID).executeAsList().single()
        assertEquals(6000.0, debt.amount)
        // The debt is on the opener, and created_by names the user who closed the shift.
        assertEquals(OPERATOR_ID, debt.created_by)
        // All but the cash left goes to the safe.
        val deposit = safe().single { it.source == "cashier_close" }
        // Cash is 20000 counted − 5000 left = 15000; card and online go in full.
        assertEquals(Triple(15000.0, 14000.0, 7000.0), Triple(deposit.cash_amount, deposit.card_amount, deposit.online_amount))

        val shift = cashier.getCashierById(shiftId)!!
        assertEquals(1, shift.is_closed)
        assertEquals(5000.0, shift.cash_left)
        assertEquals(listOf(30000.0, 14000.0, 7000.0), listOf(shift.cash_income, shift.card_income, shift.online_income))
        // The shortage of 10000 less the 4000 written off leaves −6000.
        assertEquals(-6000.0, shift.cash_diff)
        assertEquals(listOf(shiftId), cashier.getCashierHistory(10, 0).map { it.id })
        // The next openCashier subtracts this amount from the float it draws.
        assertEquals(5000.0, database.cashiersQueries.getLastCashLeft().executeAsOne())
    }

    @Test
    fun `the float and the expenses paid from the safe are not taken from the drawer`() {
        cashier.openCashier(100000.0, 0.0, 0.0, ADMIN_ID)
        val shiftId = openShift().id
        // Expected cash is 100000 float + 21000 sale − 6000 shift expense = 115000, which matches
        // the count.
        SaleServiceImpl(database).createSale(listOf(CartItem(1, "Coca-Cola 0.5L", 7000.0, 4500.0, 3)), ADMIN_ID, "naqd", payNaqd = 21000.0)
        val expenseService = ExpenseServiceImpl(database)
        expenseService.createExpense(shiftId, "Tozalash", "naqd", 6000.0, null, ADMIN_ID)
        // With no shift id this expense is paid from the safe, so the drawer's card total ignores
        // it.
        expenseService.createExpense(null, "Ijara", "karta", 40000.0, null, ADMIN_ID)

        assertEquals(CashierResult.Success, cashier.closeCashier(shiftId, 115000.0, 0.0, 0.0, null, ADMIN_ID))
        val shift = cashier.getCashierById(shiftId)!!
        assertEquals(listOf(6000.0, 0.0, 0.0, 0.0), listOf(shift.cash_expense, shift.cash_diff, shift.card_diff, shift.online_diff))
        assertEquals(emptyList(), expenses("Kamomad"))
        assertEquals(emptyList(), database.cashierDebtsQueries.getByUser(ADMIN_ID).executeAsList())
    }

    @Test
    fun `a surplus writes neither expense nor debt`() {
        cashier.openCashier(0.0, 0.0, 0.0, ADMIN_ID)
        val shiftId = openShift().id
        // Counting 1000 against 0 expected is a surplus, so shortageAsExpense has nothing to act
        // on.
        assertEquals(CashierResult.Success, cashier.closeCashier(shiftId, 1000.0, 0.0, 0.0, null, ADMIN_ID, shortageAsExpense = 500.0))
        assertEquals(emptyList(), expenses("Kamomad"))
        assertEquals(emptyList(), database.cashierDebtsQueries.getByUser(ADMIN_ID).executeAsList())
        // A shift id that does not exist gives an error.
        assertIs<CashierResult.Error>(cashier.closeCashier(999, 0.0, 0.0, 0.0, null, ADMIN_ID))
    }
}
