/*
 * Holds one flat row pairing a booking's fields with its station's name and station type name.
 */
package uz.gamepos.shared.db

/**
 * Dates, times and timestamps stay strings, so callers must parse them.
 */
data class GetActiveByDate(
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
    val station_type_name: String,
)
