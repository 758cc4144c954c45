/*
 * Holds refund totals in separate naqd, karta and online fields, each a Double.
 */
package uz.gamepos.shared.db

public data class GetRefundsBetween(
  public val total_naqd: Double,
  public val total_karta: Double,
  public val total_online: Double,
)
