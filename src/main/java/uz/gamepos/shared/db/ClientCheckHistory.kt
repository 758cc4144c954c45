package uz.gamepos.shared.db

/**
 * Mijoz hisoblari tarixi
 */
data class ClientCheckHistory(
    val check_id: Long,
    val check_type: String,
    val cashier_name: String?,
    val payment_method: String,
    val total_amount: Double,
    val created_at: String,
    val item_count: Long,
    val station_name: String?,
    val duration_minutes: Long?,
    val cashback_used: Double,
    val discount_amount: Double,
    val game_session_id: Long?,
    val pay_naqd: Double,
    val pay_karta: Double,
    val pay_online: Double,
)
