/*
 * Holds one station's totals: session count, minutes, revenue, its split into naqd, karta and
 * online, and discounts.
 */
package uz.gamepos.shared.db

data class StationReport(
    val station_name: String,
    val type_name: String,
    val session_count: Long,
    val total_minutes: Double,
    val total_revenue: Double,
    val total_naqd: Double,
    val total_karta: Double,
    val total_online: Double,
    val total_discount: Double
)
