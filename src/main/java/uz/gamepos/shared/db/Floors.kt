package uz.gamepos.shared.db

/**
 * One floor row. floor_plan_image is the only field that may be null.
 */
public data class Floors(
  public val id: Long,
  public val name: String,
  public val floor_number: Long,
  public val sort_order: Long,
  public val floor_plan_image: String?,
  public val created_at: String,
  public val updated_at: String,
)
