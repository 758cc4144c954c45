/*
 * Holds one refunded product line, with its quantity as a Long and its prices as Doubles.
 */
package uz.gamepos.shared.db

data class RefundDetailItems(
    val id: Long,
    val product_name: String,
    val quantity: Long,
    val unit_price: Double,
    val total_price: Double,
)
