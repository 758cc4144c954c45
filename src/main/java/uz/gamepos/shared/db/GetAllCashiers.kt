/*
 * Holds one record that is opened and later closed, with cash, card and online amounts tracked
 * side by side as initial, income, expense, expected, actual and difference values, plus who
 * opened and closed it.
 */
package uz.gamepos.shared.db

/**
 * The closing fields, including the closer's id and name, are nullable, while is_closed is a Long
 * rather than a Boolean.
 */
data class GetAllCashiers(
    val id: Long,
    val open_date: String,
    val initial_cash: Double,
    val initial_card: Double,
    val initial_online: Double,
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
    val cash_diff: Double,
    val card_diff: Double,
    val online_diff: Double,
    val cash_left: Double,
    val is_closed: Long,
    val close_date: String?,
    val close_note: String?,
    val opened_by: Long,
    val closed_by: Long?,
    val created_at: String,
    val updated_at: String,
    val opened_by_name: String,
    val closed_by_name: String?
)
