/*
 * Has the same three refund-total fields as GetRefundsBetween, as a separate type.
 */
package uz.gamepos.shared.db

public data class GetRefundsSince(
  public val total_naqd: Double,
  public val total_karta: Double,
  public val total_online: Double,
)
