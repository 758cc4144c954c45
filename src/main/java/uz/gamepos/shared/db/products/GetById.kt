/*
 * Holds one product record along with its category's name; image and barcode may be null, and
 * equality comes from the data class.
 */
package uz.gamepos.shared.db.products

data class GetById (
      val id: Long,
      val category_id: Long,
      val name: String,
      val image: String?,
      val price: kotlin.Double,
      val cost_price: kotlin.Double,
      val stock: Long,
      val low_stock_threshold: Long,
      val is_active: Long,
      val barcode: String?,
      val created_at: String,
      val updated_at: String,
      val category_name: String
)
