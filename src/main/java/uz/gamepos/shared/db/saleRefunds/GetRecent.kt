/*
 * Immutable record of one sale refund: its total, nullable reason, payment fields, refunding user
 * id and name, and timestamps held as strings.
 */
package uz.gamepos.shared.db.saleRefunds

data class GetRecent (
  val id: Long,
  val sale_id: Long,
  val total_amount: Double,
  val reason: String?,
  val payment_method: String,
  val pay_naqd: Double,
  val pay_karta: Double,
  val pay_online: Double,
  val refunded_by: Long,
  val created_at: String,
  val updated_at: String,
  val refunded_by_name: String
)
