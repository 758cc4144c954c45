/*
 * Holds eight Double totals for a profit-and-loss summary, and the class computes no profit figure
 * from them.
 */
package uz.gamepos.shared.db

data class ProfitLossReport(
    val product_sales: Double,
    val product_cost: Double,
    val session_income: Double,
    val sale_refund_total: Double,
    val refund_cost: Double,
    val session_refund_total: Double,
    val total_expenses: Double,
    val total_session_discount: Double,
)
