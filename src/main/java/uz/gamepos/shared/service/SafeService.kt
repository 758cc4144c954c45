/*
 * Declares safe operations: balance, recent transactions (50 by default), and deposit or
 * withdrawal split into cash, card and online amounts.
 */
package uz.gamepos.shared.service

import uz.gamepos.shared.db.GetBalance
import uz.gamepos.shared.db.safeTransactions.GetRecent

interface SafeService {
    fun getBalance(): GetBalance
    fun getRecent(limit: Long = 50): List<GetRecent>
    fun deposit(cashAmount: Double, cardAmount: Double, onlineAmount: Double, note: String?, createdBy: Long)
    fun withdraw(cashAmount: Double, cardAmount: Double, onlineAmount: Double, note: String?, createdBy: Long)
}
