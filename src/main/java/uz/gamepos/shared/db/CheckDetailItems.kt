/*
 * One check line's id, quantity, prices and product name together.
 */
package uz.gamepos.shared.db

data class CheckDetailItems(
    val id: Long,
    val quantity: Long,
    val unit_price: Double,
    val total_price: Double,
    val product_name: String,
)
