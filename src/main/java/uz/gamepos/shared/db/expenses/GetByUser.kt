/*
 * Immutable expense row carrying the creator's name beside created_by; cashier_id and note may be
 * null.
 */
package uz.gamepos.shared.db.expenses

data class GetByUser(
    val id: Long,
    val cashier_id: Long?,
    val category: String,
    val payment_method: String,
    val amount: Double,
    val note: String?,
    val created_by: Long,
    val created_at: String,
    val updated_at: String,
    val created_by_name: String,
)
