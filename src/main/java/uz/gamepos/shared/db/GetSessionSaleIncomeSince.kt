/*
 * Shares GetSessionSaleIncomeBetween's fields, but as a distinct data class its instances never
 * equal those.
 */
package uz.gamepos.shared.db

data class GetSessionSaleIncomeSince(
  val total_naqd: Double,
  val total_karta: Double,
  val total_online: Double,
)
