/*
 * Immutable record with the same fields as GetBySession, but a separate type, so a value of one
 * never equals a value of the other.
 */
package uz.gamepos.shared.db.sessionRefunds

data class GetRecent (
  val id: Long,
  val game_session_id: Long?,
  val station_name: String,
  val product_name: String,
  val product_id: Long?,
  val quantity: Long,
  val unit_price: Double,
  val total_amount: Double,
  val reason: String?,
  val refunded_by: Long,
  val created_at: String,
  val updated_at: String,
  val refunded_by_name: String
)
