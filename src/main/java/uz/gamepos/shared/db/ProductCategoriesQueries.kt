/*
 * Reads and writes the product_categories table through a SQLDelight SqlDriver. Reads return Query
 * objects that run their SQL only when executed and can register listeners by table name. Writes
 * run at once and then call notifyQueries with the tables they touch, so listening queries on
 * those tables are told to re-run. Each typed overload feeds the generic mapper version a row
 * constructor.
 */
package uz.gamepos.shared.db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

class ProductCategoriesQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Columns are read by position 0 to 4 in SELECT order, and each !! throws if that column is
   * NULL. Rows sort by sort_order, then by name, so two categories with sort_order 1 named Drinks
   * and Chips come out Chips first.
   */
  public fun <T : Any> getAll(mapper: (
    id: Long,
    name: String,
    sort_order: Long,
    created_at: String,
    updated_at: String,
  ) -> T): Query<T> = Query(-1882676356, arrayOf("product_categories"), driver, "ProductCategories.sq",
      "getAll",
      "SELECT product_categories.id, product_categories.name, product_categories.sort_order, product_categories.created_at, product_categories.updated_at FROM product_categories ORDER BY sort_order, name"
      ) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!
    )
  }

  public fun getAll(): Query<Product_categories> = getAll { id, name, sort_order, created_at, updated_at ->
    Product_categories(
      id,
      name,
      sort_order,
      created_at,
      updated_at
    )
  }

  public fun <T : Any> getById(id: Long, mapper: (
    id: Long,
    name: String,
    sort_order: Long,
    created_at: String,
    updated_at: String,
  ) -> T): Query<T> = GetByIdQuery(id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!
    )
  }

  /**
   * The lambda parameter is named id_ so it does not shadow the id being looked up.
   */
  public fun getById(id: Long): Query<Product_categories> = getById(id) { id_, name, sort_order,
      created_at, updated_at ->
    Product_categories(
      id_,
      name,
      sort_order,
      created_at,
      updated_at
    )
  }

  /**
   * The LEFT JOIN keeps categories that have no products. COUNT(p.id) skips the NULL id of that
   * unmatched row, so an empty category reports product_count 0, not 1. The query watches both
   * tables, so a change to either can notify its listeners.
   */
  public fun <T : Any> getWithProductCount(mapper: (
    id: Long,
    name: String,
    sort_order: Long,
    created_at: String,
    updated_at: String,
    product_count: Long,
  ) -> T): Query<T> = Query(-2116202677, arrayOf("product_categories", "products"), driver,
      "ProductCategories.sq", "getWithProductCount",
      """
  |SELECT
  |    pc.id, pc.name, pc.sort_order, pc.created_at, pc.updated_at,
  |    COUNT(p.id) AS product_count
  |FROM product_categories pc
  |LEFT JOIN products p ON p.category_id = pc.id
  |GROUP BY pc.id
  |ORDER BY pc.sort_order, pc.name
  """.trimMargin()
      ) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5)!!
    )
  }

  public fun getWithProductCount(): Query<GetWithProductCount> = getWithProductCount { id, name,
      sort_order, created_at, updated_at, product_count ->
    GetWithProductCount(
      id,
      name,
      sort_order,
      created_at,
      updated_at,
      product_count
    )
  }

  public fun insert(name: String, sort_order: Long) {
    driver.execute(-1817101366, """
        |INSERT INTO product_categories (name, sort_order)
        |VALUES (?, ?)
        """.trimMargin(), 2) {
          bindString(0, name)
          bindLong(1, sort_order)
        }
    // Only product_categories listeners are told, which still reaches getWithProductCount because
    // it watches that table too.
    notifyQueries(-1817101366) { emit ->
      emit("product_categories")
    }
  }

  public fun update(
    name: String,
    sort_order: Long,
    id: Long,
  ) {
    // SQLite stamps updated_at with the local current time. Bind indexes follow placeholder order,
    // so id is bound last.
    driver.execute(-1472155174,
        """
    |UPDATE product_categories SET
    |    name = ?,
    |    sort_order = ?,
    |    updated_at = datetime('now','localtime')
    |WHERE id = ?
    """.trimMargin(), 3) {
          bindString(0, name)
          bindLong(1, sort_order)
          bindLong(2, id)
        }
    notifyQueries(-1472155174) { emit ->
      emit("product_categories")
    }
  }

  public fun delete(id: Long) {
    driver.execute(-1968767300, """DELETE FROM product_categories WHERE id = ?""", 1) {
          bindLong(0, id)
        }
    // Listeners on products are also told, so product counts are re-read after a category is
    // removed.
    notifyQueries(-1968767300) { emit ->
      emit("product_categories")
      emit("products")
    }
  }

  public fun deleteAll() {
    driver.execute(526825797, """DELETE FROM product_categories""", 0)
    notifyQueries(526825797) { emit ->
      emit("product_categories")
      emit("products")
    }
  }

  /**
   * Binds id afresh on every execute and listens only on product_categories, so notifications for
   * products alone do not reach it.
   */
  private inner class GetByIdQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("product_categories", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("product_categories", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1766616407,
        """SELECT product_categories.id, product_categories.name, product_categories.sort_order, product_categories.created_at, product_categories.updated_at FROM product_categories WHERE id = ?""",
        mapper, 1) {
      bindLong(0, id)
    }

    override fun toString(): String = "ProductCategories.sq:getById"
  }
}
