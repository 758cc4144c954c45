/*
 * Holds one sale line item row and defines equality, hashing and its text form over all ten
 * fields.
 */
package uz.gamepos.shared.db

data class Sale_items(
  val id: Long,
  val sale_id: Long,
  val product_id: Long,
  val quantity: Long,
  val unit_price: Double,
  val unit_cost: Double,
  val total_price: Double,
  val cashback_earn: Double,
  val created_at: String,
  val updated_at: String,
) {
  /**
   * Doubles are compared with compareTo rather than ==, so NaN equals NaN and 0.0 differs from
   * -0.0. The Long and String fields use plain equality.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is Sale_items) return false
    if (id != other.id) return false
    if (sale_id != other.sale_id) return false
    if (product_id != other.product_id) return false
    if (quantity != other.quantity) return false
    if (unit_price.compareTo(other.unit_price) != 0) return false
    if (unit_cost.compareTo(other.unit_cost) != 0) return false
    if (total_price.compareTo(other.total_price) != 0) return false
    if (cashback_earn.compareTo(other.cashback_earn) != 0) return false
    if (created_at != other.created_at) return false
    if (updated_at != other.updated_at) return false
    return true
  }

  /**
   * Combines the fields in declaration order with the multiplier 31. Double.hashCode works from
   * the value's bits, so it agrees with the compareTo rule in equals: 0.0 and -0.0 hash
   * differently, and every NaN hashes the same.
   */
  override fun hashCode(): Int {
    var result = id.hashCode()
    result = 31 * result + sale_id.hashCode()
    result = 31 * result + product_id.hashCode()
    result = 31 * result + quantity.hashCode()
    result = 31 * result + unit_price.hashCode()
    result = 31 * result + unit_cost.hashCode()
    result = 31 * result + total_price.hashCode()
    result = 31 * result + cashback_earn.hashCode()
    result = 31 * result + created_at.hashCode()
    result = 31 * result + updated_at.hashCode()
    return result
  }

  override fun toString(): String = "Sale_items(id=$id, sale_id=$sale_id, product_id=$product_id, " +
      "quantity=$quantity, unit_price=$unit_price, unit_cost=$unit_cost, total_price=$total_price, " +
      "cashback_earn=$cashback_earn, created_at=$created_at, updated_at=$updated_at)"
}
