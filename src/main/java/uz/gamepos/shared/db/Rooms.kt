/*
 * Holds one row of the rooms table: a named, typed room on a floor, with ordering and timestamps.
 */
package uz.gamepos.shared.db

public data class Rooms(
  public val id: Long,
  public val floor_id: Long,
  public val name: String,
  public val room_type: String,
  public val sort_order: Long,
  public val is_active: Long,
  public val created_at: String,
  public val updated_at: String,
)
