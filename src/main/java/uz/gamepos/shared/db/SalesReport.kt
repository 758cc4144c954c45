/*
 * Immutable per-product report row whose quantity, revenue, cost and profit are all Doubles.
 */
package uz.gamepos.shared.db

data class SalesReport (
    val product_name: String,
    val category_name: String,
    val total_quantity: Double,
    val total_revenue: Double,
    val total_cost: Double,
    val profit: Double
)
