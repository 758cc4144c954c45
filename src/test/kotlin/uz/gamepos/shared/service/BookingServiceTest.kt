/*
 * Books stations through BookingServiceImpl on a seeded database, with dates as ISO yyyy-MM-dd
 * strings from LocalDate. The first test checks ids and the overlap rule. The second places
 * bookings yesterday, today and tomorrow and follows them through the listing queries, expiry,
 * completion and deletion.
 */
package uz.gamepos.shared.service

import java.time.LocalDate
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotEquals
import kotlin.test.assertTrue
import uz.gamepos.shared.ADMIN_ID
import uz.gamepos.shared.seededDatabase

/** Station bookings. */
class BookingServiceTest {
    private val database = seededDatabase()
    private val bookings = BookingServiceImpl(database)
    private val today = LocalDate.now().toString()
    private val tomorrow = LocalDate.now().plusDays(1).toString()

    /**
     * Every booking uses the same phone, no client id and the admin as creator; only station,
     * date, time, length and name vary.
     */
    private fun book(station: Long, date: String, time: String, minutes: Int = 60, name: String = "Aziz") =
        bookings.create(station, null, name, "+998901112233", date, time, minutes, null, ADMIN_ID)

    @Test
    fun `bookings get their own ids and overlapping ones are refused`() {
        val first = book(1, tomorrow, "10:00")
        val second = book(2, tomorrow, "10:00")
        assertTrue(first.success && second.success)
        assertNotEquals(0, first.bookingId)
        assertNotEquals(first.bookingId, second.bookingId)

        // 10:30 falls inside 10:00–11:00 on the same station and date, so it is refused with that
        // message.
        assertEquals(BookingResult(false, null, "Bu vaqtda bron mavjud"), book(1, tomorrow, "10:30"))
        assertTrue(book(1, tomorrow, "11:00").success, "starts where the other ends")
        assertTrue(book(1, today, "10:00").success, "another day")
        // A name made only of a space counts as empty.
        assertEquals(BookingResult(false, null, "Mijoz ismi bo'sh"), book(3, tomorrow, "12:00", name = " "))
        // A cancelled booking frees its slot.
        bookings.cancel(first.bookingId!!)
        // 09:30–10:30 overlaps only the cancelled booking.
        assertTrue(book(1, tomorrow, "09:30").success)
    }

    @Test
    fun `lists, status changes and expiry`() {
        book(4, LocalDate.now().minusDays(1).toString(), "10:00").bookingId!!
        // A one-minute booking at 23:59 is still ahead of the clock for nearly the whole day, so
        // it counts as upcoming.
        val late = book(4, today, "23:59", minutes = 1).bookingId!!
        val next = book(4, tomorrow, "09:00").bookingId!!
        val other = book(5, tomorrow, "09:00").bookingId!!

        assertEquals(listOf(next), bookings.getByStationAndDate(4, tomorrow).map { it.id })
        // Same time: by station name, PC-1 before PS5-4.
        assertEquals(listOf(other, next), bookings.getActiveByDate(tomorrow).map { it.id })
        assertEquals(listOf(late), bookings.getTodayUpcoming().map { it.id })
        // The nearest future booking for station 4 is today's late one, ahead of tomorrow's.
        assertEquals(late, bookings.getNextBookingForStation(4)!!.id)

        assertEquals(1, bookings.getActiveByDate(LocalDate.now().minusDays(1).toString()).size)
        // Only the past one expires.
        bookings.cancelExpired()
        assertEquals(emptyList(), bookings.getActiveByDate(LocalDate.now().minusDays(1).toString()))
        // Today's late booking is not past yet, so it stays active.
        assertEquals(listOf(late), bookings.getActiveByDate(today).map { it.id })

        bookings.complete(late)
        bookings.delete(other)
        // With today's booking completed, tomorrow's becomes the next one.
        assertEquals(next, bookings.getNextBookingForStation(4)!!.id)
        assertEquals(listOf(next), bookings.getActiveByDate(tomorrow).map { it.id })
        assertEquals(emptyList(), bookings.getActiveByDate(today))
        // excludeId lets a booking be checked against the others without clashing with itself.
        assertFalse(bookings.hasConflict(4, tomorrow, "09:00", 60, excludeId = next))
    }
}
