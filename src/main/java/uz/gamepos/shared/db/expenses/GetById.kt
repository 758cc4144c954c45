/*
 * Expense record with its creator's name; data-class equality compares all ten fields, so two
 * instances match only if every field matches.
 */
package uz.gamepos.shared.db.expenses

public data class GetById(
  public val id: Long,
  public val cashier_id: Long?,
  public val category: String,
  public val payment_method: String,
  public val amount: Double,
  public val note: String?,
  public val created_by: Long,
  public val created_at: String,
  public val updated_at: String,
  public val created_by_name: String,
)
