/*
 * Holds the same fields as the rooms GetAll class, one room with its floor's name and number, as a
 * separate type.
 */
package uz.gamepos.shared.db.rooms

data class GetById (
      val id: Long,
      val floor_id: Long,
      val name: String,
      val room_type: String,
      val sort_order: Long,
      val is_active: Long,
      val created_at: String,
      val updated_at: String,
      val floor_name: String,
      val floor_number: Long
)
