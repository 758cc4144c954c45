/*
 * Holds one result row for a room, with its floor name and its counts of stations and occupied
 * stations.
 */
package uz.gamepos.shared.db

data class GetByFloorWithStats (
    val id: Long,
    val floor_id: Long,
    val name: String,
    val room_type: String,
    val sort_order: Long,
    val is_active: Long,
    val created_at: String,
    val updated_at: String,
    val floor_name: String,
    val station_count: Long,
    val occupied_count: Long
)
