/*
 * Defines the cash-drawer shift. It covers checking for and fetching the open shift, opening and
 * closing a shift, totalling income and expenses from a timestamp string, and reading shift
 * history by page or by id. Opening and closing report failure through CashierResult instead of
 * throwing.
 */
package uz.gamepos.shared.service

import uz.gamepos.shared.db.GetAllCashiers
import uz.gamepos.shared.db.GetOpen
import uz.gamepos.shared.db.cashiers.GetById

interface CashierService {
    fun hasOpenCashier(): Boolean
    fun getOpenCashier(): GetOpen?
    fun openCashier(initialCash: Double, initialCard: Double, initialOnline: Double, openedBy: Long): CashierResult
    fun closeCashier(cashierId: Long, cashActual: Double, cardActual: Double, onlineActual: Double, closeNote: String?, closedBy: Long, shortageAsExpense: Double = 0.0, cashLeft: Double = 0.0): CashierResult
    fun calculateIncomes(since: String): IncomeResult
    fun calculateIncomesBetween(since: String, until: String): IncomeResult
    fun calculateExpenses(since: String): IncomeResult
    fun countActiveSessions(): Long
    fun getCashierHistory(limit: Long, offset: Long): List<GetAllCashiers>
    fun getCashierById(id: Long): GetById?
}
