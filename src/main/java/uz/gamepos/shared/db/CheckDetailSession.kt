/*
 * Immutable value holder for one session: its start and end text, duration, pause minutes, price
 * before and after discount, three payment amounts, optional client, station and type names and a
 * rate.
 */
package uz.gamepos.shared.db

/**
 * ended_at, duration_minutes and every client field are nullable; all money and rate fields are
 * non-null Doubles.
 */
data class CheckDetailSession(
    val id: Long,
    val started_at: String,
    val ended_at: String?,
    val duration_minutes: Long?,
    val total_price: Double,
    val total_paused_minutes: Long,
    val pay_naqd: Double,
    val pay_karta: Double,
    val pay_online: Double,
    val original_price: Double,
    val discount_percent: Double,
    val discount_amount: Double,
    val client_id: Long?,
    val client_first_name: String?,
    val client_last_name: String?,
    val station_name: String,
    val type_name: String,
    val effective_rate: Double
)
