/*
 * Holds one station booking: optional client id, phone and note, with date, time and timestamps
 * kept as text, plus planned minutes and status.
 */
package uz.gamepos.shared.db

data class Station_bookings(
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
)
