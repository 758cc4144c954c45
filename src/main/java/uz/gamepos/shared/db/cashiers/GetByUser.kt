/*
 * Carries one record as an immutable value; the generated equals, hashCode, copy and componentN
 * functions compare and copy it field by field.
 */
package uz.gamepos.shared.db.cashiers

/**
 * Every amount is a Double, and is_closed is a Long, not a Boolean. Only close_date, close_note,
 * closed_by and closed_by_name may be null, so code that reads them must handle null.
 */
data class GetByUser (
    val id: kotlin.Long,
    val open_date: kotlin.String,
    val initial_cash: kotlin.Double,
    val initial_card: kotlin.Double,
    val initial_online: kotlin.Double,
    val cash_income: kotlin.Double,
    val card_income: kotlin.Double,
    val online_income: kotlin.Double,
    val cash_expense: kotlin.Double,
    val card_expense: kotlin.Double,
    val online_expense: kotlin.Double,
    val cash_expected: kotlin.Double,
    val card_expected: kotlin.Double,
    val online_expected: kotlin.Double,
    val cash_actual: kotlin.Double,
    val card_actual: kotlin.Double,
    val online_actual: kotlin.Double,
    val cash_diff: kotlin.Double,
    val card_diff: kotlin.Double,
    val online_diff: kotlin.Double,
    val cash_left: kotlin.Double,
    val is_closed: kotlin.Long,
    val close_date: kotlin.String?,
    val close_note: kotlin.String?,
    val opened_by: kotlin.Long,
    val closed_by: kotlin.Long?,
    val created_at: kotlin.String,
    val updated_at: kotlin.String,
    val opened_by_name: kotlin.String,
    val closed_by_name: kotlin.String?
)
