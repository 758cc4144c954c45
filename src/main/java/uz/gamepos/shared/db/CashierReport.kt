/*
 * Holds one cashier report as an immutable value: who opened and closed it, its dates, and money
 * amounts split into cash, card and online columns for the initial, income, expense, expected and
 * actual figures.
 */
package uz.gamepos.shared.db

/**
 * The closing fields closed_by_name, close_date and close_note are nullable, and is_closed is
 * stored as a Long rather than a Boolean.
 */
data class CashierReport (
    val id: Long,
    val opened_by_name: String,
    val closed_by_name: String?,
    val open_date: String,
    val close_date: String?,
    val is_closed: Long,
    val initial_cash: Double,
    val initial_card: Double,
    val initial_online: Double,
    val total_income: Double,
    val total_expense: Double,
    val total_diff: Double,
    val cash_income: Double,
    val card_income: Double,
    val online_income: Double,
    val cash_expense: Double,
    val card_expense: Double,
    val online_expense: Double,
    val cash_expected: Double,
    val card_expected: Double,
    val online_expected: Double,
    val cash_actual: Double,
    val card_actual: Double,
    val online_actual: Double,
    val cash_left: Double,
    val close_note: String?,
    val total_refunds: Double
)
