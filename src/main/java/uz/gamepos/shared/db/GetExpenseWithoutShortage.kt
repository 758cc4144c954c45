/*
 * Holds one expense row with its creator's display name; cashier and note may be null, while
 * timestamps stay strings.
 */
package uz.gamepos.shared.db

data class GetExpenseWithoutShortage(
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
