/*
 * Stores and reads refund line items in the sale_refund_items table through a SqlDriver. The two
 * read methods return Query objects that run their SQL only when executed, and register listeners
 * on the tables that SQL reads. insert and deleteAll write the table, then call notifyQueries for
 * sale_refund_items, so listeners on that table, including both queries here, are told to re-run.
 * getByRefund joins products to add a product name, while getAlreadyRefundedQty sums refunded
 * quantity per sale item.
 */
package uz.gamepos.shared.db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement

/**
 * Sale Refund Items table queries.
 */
public class SaleRefundItemsQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Get items by refund ID.
   */
  public fun getByRefund(sale_refund_id: Long): Query<GetByRefund> = getByRefund(sale_refund_id)
      { id, sale_refund_id_, sale_item_id, product_id, quantity, unit_price, total_price,
          created_at, updated_at, product_name ->
    GetByRefund(
      id,
      sale_refund_id_,
      sale_item_id,
      product_id,
      quantity,
      unit_price,
      total_price,
      created_at,
      updated_at,
      product_name
    )
  }

  /**
   * Get items by refund ID.
   */
  public fun <T : Any> getByRefund(sale_refund_id: Long, mapper: (
    id: Long,
    sale_refund_id: Long,
    sale_item_id: Long,
    product_id: Long,
    quantity: Long,
    unit_price: Double,
    total_price: Double,
    created_at: String,
    updated_at: String,
    product_name: String,
  ) -> T): Query<T> = GetByRefundQuery(sale_refund_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getDouble(5)!!,
      cursor.getDouble(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9)!!
    )
  }

  /**
   * Get total refunded quantity for a sale item.
   */
  public fun getAlreadyRefundedQty(sale_item_id: Long): Query<Long> =
      GetAlreadyRefundedQtyQuery(sale_item_id) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Adds one refund line; id, created_at and updated_at are not in the column list, so the
   * database fills them.
   */
  public fun insert(
    sale_refund_id: Long,
    sale_item_id: Long,
    product_id: Long,
    quantity: Long,
    unit_price: Double,
    total_price: Double,
  ) {
    // The 6 passed here is the placeholder count and must match the six zero-based binds below,
    // which follow the column list order.
    driver.execute(1457153600, """
        |INSERT INTO sale_refund_items (sale_refund_id, sale_item_id, product_id, quantity, unit_price, total_price)
        |VALUES (?, ?, ?, ?, ?, ?)
        """.trimMargin(), 6) {
          bindLong(0, sale_refund_id)
          bindLong(1, sale_item_id)
          bindLong(2, product_id)
          bindLong(3, quantity)
          bindDouble(4, unit_price)
          bindDouble(5, total_price)
        }
    // Runs after the write so listeners re-query fresh data, using the same identifier as the
    // statement above.
    notifyQueries(1457153600) { emit ->
      emit("sale_refund_items")
    }
  }

  /**
   * Removes every row with no filter, then notifies the same listeners as insert.
   */
  public fun deleteAll() {
    driver.execute(854258447, """DELETE FROM sale_refund_items""", 0)
    notifyQueries(854258447) { emit ->
      emit("sale_refund_items")
    }
  }

  /**
   * Binds the refund id captured at construction on each execute; because of the inner join, only
   * items whose product_id matches a products row are returned.
   */
  private inner class GetByRefundQuery<out T : Any>(
    public val sale_refund_id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      // Watches both joined tables, so a change to either marks the query for re-run.
      driver.addListener("sale_refund_items", "products", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("sale_refund_items", "products", listener = listener)
    }

    /**
     * The SELECT column order fixes the cursor indices 0 to 9 read by the public getByRefund
     * mapper.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(990818558, """
    |SELECT sri.id, sri.sale_refund_id, sri.sale_item_id, sri.product_id, sri.quantity, sri.unit_price, sri.total_price, sri.created_at, sri.updated_at, p.name AS product_name
    |FROM sale_refund_items sri
    |JOIN products p ON sri.product_id = p.id
    |WHERE sri.sale_refund_id = ?
    """.trimMargin(), mapper, 1) {
      // Fills the single placeholder; for example, refund 7 returns every item row with
      // sale_refund_id 7.
      bindLong(0, sale_refund_id)
    }

    override fun toString(): String = "SaleRefundItems.sq:getByRefund"
  }

  /**
   * Returns exactly one row, because COALESCE turns the NULL sum over no rows into 0, which lets
   * the mapper assert non-null. Rows with quantities 2 and 3 for one sale item give 5, and no rows
   * give 0.
   */
  private inner class GetAlreadyRefundedQtyQuery<out T : Any>(
    public val sale_item_id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      // Only sale_refund_items is read, so only that table is watched.
      driver.addListener("sale_refund_items", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("sale_refund_items", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-2107493066, """
    |SELECT COALESCE(SUM(quantity), 0)
    |FROM sale_refund_items
    |WHERE sale_item_id = ?
    """.trimMargin(), mapper, 1) {
      bindLong(0, sale_item_id)
    }

    override fun toString(): String = "SaleRefundItems.sq:getAlreadyRefundedQty"
  }
}
