/*
 * Holds one cashier-debt row plus user_name and cashier_date, where only note may be null.
 */
package uz.gamepos.shared.db.cashierDebts

data class GetByUser(
    val id: Long,
    val user_id: Long,
    val cashier_id: Long,
    val amount: Double,
    val note: String?,
    val date: String,
    val created_by: Long,
    val created_at: String,
    val updated_at: String,
    val user_name: String,
    val cashier_date: String
)
