/*
 * Pairs a station id with a product id, plus a creation time kept as text.
 */
package uz.gamepos.shared.db

data class Station_products(
    val id: Long,
    val station_id: Long,
    val product_id: Long,
    val created_at: String,
)
