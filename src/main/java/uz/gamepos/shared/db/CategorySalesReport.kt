/*
 * Holds a category name with its summed quantity and revenue.
 */
package uz.gamepos.shared.db

data class CategorySalesReport(
    val category_name: String,
    val total_quantity: Double,
    val total_revenue: Double,
)
