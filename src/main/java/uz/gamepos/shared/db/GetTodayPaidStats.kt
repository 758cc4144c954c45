/*
 * Pairs a Long sales_count with a Double sales_total in one immutable row.
 */
package uz.gamepos.shared.db

data class GetTodayPaidStats(
  val sales_count: Long,
  val sales_total: Double,
)
