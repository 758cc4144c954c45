/*
 * Immutable row pairing a refunded sale item's quantity and prices with the name of its product.
 */
package uz.gamepos.shared.db

data class GetByRefund(
    val id: Long,
    val sale_refund_id: Long,
    val sale_item_id: Long,
    val product_id: Long,
    val quantity: Long,
    val unit_price: Double,
    val total_price: Double,
    val created_at: String,
    val updated_at: String,
    val product_name: String
)
