/*
 * Carries one sale line row with quantity, unit price and cost, total, and the product's name.
 */
package uz.gamepos.shared.db.saleItems

data class GetById (
    val id: Long,
    val sale_id: Long,
    val product_id: Long,
    val quantity: Long,
    val unit_price: Double,
    val unit_cost: Double,
    val total_price: Double,
    val cashback_earn: Double,
    val created_at: String,
    val updated_at: String,
    val product_name: String
)
