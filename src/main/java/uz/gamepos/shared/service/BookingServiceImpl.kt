/*
 * Creates, changes the status of, deletes and lists station bookings through the booking queries
 * of the database. create rejects a blank client name, then calls hasConflict to check for an
 * overlapping booking on the same station and date, and only then inserts the row. The mutating
 * methods catch any exception and return it as a failed BookingResult carrying its message, while
 * the read methods let exceptions propagate. Booking times are "HH:MM" strings, which
 * timeToMinutes turns into minutes of the day so they can be compared.
 */
package uz.gamepos.shared.service

import uz.gamepos.shared.db.GamePosDatabase
import uz.gamepos.shared.db.GetActiveByDate
import uz.gamepos.shared.db.GetByStationAndDate
import uz.gamepos.shared.db.GetNextBookingForStation
import uz.gamepos.shared.db.GetTodayUpcoming

class BookingServiceImpl(private val database: GamePosDatabase) : BookingService {

    override fun create(
        stationId: Long,
        clientId: Long?,
        clientName: String,
        clientPhone: String?,
        bookedDate: String,
        bookedTime: String,
        plannedMinutes: Int,
        note: String?,
        createdBy: Long?,
    ): BookingResult {
        // The early returns inside the try leave create at once with a failure result, so the
        // insert never runs for a blank name or an overlapping time.
        return try {
            if (clientName.isBlank()) {
                return BookingResult(false, null, "Mijoz ismi bo'sh")
            }
            // The overlap check reads the station's bookings outside the insert transaction.
            // excludeId is null because the new booking has no id yet.
            if (hasConflict(stationId, bookedDate, bookedTime, plannedMinutes, null)) {
                return BookingResult(false, null, "Bu vaqtda bron mavjud")
            }

            val newId = database.transactionWithResult {
                database.stationBookingsQueries.insert(
                    station_id = stationId,
                    client_id = clientId,
                    client_name = clientName,
                    client_phone = clientPhone,
                    booked_date = bookedDate,
                    booked_time = bookedTime,
                    planned_minutes = plannedMinutes.toLong(),
                    note = note,
                    created_by = createdBy,
                )
                // Read in the insert's transaction, on its connection, so the id returned is the
                // row just created.
                database.stationBookingsQueries.lastInsertId().executeAsOne()
            }
            BookingResult(true, newId, null)
        } catch (e: Exception) {
            BookingResult(false, null, e.message)
        }
    }

    /**
     * Only an exception produces a failure here. The result is a success with the given id whether
     * or not a row with that id was updated.
     */
    override fun cancel(bookingId: Long): BookingResult {
        return try {
            database.stationBookingsQueries.updateStatus("cancelled", bookingId)
            BookingResult(true, bookingId, null)
        } catch (e: Exception) {
            BookingResult(false, null, e.message)
        }
    }

    override fun complete(bookingId: Long): BookingResult {
        return try {
            database.stationBookingsQueries.updateStatus("completed", bookingId)
            BookingResult(true, bookingId, null)
        } catch (e: Exception) {
            BookingResult(false, null, e.message)
        }
    }

    /**
     * Unlike cancel and complete, a successful delete returns a null id because the row no longer
     * exists.
     */
    override fun delete(bookingId: Long): BookingResult {
        return try {
            database.stationBookingsQueries.delete(bookingId)
            BookingResult(true, null, null)
        } catch (e: Exception) {
            BookingResult(false, null, e.message)
        }
    }

    /**
     * These read wrappers have no try/catch, so database errors reach the caller instead of
     * becoming a BookingResult.
     */
    override fun getActiveByDate(date: String): List<GetActiveByDate> = database.stationBookingsQueries.getActiveByDate(date).executeAsList()
    override fun getByStationAndDate(stationId: Long, date: String): List<GetByStationAndDate> = database.stationBookingsQueries.getByStationAndDate(stationId, date).executeAsList()
    override fun getTodayUpcoming(): List<GetTodayUpcoming> = database.stationBookingsQueries.getTodayUpcoming().executeAsList()
    override fun getNextBookingForStation(stationId: Long): GetNextBookingForStation? = database.stationBookingsQueries.getNextBookingForStation(stationId).executeAsOneOrNull()
    override fun cancelExpired() {
        database.stationBookingsQueries.cancelExpired()
    }

    /**
     * The intervals are half-open within one date. A new booking at 10:00 for 60 minutes gives
     * 600..660, and an existing booking at 11:00 starts at 660. Since 660 > 660 is false,
     * back-to-back bookings do not conflict. excludeId lets an edited booking skip comparison with
     * its own row.
     */
    override fun hasConflict(stationId: Long, date: String, time: String, plannedMinutes: Int, excludeId: Long?): Boolean {
        val existing = database.stationBookingsQueries.getByStationAndDate(stationId, date).executeAsList()
        val newStartMin = timeToMinutes(time)
        val newEndMin = newStartMin + plannedMinutes

        return existing.any { b ->
            if (excludeId != null && b.id == excludeId) return@any false
            val existStart = timeToMinutes(b.booked_time)
            val existEnd = existStart + b.planned_minutes.toInt()
            newStartMin < existEnd && newEndMin > existStart
        }
    }

    /**
     * Missing or non-numeric parts count as 0, and anything after the minutes is ignored. For
     * example, "09:30" becomes 570 and "9" becomes 540.
     */
    private fun timeToMinutes(time: String): Int {
        val parts = time.split(":")
        return (parts.getOrNull(0)?.toIntOrNull() ?: 0) * 60 + (parts.getOrNull(1)?.toIntOrNull() ?: 0)
    }
}
