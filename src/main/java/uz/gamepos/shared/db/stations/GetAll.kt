/*
 * Holds one station record flattened together with its type, room and floor columns, so a single
 * value carries everything needed to list a station.
 */
package uz.gamepos.shared.db.stations

/**
 * Room and floor fields are nullable, so a station may have no room, while hourly_rate may be null
 * alongside an always-present type_hourly_rate.
 */
data class GetAll(
    val id: Long,
    val station_type_id: Long,
    val room_id: Long?,
    val name: String,
    val image: String?,
    val status: String,
    val hourly_rate: Double?,
    val mac_address: String?,
    val ip_address: String?,
    val map_x: Double?,
    val map_y: Double?,
    val map_scale_x: Double?,
    val map_scale_y: Double?,
    val map_rotation: Double?,
    val created_at: String,
    val updated_at: String,
    val type_name: String,
    val type_slug: String,
    val type_icon: String?,
    val type_hourly_rate: Double,
    val room_name: String?,
    val room_type: String?,
    val floor_name: String?,
    val floor_number: Long?
)
