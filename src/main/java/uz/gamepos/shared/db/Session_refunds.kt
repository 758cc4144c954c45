/*
 * Holds one full row of the session_refunds table, without the joined user name that the read
 * queries add.
 */
package uz.gamepos.shared.db

public data class Session_refunds(
  public val id: Long,
  public val game_session_id: Long?,
  public val station_name: String,
  public val product_name: String,
  public val product_id: Long?,
  public val quantity: Long,
  public val unit_price: Double,
  public val total_amount: Double,
  public val reason: String?,
  public val refunded_by: Long,
  public val created_at: String,
  public val updated_at: String,
)
