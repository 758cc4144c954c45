/*
 * Contract for reading a station's bookings and for creating, checking and changing them. Queries
 * return row types from the db package, while mutations report through `BookingResult`.
 * `hasConflict` takes an optional booking id to exclude.
 */
package uz.gamepos.shared.service

import uz.gamepos.shared.db.GetActiveByDate
import uz.gamepos.shared.db.GetByStationAndDate
import uz.gamepos.shared.db.GetNextBookingForStation
import uz.gamepos.shared.db.GetTodayUpcoming

interface BookingService {
    fun getByStationAndDate(stationId: Long, date: String): List<GetByStationAndDate>
    fun getTodayUpcoming(): List<GetTodayUpcoming>
    fun getActiveByDate(date: String): List<GetActiveByDate>
    fun getNextBookingForStation(stationId: Long): GetNextBookingForStation?
    fun hasConflict(
        stationId: Long, date: String, time: String,
        plannedMinutes: Int, excludeId: Long? = null,
    ): Boolean
    fun create(
        stationId: Long, clientId: Long?, clientName: String, clientPhone: String?,
        bookedDate: String, bookedTime: String, plannedMinutes: Int,
        note: String?, createdBy: Long?,
    ): BookingResult
    fun cancel(bookingId: Long): BookingResult
    fun complete(bookingId: Long): BookingResult
    fun delete(bookingId: Long): BookingResult
    /**
     * Returns nothing, so callers get no count or failure back from it.
     */
    fun cancelExpired()
}
