/*
 * Declares starting, stopping, pausing and resuming game sessions, plus the time, price and
 * payment-method helpers used for billing.
 */
package uz.gamepos.shared.service

interface SessionService {
    /**
     * The defaults describe an unpaid start: not prepaid, zero payments and no client.
     */
    fun startSession(stationId: Long, plannedMinutes: Long?, cashierId: Long?, prepaid: Boolean = false, payNaqd: Double = 0.0, payKarta: Double = 0.0, payOnline: Double = 0.0, clientId: Long? = null): SessionResult
    /**
     * The caller supplies the final duration, price, discount and payments, and the implementation
     * stores them as given rather than computing them.
     */
    fun stopSession(
        sessionId: Long, stationId: Long,
        durationMinutes: Long,
        totalPrice: Double,
        payNaqd: Double, payKarta: Double, payOnline: Double,
        paymentMethod: String,
        originalPrice: Double = 0.0,
        discountPercent: Double = 0.0,
        discountAmount: Double = 0.0,
    ): SessionResult
    fun pauseSession(sessionId: Long): SessionResult
    fun resumeSession(sessionId: Long): SessionResult
    fun calculatePrice(durationMinutes: Long, hourlyRate: Double): Double
    fun calculateDurationMinutes(startedAt: String): Long
    fun calculateBillableMinutes(startedAt: String, totalPausedMinutes: Long, pausedAt: String?): Long
    fun determinePaymentMethod(naqd: Double, karta: Double, online: Double): String
    fun getEffectiveRate(stationRate: Double?, typeRate: Double): Double
}
