package uz.gamepos.shared.db

/**
 * One row of floor_map_labels, in the column order used by getByFloor. Timestamps are held as
 * strings.
 */
public data class Floor_map_labels(
  public val id: Long,
  public val floor_id: Long,
  public val text: String,
  public val map_x: Double,
  public val map_y: Double,
  public val font_size: Double,
  public val rotation: Double,
  public val color: String,
  public val created_at: String,
  public val updated_at: String,
)
