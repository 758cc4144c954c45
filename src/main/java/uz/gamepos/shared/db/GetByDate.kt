/*
 * Holds one station booking row, plus the station's name and type name, as a flat record.
 */
package uz.gamepos.shared.db

/**
 * client_id, client_phone, note and created_by may be null, while client_name is never null.
 */
data class GetByDate(
    val id: Long,
    val station_id: Long,
    val client_id: Long?,
    val client_name: String,
    val client_phone: String?,
    val booked_date: String,
    val booked_time: String,
    val planned_minutes: Long,
    val status: String,
    val note: String?,
    val created_by: Long?,
    val created_at: String,
    val updated_at: String,
    val station_name: String,
    val station_type_name: String
)
