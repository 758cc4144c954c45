/*
 * Holds one station record that links to a station type, an optional room and a StationStatus.
 */
package uz.gamepos.shared.model

data class Station(
    val id: Long,
    val stationTypeId: Long,
    val roomId: Long?,
    val name: String,
    val status: StationStatus,
    val hourlyRate: Double?,
    val macAddress: String?,
    val ipAddress: String?,
    val createdAt: String,
    val updatedAt: String
)
