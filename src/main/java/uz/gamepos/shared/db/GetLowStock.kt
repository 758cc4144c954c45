/*
 * Immutable product row that carries its category's name alongside the product columns.
 */
package uz.gamepos.shared.db

/**
 * image and barcode may be null, and the created and updated timestamps are plain strings rather
 * than parsed dates.
 */
public data class GetLowStock(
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
  public val category_name: String,
)
