package uz.gamepos.shared.db

/**
 * Mijozlar
 */
data class Clients(
    val id: Long,
    val first_name: String,
    val last_name: String,
    val phone: String?,
    val image: String?,
    val is_default: Long,
    val balance: Double,
    val discount_percent: Double,
    val cashback_balance: Double,
    val is_active: Long,
    val created_at: String,
    val updated_at: String,
)
