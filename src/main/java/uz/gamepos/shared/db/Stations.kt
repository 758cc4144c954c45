/*
 * Holds one station row as an immutable value, with its station type, an optional room, pricing,
 * network addresses and map placement, and timestamps kept as strings.
 */
package uz.gamepos.shared.db

public data class Stations(
    public val id: Long,
    public val station_type_id: Long,
    public val room_id: Long?,
    public val name: String,
    public val image: String?,
    public val status: String,
    public val hourly_rate: Double?,
    public val mac_address: String?,
    public val ip_address: String?,
    public val map_x: Double?,
    public val map_y: Double?,
    public val map_scale_x: Double?,
    public val map_scale_y: Double?,
    public val map_rotation: Double?,
    public val created_at: String,
    public val updated_at: String,
)
