/*
 * Holds one shift record as an immutable value, keeping opening, income, expense, expected, actual
 * and difference amounts for each of the cash, card and online channels, plus opening and closing
 * details.
 */
package uz.gamepos.shared.db

/**
 * Being a data class, two records with equal fields compare equal, and copy() is the way to change
 * a field; close_date, close_note and closed_by are the only nullable fields.
 */
data class Cashiers(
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
    val updated_at: String
)
