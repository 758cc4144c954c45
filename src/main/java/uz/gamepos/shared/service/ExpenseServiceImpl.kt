/*
 * Records expenses and keeps the safe ledger in step. An expense with no cashier also writes a
 * withdrawal row into safe transactions, linked by the expense id. Create and update run their
 * writes in one database transaction, so a failure rolls back both. Each write then calls
 * SyncService.notifyDataChanged.
 */
package uz.gamepos.shared.service

import uz.gamepos.shared.db.GamePosDatabase
import uz.gamepos.shared.db.expenses.GetAll

class ExpenseServiceImpl(private val database: GamePosDatabase) : ExpenseService {

    override fun getAll(): List<GetAll> =
        database.expensesQueries.getAll().executeAsList()

    override fun getDistinctCategories(): List<String> =
        database.expensesQueries.getDistinctCategories().executeAsList()

    override fun createExpense(cashierId: Long?, category: String, paymentMethod: String, amount: Double, note: String?, createdBy: Long) {
        database.transaction {
            database.expensesQueries.insert(cashierId, category, paymentMethod, amount, note, createdBy)
            // Only expenses without a cashier touch the safe; a cashier expense is just the
            // expenses row.
            if (cashierId == null) {
                // Reduce safe
                val (naqd, karta, online) = safeAmounts(paymentMethod, amount)
                // lastInsertId is read in the same transaction right after the expense insert, so
                // it yields that expense's id for the link.
                database.safeTransactionsQueries.insert(
                    type = "withdrawal",
                    cash_amount = naqd,
                    card_amount = karta,
                    online_amount = online,
                    source = "expense",
                    cashier_id = null,
                    note = note,
                    created_by = createdBy,
                    expense_id = database.expensesQueries.lastInsertId().executeAsOne()
                )
            }
        }
        // Reached only after the transaction block returns without throwing, so the notice follows
        // committed data.
        SyncService.notifyDataChanged()
    }

    /**
     * Puts the whole amount in one column: "karta" with 50.0 gives (0.0, 50.0, 0.0), and any
     * unknown method falls back to cash.
     */
    private fun safeAmounts(paymentMethod: String, amount: Double): Triple<Double, Double, Double> =
        when (paymentMethod) {
            "naqd" -> Triple(amount, 0.0, 0.0)
            "karta" -> Triple(0.0, amount, 0.0)
            "online" -> Triple(0.0, 0.0, amount)
            else -> Triple(amount, 0.0, 0.0)
        }

    override fun deleteExpense(id: Long) {
        // A safe-paid expense takes its withdrawal with it (ON DELETE CASCADE).
        database.expensesQueries.delete(id)
        SyncService.notifyDataChanged()
    }

    override fun updateExpense(category: String, paymentMethod: String, amount: Double, note: String?, id: Long) {
        database.transaction {
            database.expensesQueries.update(category, paymentMethod, amount, note, id)
            val (naqd, karta, online) = safeAmounts(paymentMethod, amount)
            // Rewrites the linked withdrawal's three amounts, so switching naqd to karta moves the
            // sum between columns.
            database.safeTransactionsQueries.updateForExpense(naqd, karta, online, id)
        }
        SyncService.notifyDataChanged()
    }
}
