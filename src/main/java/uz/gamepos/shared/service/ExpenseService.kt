/*
 * Declares the expense reads and writes; cashierId may be null, and updateExpense takes the id
 * last, matching its query order.
 */
package uz.gamepos.shared.service

import uz.gamepos.shared.db.expenses.GetAll

interface ExpenseService {
    fun getAll(): List<GetAll>
    fun getDistinctCategories(): List<String>
    fun createExpense(cashierId: Long?, category: String, paymentMethod: String, amount: Double, note: String?, createdBy: Long)
    fun deleteExpense(id: Long)
    fun updateExpense(category: String, paymentMethod: String, amount: Double, note: String?, id: Long)
}
