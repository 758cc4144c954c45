/*
 * Holds one product record, carrying category_name alongside category_id.
 */
package uz.gamepos.shared.db

/**
 * is_active is stored as a Long, not a Boolean; image and barcode may be null.
 */
data class GetActive(
    val id: Long,
    val category_id: Long,
    val name: String,
    val image: String?,
    val price: Double,
    val cost_price: Double,
    val stock: Long,
    val low_stock_threshold: Long,
    val is_active: Long,
    val barcode: String?,
    val created_at: String,
    val updated_at: String,
    val category_name: String
)
