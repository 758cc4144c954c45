/*
 * Carries one station record together with its type's fields and its room and floor fields, as a
 * read-only value.
 */
package uz.gamepos.shared.db.stations

/**
 * As a data class, two records with equal fields compare equal. The type fields are non-null,
 * while the room and floor fields are nullable, so a record can lack a room but never a type.
 */
data class GetById (
    val id: kotlin.Long,
  val station_type_id: kotlin.Long,
  val room_id: kotlin.Long?,
  val name: kotlin.String,
  val image: kotlin.String?,
  val status: kotlin.String,
  val hourly_rate: kotlin.Double?,
  val mac_address: kotlin.String?,
  val ip_address: kotlin.String?,
  val map_x: kotlin.Double?,
  val map_y: kotlin.Double?,
  val map_scale_x: kotlin.Double?,
  val map_scale_y: kotlin.Double?,
  val map_rotation: kotlin.Double?,
  val created_at: kotlin.String,
  val updated_at: kotlin.String,
  val type_name: kotlin.String,
  val type_slug: kotlin.String,
  val type_hourly_rate: kotlin.Double,
  val room_name: kotlin.String?,
  val room_type: kotlin.String?,
  val floor_name: kotlin.String?,
  val floor_number: kotlin.Long?,
)
