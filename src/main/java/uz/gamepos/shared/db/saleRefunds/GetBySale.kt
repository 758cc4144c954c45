/*
 * Mirrors the twelve fields of the refund GetById class for one refund row, but as a separate type
 * its instances never equal GetById ones.
 */
package uz.gamepos.shared.db.saleRefunds

data class GetBySale(
    val id: Long,
    val sale_id: Long,
    val total_amount: Double,
    val reason: String?,
    val payment_method: String,
    val pay_naqd: Double,
    val pay_karta: Double,
    val pay_online: Double,
    val refunded_by: Long,
    val created_at: String,
    val updated_at: String,
    val refunded_by_name: String,
)
