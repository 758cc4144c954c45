/*
 * Checks the session lifecycle on the seeded stations and the pricing helpers. The first test runs
 * a session with a client through start, a sale, a pause and a resume to a discounted split
 * payment, checking station status and the stored fields. Raw SQL moves the clock fields back, so
 * minutes can be tested without waiting. The other tests check a prepaid start and the rules for
 * price, billable minutes, payment method and rate, with worked values.
 */
package uz.gamepos.shared.service

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import uz.gamepos.shared.ADMIN_ID
import uz.gamepos.shared.seededClub

/**
 * Matches the text form of the SQLite datetime values that the service is given.
 */
private val SQL_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

/** Game sessions on a station: start, pause, resume, stop and bill. */
class SessionServiceTest {
    private val club = seededClub()
    private val database = club.database
    private val sessions = SessionServiceImpl(database)

    private fun status(stationId: Long) = database.stationsQueries.getById(stationId).executeAsOne().status

    @Test
    fun `a session with a client's discount is started, sold onto, paused, resumed and billed`() {
        val client = database.clientsQueries.getDefault().executeAsOne()
        // Station 2 with 60 planned minutes; the station turns occupied.
        assertEquals(SessionResult.Success, sessions.startSession(2, plannedMinutes = 60, cashierId = ADMIN_ID, clientId = client.id))
        assertEquals("occupied", status(2))
        val active = database.gameSessionsQueries.getAllActive().executeAsList().single()
        assertEquals(2, active.station_id)
        assertEquals(client.id, active.client_id)

        val sale = SaleServiceImpl(database).createSessionSale(
            listOf(CartItem(1, "Coca-Cola 0.5L", 7000.0, 4500.0, 1)), active.id, ADMIN_ID, "naqd", isPaid = false,
        ) as SaleResult.Success

        // A pause of 10 minutes (its start moved back on the clock) is added on resume.
        sessions.pauseSession(active.id)
        // The session now started 90 minutes ago and its pause began 10 minutes ago, so resume
        // adds those 10 minutes to the paused total.
        club.driver.execute(null, "UPDATE game_sessions SET paused_at = datetime('now','localtime','-10 minutes'), " +
            "started_at = datetime('now','localtime','-90 minutes')", 0)
        sessions.resumeSession(active.id)
        val resumed = database.gameSessionsQueries.getActiveByStation(2).executeAsOne()
        assertEquals(10, resumed.total_paused_minutes)
        assertNull(resumed.paused_at)
        // 90 minutes since the start, less 10 paused, gives 80.
        assertEquals(80, sessions.calculateBillableMinutes(resumed.started_at, resumed.total_paused_minutes, resumed.paused_at))

        // 20000 less 10 percent (2000) gives 18000, paid as 10000 cash and 8000 card.
        assertEquals(SessionResult.Success, sessions.stopSession(active.id, 2, 80, 18000.0, 10000.0, 8000.0, 0.0,
            "naqd/karta", originalPrice = 20000.0, discountPercent = 10.0, discountAmount = 2000.0))
        assertEquals("free", status(2))
        // Once stopped, the session is no longer active but is still the only one listed for sync.
        val stopped = database.gameSessionsQueries.getAllForSync().executeAsList().single()
        assertEquals(listOf(80.0, 18000.0, 20000.0, 10.0, 2000.0, 10000.0, 8000.0, 0.0),
            listOf(stopped.duration_minutes!!.toDouble(), stopped.total_price, stopped.original_price, stopped.discount_percent,
                stopped.discount_amount, stopped.pay_naqd, stopped.pay_karta, stopped.pay_online))
        assertEquals("naqd/karta", stopped.payment_method)
        assertEquals(1, database.salesQueries.getById(sale.saleId).executeAsOne().is_paid)
        assertEquals(emptyList(), database.gameSessionsQueries.getAllActive().executeAsList())
    }

    @Test
    fun `a prepaid start stores its pay split and method`() {
        // Cash 20000 and online 5000, with no card, give the method "naqd/online".
        sessions.startSession(3, 60, ADMIN_ID, prepaid = true, payNaqd = 20000.0, payOnline = 5000.0)
        val session = database.gameSessionsQueries.getActiveByStation(3).executeAsOne()
        assertEquals(1, session.is_prepaid)
        assertEquals(listOf(20000.0, 0.0, 5000.0), listOf(session.pay_naqd, session.pay_karta, session.pay_online))
        assertEquals("naqd/online", session.payment_method)
    }

    @Test
    fun `the pricing rules`() {
        // 90 minutes at 12000 an hour: 1.5 × 12000 = 18000.
        assertEquals(18000.0, sessions.calculatePrice(90, 12000.0))
        // Two hours ago, with 20 minutes paused before and a pause of 30 minutes in progress.
        val now = LocalDateTime.now()
        val start = now.minusHours(2).format(SQL_TIME)
        // 120 minutes less 20 paused gives 100; the range allows for a minute turning over during
        // the test.
        assertTrue(sessions.calculateBillableMinutes(start, 20, null) in 99L..100L)
        // A pause begun 30 minutes ago also counts, so 120 − 20 − 30 = 70, give or take a minute.
        assertTrue(sessions.calculateBillableMinutes(start, 20, now.minusMinutes(30).format(SQL_TIME)) in 69L..71L)
        // Never below zero.
        assertEquals(0, sessions.calculateBillableMinutes(now.format(SQL_TIME), 20, null))

        // Each non-zero amount names its method, joined by "/" in the order cash, card, online;
        // when all are zero, the method falls back to "naqd".
        assertEquals("karta", sessions.determinePaymentMethod(0.0, 5.0, 0.0))
        assertEquals("naqd/karta/online", sessions.determinePaymentMethod(1.0, 2.0, 3.0))
        assertEquals("naqd", sessions.determinePaymentMethod(0.0, 0.0, 0.0))

        // A station's own rate wins unless it is null or zero, in which case the default rate is
        // used.
        assertEquals(25000.0, sessions.getEffectiveRate(25000.0, 15000.0))
        assertEquals(15000.0, sessions.getEffectiveRate(null, 15000.0))
        assertEquals(15000.0, sessions.getEffectiveRate(0.0, 15000.0))
    }
}
