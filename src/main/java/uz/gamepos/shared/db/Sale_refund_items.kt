/*
 * Immutable row holder for one refunded line, with its quantity, unit and total prices and
 * timestamp strings.
 */
package uz.gamepos.shared.db

data class Sale_refund_items (
    val id: Long,
    val sale_refund_id: Long,
    val sale_item_id: Long,
    val product_id: Long,
    val quantity: Long,
    val unit_price: Double,
    val total_price: Double,
    val created_at: String,
    val updated_at: String
)
