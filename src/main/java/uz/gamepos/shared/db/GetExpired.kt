/*
 * Holds one result row that pairs a timed record's timing, pricing and payment columns with
 * station_name, type_name and a nullable over_minutes value.
 */
package uz.gamepos.shared.db

/**
 * As a data class, instances compare equal when all 26 properties match; timestamps stay as
 * String, is_prepaid is typed Long rather than Boolean, and the seven nullable properties may be
 * absent.
 */
public data class GetExpired(
  public val id: Long,
  public val station_id: Long,
  public val client_id: Long?,
  public val started_at: String,
  public val planned_minutes: Long,
  public val ended_at: String?,
  public val duration_minutes: Long?,
  public val total_price: Double,
  public val discount_percent: Double,
  public val discount_amount: Double,
  public val original_price: Double,
  public val pay_naqd: Double,
  public val pay_karta: Double,
  public val pay_online: Double,
  public val payment_method: String,
  public val cashier_id: Long?,
  public val note: String?,
  public val paused_at: String?,
  public val total_paused_minutes: Long,
  public val is_prepaid: Long,
  public val cashback_earn: Double,
  public val created_at: String,
  public val updated_at: String,
  public val station_name: String,
  public val type_name: String,
  public val over_minutes: Long?,
)
