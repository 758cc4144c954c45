/*
 * Carries one query row: an entry split into cash, card and online amounts, plus its creator's
 * name.
 */
package uz.gamepos.shared.db.safeTransactions

data class GetRecent (
    val id: Long,
    val type: String,
    val cash_amount: Double,
    val card_amount: Double,
    val online_amount: Double,
    val source: String,
    val cashier_id: Long?,
    val note: String?,
    val created_by: Long,
    val created_at: String,
    val updated_at: String,
    val created_by_name: String
)
