/*
 * Holds one station row joined with columns of its station type, as an immutable value with no
 * logic of its own.
 */
package uz.gamepos.shared.db

/**
 * Station columns come first and type_ columns last; the station's hourly_rate and map fields may
 * be null, while type_hourly_rate never is.
 */
public data class GetByTypeSlug(
  public val id: Long,
  public val station_type_id: Long,
  public val room_id: Long?,
  public val name: String,
  public val image: String?,
  public val status: String,
  public val hourly_rate: Double?,
  public val mac_address: String?,
  public val ip_address: String?,
  public val map_x: Double?,
  public val map_y: Double?,
  public val map_scale_x: Double?,
  public val map_scale_y: Double?,
  public val map_rotation: Double?,
  public val created_at: String,
  public val updated_at: String,
  public val type_name: String,
  public val type_slug: String,
  public val type_icon: String?,
  public val type_hourly_rate: Double,
)
