/*
 * Immutable result row for a station booking, with station_name and station_type_name alongside
 * the booking's own columns; booked_date and booked_time stay as plain strings.
 */
package uz.gamepos.shared.db.stationBookings

/**
 * Being a data class, two rows with equal field values compare equal and share a hash code.
 */
data class GetByStation(
    val id: kotlin.Long,
    val station_id: kotlin.Long,
    val client_id: kotlin.Long?,
    val client_name: kotlin.String,
    val client_phone: kotlin.String?,
    val booked_date: kotlin.String,
    val booked_time: kotlin.String,
    val planned_minutes: kotlin.Long,
    val status: kotlin.String,
    val note: kotlin.String?,
    val created_by: kotlin.Long?,
    val created_at: kotlin.String,
    val updated_at: kotlin.String,
    val station_name: kotlin.String,
    val station_type_name: kotlin.String,
)
