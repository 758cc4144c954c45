/*
 * Holds one warehouse report row per product, pairing stock and its low-stock threshold with unit
 * prices and retail and cost totals.
 */
package uz.gamepos.shared.db

public data class WarehouseReport(
  public val product_name: String,
  public val category_name: String,
  public val stock: Long,
  public val low_stock_threshold: Long,
  public val price: Double,
  public val cost_price: Double,
  public val retail_value: Double,
  public val cost_value: Double,
  public val is_active: Long,
)
