/*
 * Holds a day string with its refund total, kept as a Double.
 */
package uz.gamepos.shared.db

data class DailyRefunds(
    val day: String,
    val total: Double,
)
