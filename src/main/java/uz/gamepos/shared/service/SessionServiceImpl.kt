/*
 * Manages the game session lifecycle and the billing arithmetic around it. Start and stop each run
 * in one transaction that also sets the station's status. Stop also marks the session's linked
 * sales as paid, while pause and resume are single queries. Each successful change notifies
 * SyncService, and exceptions return SessionResult.Error.
 */
package uz.gamepos.shared.service

import kotlinx.datetime.Clock
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

import uz.gamepos.shared.db.GamePosDatabase

class SessionServiceImpl(
    private val database: GamePosDatabase,
) : SessionService {

    override fun startSession(
        stationId: Long,
        plannedMinutes: Long?,
        cashierId: Long?,
        prepaid: Boolean,
        payNaqd: Double,
        payKarta: Double,
        payOnline: Double,
        clientId: Long?
    ): SessionResult {
        return try {
            database.transaction {
                // A prepaid start stores the payment amounts and a method label derived from them,
                // e.g. naqd 5000 and karta 3000 give "naqd/karta".
                if (prepaid) {
                    val method = determinePaymentMethod(payNaqd, payKarta, payOnline)
                    database.gameSessionsQueries.startSessionPrepaid(
                        station_id = stationId,
                        client_id = clientId,
                        planned_minutes = plannedMinutes,
                        cashier_id = cashierId,
                        pay_naqd = payNaqd,
                        pay_karta = payKarta,
                        pay_online = payOnline,
                        payment_method = method,
                    )
                } else {
                    database.gameSessionsQueries.startSession(stationId, clientId, plannedMinutes, cashierId)
                }
                // Runs in the same transaction, so the station is marked occupied only if the
                // session row was written.
                database.stationsQueries.updateStatus("occupied", stationId)
            }
            SyncService.notifyDataChanged()
            SessionResult.Success
        } catch (e: Exception) {
            SessionResult.Error(e.message ?: "Sessiya boshlashda xatolik")
        }
    }

    override fun stopSession(
        sessionId: Long, stationId: Long,
        durationMinutes: Long,
        totalPrice: Double,
        payNaqd: Double, payKarta: Double, payOnline: Double,
        paymentMethod: String,
        originalPrice: Double,
        discountPercent: Double,
        discountAmount: Double,
    ): SessionResult {
        return try {
            database.transaction {
                database.gameSessionsQueries.stopSession(
                    duration_minutes = durationMinutes,
                    original_price = originalPrice,
                    discount_percent = discountPercent,
                    discount_amount = discountAmount,
                    total_price = totalPrice,
                    pay_naqd = payNaqd,
                    pay_karta = payKarta,
                    pay_online = payOnline,
                    payment_method = paymentMethod,
                    id = sessionId,
                )
                // Freeing the station and marking the session's sales paid commit together with
                // closing the session. Sales created by createSessionSale with isPaid false become
                // paid here.
                database.stationsQueries.updateStatus("free", stationId)
                // Mark paid for session sales
                database.salesQueries.markSessionSalesPaid(sessionId)
            }
            SyncService.notifyDataChanged()
            SessionResult.Success
        } catch (e: Exception) {
            SessionResult.Error(e.message ?: "Sessiya to'xtatishda xatolik")
        }
    }

    override fun pauseSession(sessionId: Long): SessionResult {
        return try {
            // A single query, run outside any transaction.
            database.gameSessionsQueries.pauseSession(sessionId)
            SyncService.notifyDataChanged()
            SessionResult.Success
        } catch (e: Exception) {
            SessionResult.Error(e.message ?: "Sessiyani pauzaga olishda xatolik")
        }
    }

    override fun resumeSession(sessionId: Long): SessionResult {
        return try {
            database.gameSessionsQueries.resumeSession(sessionId)
            SyncService.notifyDataChanged()
            SessionResult.Success
        } catch (e: Exception) {
            SessionResult.Error(e.message ?: "Sessiyani davom ettirishda xatolik")
        }
    }

    override fun calculateBillableMinutes(startedAt: String, totalPausedMinutes: Long, pausedAt: String?): Long {
        val totalElapsed = calculateDurationMinutes(startedAt)
        val currentPauseMinutes = if (pausedAt != null) {
            calculateDurationMinutes(pausedAt)
        } else 0L
        // Example: 90 minutes since start, 20 minutes already paused and a current pause begun 10
        // minutes ago give 90 - 20 - 10 = 60.
        val billable = totalElapsed - totalPausedMinutes - currentPauseMinutes
        // Clamped so the result is never below 0.
        return billable.coerceAtLeast(0)
    }

    override fun calculatePrice(durationMinutes: Long, hourlyRate: Double): Double {
        // Charged per minute with no rounding: 90 minutes at 12000 per hour gives 1.5 × 12000 =
        // 18000.
        return (durationMinutes / 60.0) * hourlyRate
    }

    override fun calculateDurationMinutes(startedAt: String): Long {
        // A space between date and time is replaced by "T" so the text parses as an ISO local
        // date-time. Both the start and the current time are read in the system default time zone.
        val start = LocalDateTime.parse(startedAt.replace(" ", "T"))
        val now = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
        val startInstant = start.toInstant(TimeZone.currentSystemDefault())
        val nowInstant = now.toInstant(TimeZone.currentSystemDefault())
        // inWholeMinutes truncates, so 89 minutes 59 seconds counts as 89. A start time in the
        // future gives a negative value.
        return (nowInstant - startInstant).inWholeMinutes
    }

    override fun determinePaymentMethod(naqd: Double, karta: Double, online: Double): String {
        val parts = listOfNotNull(
            if (naqd > 0) "naqd" else null,
            if (karta > 0) "karta" else null,
            if (online > 0) "online" else null,
        )
        // Labels follow a fixed naqd, karta, online order. When every amount is 0 or less, the
        // label falls back to "naqd".
        return parts.joinToString("/").ifEmpty { "naqd" }
    }

    override fun getEffectiveRate(stationRate: Double?, typeRate: Double): Double {
        // A station rate that is null, 0 or negative falls back to the type rate.
        return if (stationRate != null && stationRate > 0) stationRate else typeRate
    }
}
