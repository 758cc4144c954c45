/*
 * Holds a day string paired with a Double total for that day.
 */
package uz.gamepos.shared.db

data class DailyExpenses(
    val day: String,
    val total: Double,
)
