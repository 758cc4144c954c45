/*
 * Holds one safe_transactions row; expense_id links a withdrawal to an expense for
 * updateForExpense, and cashier_id, note and expense_id may be null.
 */
package uz.gamepos.shared.db

public data class Safe_transactions(
  public val id: Long,
  public val type: String,
  public val cash_amount: Double,
  public val card_amount: Double,
  public val online_amount: Double,
  public val source: String,
  public val cashier_id: Long?,
  public val note: String?,
  public val created_by: Long,
  public val created_at: String,
  public val updated_at: String,
  public val expense_id: Long?,
)
