/*
 * Holds one cashback ledger row for a client, including the balance after it.
 */
package uz.gamepos.shared.db

data class Cashback_transactions(
    val id: Long,
    val client_id: Long,
    val amount: Double,
    val type: String,
    val reference_id: Long?,
    val balance_after: Double,
    val note: String?,
    val created_at: String
)
