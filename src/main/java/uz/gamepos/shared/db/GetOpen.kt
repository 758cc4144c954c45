/*
 * Holds one immutable row for a register session: its opening date, then starting, income,
 * expense, expected, actual and difference amounts for each of the cash, card and online channels,
 * plus closing details and the opener's name.
 */
package uz.gamepos.shared.db

/**
 * The is_closed field is a Long, not a Boolean, and close_date, close_note and closed_by are
 * nullable, so an open row can leave them empty.
 */
public data class GetOpen(
  public val id: Long,
  public val open_date: String,
  public val initial_cash: Double,
  public val initial_card: Double,
  public val initial_online: Double,
  public val cash_income: Double,
  public val card_income: Double,
  public val online_income: Double,
  public val cash_expense: Double,
  public val card_expense: Double,
  public val online_expense: Double,
  public val cash_expected: Double,
  public val card_expected: Double,
  public val online_expected: Double,
  public val cash_actual: Double,
  public val card_actual: Double,
  public val online_actual: Double,
  public val cash_diff: Double,
  public val card_diff: Double,
  public val online_diff: Double,
  public val cash_left: Double,
  public val is_closed: Long,
  public val close_date: String?,
  public val close_note: String?,
  public val opened_by: Long,
  public val closed_by: Long?,
  public val created_at: String,
  public val updated_at: String,
  public val opened_by_name: String,
)
