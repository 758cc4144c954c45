/*
 * Immutable value grouping cashback switches and percentages; nothing here checks their ranges.
 */
package uz.gamepos.shared.service

data class CashbackSettings(
    val isEnabled: Boolean,
    val cashbackPercent: Double,
    val saleEnabled: Boolean,
    val saleCashbackPercent: Double,
    val minimumToRedeem: Double,
    val maxUsagePercent: Double,
)
