/*
 * Holds one station booking with the same fifteen fields as GetAll, all read-only, with generated
 * equality, copy and toString.
 */
package uz.gamepos.shared.db.stationBookings

/**
 * Despite the identical fields, a GetById never equals a GetAll, because data class equality also
 * compares the class.
 */
public data class GetById(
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
