/*
 * Immutable row describing one station, its status, network addresses and map transform, together
 * with its station type's details and room and floor names.
 */
package uz.gamepos.shared.db

/**
 * room_id, room_name and floor_name are all nullable, so a row may carry no room.
 */
data class GetByRoom(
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
    val floor_name: String?
)
