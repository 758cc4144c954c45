/*
 * Carries one immutable row of three Double totals.
 */
package uz.gamepos.shared.db

data class GetSessionSaleIncomeBetween(
  val total_naqd: Double,
  val total_karta: Double,
  val total_online: Double,
)
