/*
 * Pairs a day string with a Double total, as a value-compared data class.
 */
package uz.gamepos.shared.db

data class DailySessionIncome(
    val day: String,
    val total: Double,
)
