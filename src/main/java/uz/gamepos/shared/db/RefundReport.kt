/*
 * Holds one refund row, with its amount split across three payment fields plus item fields. Only
 * reason may be null.
 */
package uz.gamepos.shared.db

data class RefundReport(
    val refund_id: Long,
    val refund_type: String,
    val reference_info: String,
    val total_amount: Double,
    val pay_naqd: Double,
    val pay_karta: Double,
    val pay_online: Double,
    val reason: String?,
    val payment_method: String,
    val refunded_by_name: String,
    val created_at: String,
    val item_count: Long,
    val product_name: String,
    val product_qty: Long,
)
