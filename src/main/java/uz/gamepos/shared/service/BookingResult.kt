/*
 * Outcome of one booking change: a success flag with an optional booking id or error text.
 */
package uz.gamepos.shared.service

data class BookingResult(
    val success: Boolean,
    val bookingId: Long? = null,
    val error: String? = null
)
