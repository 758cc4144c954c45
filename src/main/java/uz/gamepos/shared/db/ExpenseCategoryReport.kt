/*
 * Holds one row of an expense report: a category and its summed amount.
 */
package uz.gamepos.shared.db

data class ExpenseCategoryReport(
    val category: String,
    val total_amount: Double,
)
