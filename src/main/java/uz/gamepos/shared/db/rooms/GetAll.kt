/*
 * Holds one room record plus its floor's name and number; no field is nullable, and timestamps are
 * kept as strings.
 */
package uz.gamepos.shared.db.rooms

data class GetAll (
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
