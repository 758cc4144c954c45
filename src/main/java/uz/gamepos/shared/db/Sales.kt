/*
 * Immutable row holder for a sale; the cashier and game session ids may be null, and is_paid is
 * stored as a Long rather than a Boolean.
 */
package uz.gamepos.shared.db

data class Sales (
    val id: Long,
    val cashier_id: Long?,
    val game_session_id: Long?,
    val payment_method: String,
    val total_amount: Double,
    val pay_naqd: Double,
    val pay_karta: Double,
    val pay_online: Double,
    val cashback_used: Double,
    val is_paid: Long,
    val created_at: String,
    val updated_at: String
)
