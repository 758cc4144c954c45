/*
 * Pairs a type name with its session count and total revenue.
 */
package uz.gamepos.shared.db

data class StationTypeRevenue(
    val type_name: String,
    val session_count: Long,
    val total_revenue: Double,
)
