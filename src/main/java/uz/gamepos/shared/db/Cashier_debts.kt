/*
 * Holds one debt record: an amount with an optional note, linked by user and cashier ids.
 */
package uz.gamepos.shared.db

data class Cashier_debts (
    val id: Long,
    val user_id: Long,
    val cashier_id: Long,
    val amount: Double,
    val note: String?,
    val date: String,
    val created_by: Long,
    val created_at: String,
    val updated_at: String
)
