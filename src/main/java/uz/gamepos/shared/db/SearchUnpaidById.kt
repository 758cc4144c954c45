/*
 * Holds the same fields as SearchPaidById in a separate type, so a value of one cannot be passed
 * as the other.
 */
package uz.gamepos.shared.db

data class SearchUnpaidById(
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
    val updated_at: String,
    val cashier_name: String?
)
