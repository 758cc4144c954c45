/*
 * Holds one cashback transaction row plus the client's name and phone, where reference_id, note
 * and phone may be null.
 */
package uz.gamepos.shared.db.cashbackTransactions

data class GetByDateRange(
    val id: Long,
    val client_id: Long,
    val amount: Double,
    val type: String,
    val reference_id: Long?,
    val balance_after: Double,
    val note: String?,
    val created_at: String,
    val client_first_name: String,
    val client_last_name: String,
    val client_phone: String?
)
