/*
 * Holds one query row: the record's columns plus a station_count; is_active is a Long, not a
 * Boolean.
 */
package uz.gamepos.shared.db

data class GetWithStationCount (
    val id: Long,
    val name: String,
    val slug: String,
    val icon: String?,
    val hourly_rate: Double,
    val is_active: Long,
    val sort_order: Long,
    val created_at: String,
    val updated_at: String,
    val station_count: Long
)
