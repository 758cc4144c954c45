/*
 * Aggregate row per category: an expense count and a total that may be null.
 */
package uz.gamepos.shared.db.expenses

public data class GetByCategory(
  public val category: String,
  public val expense_count: Long,
  public val total_amount: Double?,
)
