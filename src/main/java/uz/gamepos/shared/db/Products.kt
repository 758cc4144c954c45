/*
 * Holds one products row. image and barcode may be null, and is_active is a Long rather than a
 * Boolean.
 */
package uz.gamepos.shared.db

public data class Products(
  public val id: Long,
  public val category_id: Long,
  public val name: String,
  public val image: String?,
  public val price: Double,
  public val cost_price: Double,
  public val stock: Long,
  public val low_stock_threshold: Long,
  public val is_active: Long,
  public val barcode: String?,
  public val created_at: String,
  public val updated_at: String,
)
