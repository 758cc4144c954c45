/*
 * Holds a day string with its sale income total as a Double.
 */
package uz.gamepos.shared.db

data class DailySaleIncome(
    val day: String,
    val total: Double,
)
