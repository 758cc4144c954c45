/*
 * Holds one game session record as plain values: the station, an optional client and cashier,
 * start and end times kept as strings, pricing fields, and a payment split over pay_naqd,
 * pay_karta and pay_online.
 */
package uz.gamepos.shared.db

/**
 * Fields with nullable types, such as ended_at and duration_minutes, can be left empty for a
 * record; is_prepaid is a Long rather than a Boolean.
 */
data class Game_sessions(
    val id: Long,
    val station_id: Long,
    val client_id: Long?,
    val started_at: String,
    val planned_minutes: Long?,
    val ended_at: String?,
    val duration_minutes: Long?,
    val total_price: Double,
    val discount_percent: Double,
    val discount_amount: Double,
    val original_price: Double,
    val pay_naqd: Double,
    val pay_karta: Double,
    val pay_online: Double,
    val payment_method: String,
    val cashier_id: Long?,
    val note: String?,
    val paused_at: String?,
    val total_paused_minutes: Long,
    val is_prepaid: Long,
    val cashback_earn: Double,
    val created_at: String,
    val updated_at: String
)
