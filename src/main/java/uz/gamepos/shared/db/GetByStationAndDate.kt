/*
 * Holds one record pairing a booking's own columns with the name of its station and the name of
 * that station's type.
 */
package uz.gamepos.shared.db

/**
 * Dates, times and timestamps are plain strings, while the client id, phone, note and creator may
 * be null.
 */
data class GetByStationAndDate(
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
