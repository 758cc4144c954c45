/*
 * Maps each safe operation onto one safeTransactionsQueries call: the balance and recent rows are
 * read straight from queries, while deposit and withdraw each insert one row that differs only in
 * its type value.
 */
package uz.gamepos.shared.service

import uz.gamepos.shared.db.GamePosDatabase
import uz.gamepos.shared.db.GetBalance
import uz.gamepos.shared.db.safeTransactions.GetRecent

class SafeServiceImpl(
    private val database: GamePosDatabase,
) : SafeService {

    override fun getBalance(): GetBalance {
        return database.safeTransactionsQueries.getBalance().executeAsOne()
    }

    /**
     * The limit passes unchanged to the query, and 50 comes from the interface default when the
     * caller omits it.
     */
    override fun getRecent(limit: Long): List<GetRecent> {
        return database.safeTransactionsQueries.getRecent(limit).executeAsList()
    }

    /**
     * Stored as "manual" with no cashier_id, so it links to no shift.
     */
    override fun deposit(cashAmount: Double, cardAmount: Double, onlineAmount: Double, note: String?, createdBy: Long) {
        database.safeTransactionsQueries.insert(
            type = "deposit",
            cash_amount = cashAmount,
            card_amount = cardAmount,
            online_amount = onlineAmount,
            source = "manual",
            cashier_id = null,
            note = note,
            created_by = createdBy,
        )
    }

    /**
     * Same row shape as deposit, stored with type "withdrawal", and the amounts are passed as
     * given, not negated.
     */
    override fun withdraw(cashAmount: Double, cardAmount: Double, onlineAmount: Double, note: String?, createdBy: Long) {
        database.safeTransactionsQueries.insert(
            type = "withdrawal",
            cash_amount = cashAmount,
            card_amount = cardAmount,
            online_amount = onlineAmount,
            source = "manual",
            cashier_id = null,
            note = note,
            created_by = createdBy,
        )
    }
}
