/*
 * Holds one expense row; cashier_id and note may be null, and timestamps are kept as strings.
 */
package uz.gamepos.shared.db

data class Expenses(
    val id: Long,
    val cashier_id: Long?,
    val category: String,
    val payment_method: String,
    val amount: Double,
    val note: String?,
    val created_by: Long,
    val created_at: String,
    val updated_at: String,
)
