/*
 * Holds a count of sales and their summed total as one immutable value.
 */
package uz.gamepos.shared.db

public data class GetPaidStatsBetween(
  public val sales_count: Long,
  public val sales_total: Double,
)
