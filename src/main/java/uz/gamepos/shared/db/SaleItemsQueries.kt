/*
 * Wraps the SQL for the sale_items table as SQLDelight reads and writes. Each public read builds a
 * private inner Query subclass that holds the argument, runs its SELECT with that argument bound,
 * and registers listeners on every table the SELECT reads. A mapper turns each cursor row into a
 * value by column position. Each write runs its statement through the driver inherited from
 * TransacterImpl, then calls notifyQueries for "sale_items", so every live Query listening on that
 * table runs again.
 */
package uz.gamepos.shared.db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement
import uz.gamepos.shared.db.saleItems.GetById
import uz.gamepos.shared.db.saleItems.GetBySale
import uz.gamepos.shared.db.saleItems.GetBySession
import uz.gamepos.shared.db.GetUnpaidBySession

public class SaleItemsQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * The mapper gets the eleven columns in the order of the SELECT list, read by index 0 to 10, so
   * reordering that list means changing these indices too. Each value is read with !!, so a NULL
   * in any column throws NullPointerException when the row is mapped.
   */
  public fun <T : Any> getBySale(sale_id: Long, mapper: (
    id: Long,
    sale_id: Long,
    product_id: Long,
    quantity: Long,
    unit_price: Double,
    unit_cost: Double,
    total_price: Double,
    cashback_earn: Double,
    created_at: String,
    updated_at: String,
    product_name: String,
  ) -> T): Query<T> = GetBySaleQuery(sale_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getDouble(4)!!,
      cursor.getDouble(5)!!,
      cursor.getDouble(6)!!,
      cursor.getDouble(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9)!!,
      cursor.getString(10)!!
    )
  }

  /**
   * Builds GetBySale rows from the generic overload. The lambda names its second value sale_id_ so
   * it does not shadow the method's sale_id parameter.
   */
  public fun getBySale(sale_id: Long): Query<GetBySale> = getBySale(sale_id) { id, sale_id_,
      product_id, quantity, unit_price, unit_cost, total_price, cashback_earn, created_at, updated_at,
      product_name ->
    GetBySale(
      id,
      sale_id_,
      product_id,
      quantity,
      unit_price,
      unit_cost,
      total_price,
      cashback_earn,
      created_at,
      updated_at,
      product_name
    )
  }

  /**
   * Selects only sale_items columns with no join to products. An item whose product_id has no
   * products row still appears here, while getBySale's inner JOIN drops it.
   */
  public fun <T : Any> getItemsBySaleId(sale_id: Long, mapper: (
    id: Long,
    sale_id: Long,
    product_id: Long,
    quantity: Long,
    unit_price: Double,
    unit_cost: Double,
    total_price: Double,
    cashback_earn: Double,
    created_at: String,
    updated_at: String,
  ) -> T): Query<T> = GetItemsBySaleIdQuery(sale_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getDouble(4)!!,
      cursor.getDouble(5)!!,
      cursor.getDouble(6)!!,
      cursor.getDouble(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9)!!
    )
  }

  public fun getItemsBySaleId(sale_id: Long): Query<Sale_items> = getItemsBySaleId(sale_id) { id,
      sale_id_, product_id, quantity, unit_price, unit_cost, total_price, cashback_earn, created_at,
      updated_at ->
    Sale_items(
      id,
      sale_id_,
      product_id,
      quantity,
      unit_price,
      unit_cost,
      total_price,
      cashback_earn,
      created_at,
      updated_at
    )
  }

  /**
   * A null game_session_id is allowed and matches sales whose game_session_id is NULL; see the
   * IS/= choice in GetBySessionQuery.
   */
  public fun <T : Any> getBySession(game_session_id: Long?, mapper: (
    id: Long,
    sale_id: Long,
    product_id: Long,
    quantity: Long,
    unit_price: Double,
    unit_cost: Double,
    total_price: Double,
    cashback_earn: Double,
    created_at: String,
    updated_at: String,
    product_name: String,
  ) -> T): Query<T> = GetBySessionQuery(game_session_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getDouble(4)!!,
      cursor.getDouble(5)!!,
      cursor.getDouble(6)!!,
      cursor.getDouble(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9)!!,
      cursor.getString(10)!!
    )
  }

  public fun getBySession(game_session_id: Long?): Query<GetBySession> =
      getBySession(game_session_id) { id, sale_id, product_id, quantity, unit_price, unit_cost,
      total_price, cashback_earn, created_at, updated_at, product_name ->
    GetBySession(
      id,
      sale_id,
      product_id,
      quantity,
      unit_price,
      unit_cost,
      total_price,
      cashback_earn,
      created_at,
      updated_at,
      product_name
    )
  }

  /**
   * Same rows and mapping as getBySession, limited to sales where is_paid = 0.
   */
  public fun <T : Any> getUnpaidBySession(game_session_id: Long?, mapper: (
    id: Long,
    sale_id: Long,
    product_id: Long,
    quantity: Long,
    unit_price: Double,
    unit_cost: Double,
    total_price: Double,
    cashback_earn: Double,
    created_at: String,
    updated_at: String,
    product_name: String,
  ) -> T): Query<T> = GetUnpaidBySessionQuery(game_session_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getDouble(4)!!,
      cursor.getDouble(5)!!,
      cursor.getDouble(6)!!,
      cursor.getDouble(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9)!!,
      cursor.getString(10)!!
    )
  }

  public fun getUnpaidBySession(game_session_id: Long?): Query<GetUnpaidBySession> =
      getUnpaidBySession(game_session_id) { id, sale_id, product_id, quantity, unit_price, unit_cost,
      total_price, cashback_earn, created_at, updated_at, product_name ->
    GetUnpaidBySession(
      id,
      sale_id,
      product_id,
      quantity,
      unit_price,
      unit_cost,
      total_price,
      cashback_earn,
      created_at,
      updated_at,
      product_name
    )
  }

  /**
   * COALESCE makes a sale with no items yield 0.0 rather than NULL, which the !! would reject. For
   * example, items with total_price 10.0 and 5.5 give 15.5. The sum uses the stored total_price
   * values and does not recompute quantity times unit_price.
   */
  public fun getSaleTotal(sale_id: Long): Query<Double> = GetSaleTotalQuery(sale_id) { cursor ->
    cursor.getDouble(0)!!
  }

  /**
   * Uses an inner join to products, so an item whose product row is absent yields no row.
   */
  public fun <T : Any> getById(id: Long, mapper: (
    id: Long,
    sale_id: Long,
    product_id: Long,
    quantity: Long,
    unit_price: Double,
    unit_cost: Double,
    total_price: Double,
    cashback_earn: Double,
    created_at: String,
    updated_at: String,
    product_name: String,
  ) -> T): Query<T> = GetByIdQuery(id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getDouble(4)!!,
      cursor.getDouble(5)!!,
      cursor.getDouble(6)!!,
      cursor.getDouble(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9)!!,
      cursor.getString(10)!!
    )
  }

  public fun getById(id: Long): Query<GetById> = getById(id) { id_, sale_id, product_id, quantity,
      unit_price, unit_cost, total_price, cashback_earn, created_at, updated_at, product_name ->
    GetById(
      id_,
      sale_id,
      product_id,
      quantity,
      unit_price,
      unit_cost,
      total_price,
      cashback_earn,
      created_at,
      updated_at,
      product_name
    )
  }

  /**
   * Only six columns are written; id, cashback_earn, created_at and updated_at get whatever the
   * table supplies. total_price is stored as given, and nothing here checks it against quantity
   * and unit_price.
   */
  public fun insert(
    sale_id: Long,
    product_id: Long,
    quantity: Long,
    unit_price: Double,
    unit_cost: Double,
    total_price: Double,
  ) {
    // The 6 is the parameter count, matching the six placeholders and the bind indices 0 to 5
    // below.
    driver.execute(-1034803816,
        """
        |INSERT INTO sale_items (sale_id, product_id, quantity, unit_price, unit_cost, total_price)
        |VALUES (?, ?, ?, ?, ?, ?)
        """.trimMargin(), 6) {
          bindLong(0, sale_id)
          bindLong(1, product_id)
          bindLong(2, quantity)
          bindDouble(3, unit_price)
          bindDouble(4, unit_cost)
          bindDouble(5, total_price)
        }
    // Only "sale_items" is emitted. Every Query class in this file listens on that table, so all
    // live ones re-run after an insert.
    notifyQueries(-1034803816) { emit ->
      emit("sale_items")
    }
  }

  /**
   * If no row has this id, nothing is deleted, but listeners are still notified.
   */
  public fun deleteItem(id: Long) {
    driver.execute(-1966112067, """DELETE FROM sale_items WHERE id = ?""", 1) {
          bindLong(0, id)
        }
    notifyQueries(-1966112067) { emit ->
      emit("sale_items")
    }
  }

  /**
   * The parameters follow the placeholder order: quantity, total_price, then id. updated_at is set
   * by SQLite to local time as text, and created_at is left unchanged.
   */
  public fun updateQuantity(
    quantity: Long,
    total_price: Double,
    id: Long,
  ) {
    driver.execute(-649970605,
        """
        |UPDATE sale_items SET
        |    quantity = ?,
        |    total_price = ?,
        |    updated_at = datetime('now','localtime')
        |WHERE id = ?
        """.trimMargin(), 3) {
          bindLong(0, quantity)
          bindDouble(1, total_price)
          bindLong(2, id)
        }
    notifyQueries(-649970605) { emit ->
      emit("sale_items")
    }
  }

  /**
   * Removes every row in sale_items with no WHERE clause, so it takes zero parameters and no
   * binder.
   */
  public fun deleteAll() {
    driver.execute(1460589751, """DELETE FROM sale_items""", 0)
    notifyQueries(1460589751) { emit ->
      emit("sale_items")
    }
  }

  /**
   * Listens on both sale_items and products because its SELECT joins them. A change notified for
   * either table makes it re-run.
   */
  private inner class GetBySaleQuery<out T : Any>(
    public val sale_id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("sale_items", "products", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("sale_items", "products", listener = listener)
    }

    /**
     * ORDER BY si.id gives callers a stable order by item id within the sale.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(2140347637,
        """
        |SELECT
        |    si.id, si.sale_id, si.product_id, si.quantity, si.unit_price, si.unit_cost, si.total_price, si.cashback_earn, si.created_at, si.updated_at,
        |    p.name AS product_name
        |FROM sale_items si
        |JOIN products p ON si.product_id = p.id
        |WHERE si.sale_id = ?
        |ORDER BY si.id
        """.trimMargin(), mapper, 1) {
      bindLong(0, sale_id)
    }

    override fun toString(): String = "SaleItems.sq:getBySale"
  }

  /**
   * Reads only sale_items, so it listens only on that table.
   */
  private inner class GetItemsBySaleIdQuery<out T : Any>(
    public val sale_id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("sale_items", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("sale_items", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(690736962,
        """
        |SELECT sale_items.id, sale_items.sale_id, sale_items.product_id, sale_items.quantity, sale_items.unit_price, sale_items.unit_cost, sale_items.total_price, sale_items.cashback_earn, sale_items.created_at, sale_items.updated_at FROM sale_items WHERE sale_id = ? ORDER BY id
        """.trimMargin(), mapper, 1) {
      bindLong(0, sale_id)
    }

    override fun toString(): String = "SaleItems.sq:getItemsBySaleId"
  }

  /**
   * Listens on all three joined tables, so a change to a sale or a product name re-runs it as well
   * as a change to an item.
   */
  private inner class GetBySessionQuery<out T : Any>(
    public val game_session_id: Long?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("sale_items", "products", "sales", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("sale_items", "products", "sales", listener = listener)
    }

    /**
     * SQL "= NULL" never matches, so the operator is picked at run time. With 7 the clause is
     * "s.game_session_id = ?" bound to 7; with null it is "IS ?" bound to NULL, matching sales
     * with no session. Since the SQL text depends on the argument, no statement identifier is
     * passed.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null,
        """
        |SELECT
        |    si.id, si.sale_id, si.product_id, si.quantity, si.unit_price, si.unit_cost, si.total_price, si.cashback_earn, si.created_at, si.updated_at,
        |    p.name AS product_name
        |FROM sale_items si
        |JOIN sales s ON si.sale_id = s.id
        |JOIN products p ON si.product_id = p.id
        |WHERE s.game_session_id ${ if (game_session_id == null) "IS" else "=" } ?
        |ORDER BY si.id
        """.trimMargin(), mapper, 1) {
      // bindLong accepts a nullable Long, so a null argument is bound as SQL NULL.
      bindLong(0, game_session_id)
    }

    override fun toString(): String = "SaleItems.sq:getBySession"
  }

  private inner class GetUnpaidBySessionQuery<out T : Any>(
    public val game_session_id: Long?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("sale_items", "products", "sales", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("sale_items", "products", "sales", listener = listener)
    }

    /**
     * Uses the same IS/= choice as GetBySessionQuery, plus s.is_paid = 0 to keep only unpaid
     * sales.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null,
        """
        |SELECT
        |    si.id, si.sale_id, si.product_id, si.quantity, si.unit_price, si.unit_cost, si.total_price, si.cashback_earn, si.created_at, si.updated_at,
        |    p.name AS product_name
        |FROM sale_items si
        |JOIN sales s ON si.sale_id = s.id
        |JOIN products p ON si.product_id = p.id
        |WHERE s.game_session_id ${ if (game_session_id == null) "IS" else "=" } ? AND s.is_paid = 0
        |ORDER BY si.id
        """.trimMargin(), mapper, 1) {
      bindLong(0, game_session_id)
    }

    override fun toString(): String = "SaleItems.sq:getUnpaidBySession"
  }

  /**
   * Listens only on sale_items, because the sum reads no other table.
   */
  private inner class GetSaleTotalQuery<out T : Any>(
    public val sale_id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("sale_items", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("sale_items", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1277767718,
        """SELECT COALESCE(SUM(total_price), 0) FROM sale_items WHERE sale_id = ?""", mapper, 1) {
      bindLong(0, sale_id)
    }

    override fun toString(): String = "SaleItems.sq:getSaleTotal"
  }

  /**
   * Has no ORDER BY, since the WHERE clause selects by a single si.id.
   */
  private inner class GetByIdQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("sale_items", "products", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("sale_items", "products", listener = listener)
    }

    /**
     * Joins products to supply product_name, which is why it also listens on products.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(248036681,
        """
        |SELECT
        |    si.id, si.sale_id, si.product_id, si.quantity, si.unit_price, si.unit_cost, si.total_price, si.cashback_earn, si.created_at, si.updated_at,
        |    p.name AS product_name
        |FROM sale_items si
        |JOIN products p ON si.product_id = p.id
        |WHERE si.id = ?
        """.trimMargin(), mapper, 1) {
      bindLong(0, id)
    }

    override fun toString(): String = "SaleItems.sq:getById"
  }
}
