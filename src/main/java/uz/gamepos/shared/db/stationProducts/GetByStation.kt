/*
 * Immutable result row of product columns plus category_name.
 */
package uz.gamepos.shared.db.stationProducts

/**
 * Here is_active is a Long, not a Boolean, and the price fields are Double.
 */
data class GetByStation(
    val id: kotlin.Long,
    val category_id: kotlin.Long,
    val name: kotlin.String,
    val image: kotlin.String?,
    val price: kotlin.Double,
    val cost_price: kotlin.Double,
    val stock: kotlin.Long,
    val low_stock_threshold: kotlin.Long,
    val is_active: kotlin.Long,
    val barcode: kotlin.String?,
    val created_at: kotlin.String,
    val updated_at: kotlin.String,
    val category_name: kotlin.String,
)
