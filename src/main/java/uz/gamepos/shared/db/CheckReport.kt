/*
 * Immutable row for one check: cashier, payment method, total split three ways, optional game
 * session id, creation text and item count.
 */
package uz.gamepos.shared.db

data class CheckReport(
    val check_id: Long,
    val cashier_name: String?,
    val payment_method: String,
    val total_amount: Double,
    val pay_naqd: Double,
    val pay_karta: Double,
    val pay_online: Double,
    val game_session_id: Long?,
    val created_at: String,
    val item_count: Long
)
