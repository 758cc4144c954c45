/*
 * Immutable row holder for a sale refund: total amount, optional reason, and its payment split
 * across pay_naqd, pay_karta and pay_online.
 */
package uz.gamepos.shared.db

data class Sale_refunds (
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
    val updated_at: String
)
