/*
 * Holds three non-null Double income totals, one each for naqd, karta and online.
 */
package uz.gamepos.shared.db

public data class GetDirectSaleIncomeSince(
  public val total_naqd: Double,
  public val total_karta: Double,
  public val total_online: Double,
)
