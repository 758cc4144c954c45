/*
 * Immutable booking row that also carries the station's name and station type name.
 */
package uz.gamepos.shared.db

/**
 * client_id and created_by may be null while client_name is required; the date and time are
 * separate strings, and planned_minutes is a Long count.
 */
public data class GetNextBookingForStation(
  public val id: Long,
  public val station_id: Long,
  public val client_id: Long?,
  public val client_name: String,
  public val client_phone: String?,
  public val booked_date: String,
  public val booked_time: String,
  public val planned_minutes: Long,
  public val status: String,
  public val note: String?,
  public val created_by: Long?,
  public val created_at: String,
  public val updated_at: String,
  public val station_name: String,
  public val station_type_name: String,
)
