/*
 * Holds one mobile_users row, with fields in the selected column order.
 */
package uz.gamepos.shared.db

data class Mobile_users(
  val id: Long,
  val name: String,
  val phone: String,
  val pin_code: String,
  val is_active: Long,
  val created_at: String,
  val updated_at: String,
)
