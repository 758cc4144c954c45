/*
 * Holds one product_categories row, with timestamps kept as strings.
 */
package uz.gamepos.shared.db

public data class Product_categories(
  public val id: Long,
  public val name: String,
  public val sort_order: Long,
  public val created_at: String,
  public val updated_at: String,
)
