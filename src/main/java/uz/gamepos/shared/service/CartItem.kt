/*
 * Holds one cart line: product, unit price, cost price and quantity.
 */
package uz.gamepos.shared.service

data class CartItem(
    val productId: Long,
    val name: String,
    val price: Double,
    val costPrice: Double,
    val quantity: Int,
)
