/*
 * Holds one query row joining the record's columns with floor_name, floor_number and four station
 * counts.
 */
package uz.gamepos.shared.db

data class GetWithStationStats (
    val id: Long,
    val floor_id: Long,
    val name: String,
    val room_type: String,
    val sort_order: Long,
    val is_active: Long,
    val created_at: String,
    val updated_at: String,
    val floor_name: String,
    val floor_number: Long,
    val station_count: Long,
    val free_count: Long,
    val occupied_count: Long,
    val maintenance_count: Long
)
