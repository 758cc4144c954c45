/*
 * Reads and writes the products table in SQLite through a SqlDriver, returning reactive SQLDelight
 * queries that join each product to its category name. Every product SELECT yields the same
 * thirteen columns in the same order. Each of these reads comes in two forms: a generic one that
 * hands the decoded columns to a caller's mapper, and a plain one that feeds that mapper a row
 * class. Write methods run a statement and then call notifyQueries with the touched table names,
 * which makes every live query listening on those tables re-execute. Parameterized reads use
 * private inner Query subclasses that keep the bound value and re-bind it on each execution.
 */
package uz.gamepos.shared.db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import uz.gamepos.shared.db.products.GetAll
import uz.gamepos.shared.db.products.GetByCategory
import uz.gamepos.shared.db.products.GetById

/**
 * Builds on TransacterImpl, which supplies the driver, transaction support and the notifyQueries
 * calls used by the write methods below.
 */
public class ProductsQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Returns every product with its category name, ordered by the category's sort_order and then by
   * product name. The inner JOIN drops any product whose category_id matches no category row.
   * Cursor indexes 0 to 12 follow the SELECT list. Only image (3) and barcode (9) are read as
   * nullable, and the !! on the others throws NullPointerException if such a column ever comes
   * back null.
   */
  public fun <T : Any> getAll(mapper: (
    id: Long,
    category_id: Long,
    name: String,
    image: String?,
    price: Double,
    cost_price: Double,
    stock: Long,
    low_stock_threshold: Long,
    is_active: Long,
    barcode: String?,
    created_at: String,
    updated_at: String,
    category_name: String,
  ) -> T): Query<T> = Query(-2136992315, arrayOf("products", "product_categories"), driver,
      "Products.sq", "getAll",
      """
  |SELECT
  |    p.id, p.category_id, p.name, p.image, p.price, p.cost_price, p.stock, p.low_stock_threshold, p.is_active, p.barcode, p.created_at, p.updated_at,
  |    pc.name AS category_name
  |FROM products p
  |JOIN product_categories pc ON p.category_id = pc.id
  |ORDER BY pc.sort_order, p.name
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getDouble(4)!!,
      cursor.getDouble(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getString(9),
      cursor.getString(10)!!,
      cursor.getString(11)!!,
      cursor.getString(12)!!
    )
  }

  /**
   * Same query as the generic getAll, with each row packed into a GetAll object in column order.
   */
  public fun getAll(): Query<GetAll> = getAll { id, category_id, name, image, price, cost_price,
      stock, low_stock_threshold, is_active, barcode, created_at, updated_at, category_name ->
    GetAll(
      id,
      category_id,
      name,
      image,
      price,
      cost_price,
      stock,
      low_stock_threshold,
      is_active,
      barcode,
      created_at,
      updated_at,
      category_name
    )
  }

  /**
   * Same columns, join and ordering as getAll, restricted to rows whose is_active equals exactly
   * 1; a product stored with 0 or any other value is left out.
   */
  public fun <T : Any> getActive(mapper: (
    id: Long,
    category_id: Long,
    name: String,
    image: String?,
    price: Double,
    cost_price: Double,
    stock: Long,
    low_stock_threshold: Long,
    is_active: Long,
    barcode: String?,
    created_at: String,
    updated_at: String,
    category_name: String,
  ) -> T): Query<T> = Query(1154203746, arrayOf("products", "product_categories"), driver,
      "Products.sq", "getActive",
      """
  |SELECT
  |    p.id, p.category_id, p.name, p.image, p.price, p.cost_price, p.stock, p.low_stock_threshold, p.is_active, p.barcode, p.created_at, p.updated_at,
  |    pc.name AS category_name
  |FROM products p
  |JOIN product_categories pc ON p.category_id = pc.id
  |WHERE p.is_active = 1
  |ORDER BY pc.sort_order, p.name
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getDouble(4)!!,
      cursor.getDouble(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getString(9),
      cursor.getString(10)!!,
      cursor.getString(11)!!,
      cursor.getString(12)!!
    )
  }

  /**
   * Wraps each active row in GetActive.
   */
  public fun getActive(): Query<GetActive> = getActive { id, category_id, name, image, price,
      cost_price, stock, low_stock_threshold, is_active, barcode, created_at, updated_at,
      category_name ->
    GetActive(
      id,
      category_id,
      name,
      image,
      price,
      cost_price,
      stock,
      low_stock_threshold,
      is_active,
      barcode,
      created_at,
      updated_at,
      category_name
    )
  }

  /**
   * Delegates to GetByCategoryQuery because the SQL has a bound parameter; the cursor decoding is
   * identical to getAll.
   */
  public fun <T : Any> getByCategory(category_id: Long, mapper: (
    id: Long,
    category_id: Long,
    name: String,
    image: String?,
    price: Double,
    cost_price: Double,
    stock: Long,
    low_stock_threshold: Long,
    is_active: Long,
    barcode: String?,
    created_at: String,
    updated_at: String,
    category_name: String,
  ) -> T): Query<T> = GetByCategoryQuery(category_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getDouble(4)!!,
      cursor.getDouble(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getString(9),
      cursor.getString(10)!!,
      cursor.getString(11)!!,
      cursor.getString(12)!!
    )
  }

  public fun getByCategory(category_id: Long): Query<GetByCategory> = getByCategory(category_id) {
      // The lambda parameter is named category_id_ so it does not shadow the function's own
      // category_id argument; the value passed on is the column read from the row.
      id, category_id_, name, image, price, cost_price, stock, low_stock_threshold, is_active,
      barcode, created_at, updated_at, category_name ->
    GetByCategory(
      id,
      category_id_,
      name,
      image,
      price,
      cost_price,
      stock,
      low_stock_threshold,
      is_active,
      barcode,
      created_at,
      updated_at,
      category_name
    )
  }

  /**
   * Looks up one product by id through GetByIdQuery. A product whose category_id has no matching
   * category yields an empty result, the same as an unknown id.
   */
  public fun <T : Any> getById(id: Long, mapper: (
    id: Long,
    category_id: Long,
    name: String,
    image: String?,
    price: Double,
    cost_price: Double,
    stock: Long,
    low_stock_threshold: Long,
    is_active: Long,
    barcode: String?,
    created_at: String,
    updated_at: String,
    category_name: String,
  ) -> T): Query<T> = GetByIdQuery(id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getDouble(4)!!,
      cursor.getDouble(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getString(9),
      cursor.getString(10)!!,
      cursor.getString(11)!!,
      cursor.getString(12)!!
    )
  }

  /**
   * id_ avoids shadowing the id argument; the row's own id column is what goes into GetById.
   */
  public fun getById(id: Long): Query<GetById> = getById(id) { id_, category_id, name, image, price,
      cost_price, stock, low_stock_threshold, is_active, barcode, created_at, updated_at,
      category_name ->
    GetById(
      id_,
      category_id,
      name,
      image,
      price,
      cost_price,
      stock,
      low_stock_threshold,
      is_active,
      barcode,
      created_at,
      updated_at,
      category_name
    )
  }

  /**
   * Lists active products whose stock is at or below their own threshold, lowest stock first and
   * then by name. For example, stock 5 with threshold 5 is included because the test is <=, while
   * stock 6 with threshold 5 is not.
   */
  public fun <T : Any> getLowStock(mapper: (
    id: Long,
    category_id: Long,
    name: String,
    image: String?,
    price: Double,
    cost_price: Double,
    stock: Long,
    low_stock_threshold: Long,
    is_active: Long,
    barcode: String?,
    created_at: String,
    updated_at: String,
    category_name: String,
  ) -> T): Query<T> = Query(909947518, arrayOf("products", "product_categories"), driver,
      "Products.sq", "getLowStock",
      """
  |SELECT
  |    p.id, p.category_id, p.name, p.image, p.price, p.cost_price, p.stock, p.low_stock_threshold, p.is_active, p.barcode, p.created_at, p.updated_at,
  |    pc.name AS category_name
  |FROM products p
  |JOIN product_categories pc ON p.category_id = pc.id
  |WHERE p.stock <= p.low_stock_threshold AND p.is_active = 1
  |ORDER BY p.stock, p.name
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getDouble(4)!!,
      cursor.getDouble(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getString(9),
      cursor.getString(10)!!,
      cursor.getString(11)!!,
      cursor.getString(12)!!
    )
  }

  /**
   * Wraps each low-stock row in GetLowStock.
   */
  public fun getLowStock(): Query<GetLowStock> = getLowStock { id, category_id, name, image, price,
      cost_price, stock, low_stock_threshold, is_active, barcode, created_at, updated_at,
      category_name ->
    GetLowStock(
      id,
      category_id,
      name,
      image,
      price,
      cost_price,
      stock,
      low_stock_threshold,
      is_active,
      barcode,
      created_at,
      updated_at,
      category_name
    )
  }

  /**
   * Substring search over name and barcode via SearchQuery; its execute shows how the single query
   * string is used.
   */
  public fun <T : Any> search(query: String, mapper: (
    id: Long,
    category_id: Long,
    name: String,
    image: String?,
    price: Double,
    cost_price: Double,
    stock: Long,
    low_stock_threshold: Long,
    is_active: Long,
    barcode: String?,
    created_at: String,
    updated_at: String,
    category_name: String,
  ) -> T): Query<T> = SearchQuery(query) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getDouble(4)!!,
      cursor.getDouble(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getString(9),
      cursor.getString(10)!!,
      cursor.getString(11)!!,
      cursor.getString(12)!!
    )
  }

  /**
   * Wraps each search hit in Search.
   */
  public fun search(query: String): Query<Search> = search(query) { id, category_id, name, image,
      price, cost_price, stock, low_stock_threshold, is_active, barcode, created_at, updated_at,
      category_name ->
    Search(
      id,
      category_id,
      name,
      image,
      price,
      cost_price,
      stock,
      low_stock_threshold,
      is_active,
      barcode,
      created_at,
      updated_at,
      category_name
    )
  }

  /**
   * The barcode argument is nullable: passing null finds products that have no barcode, because
   * GetByBarcodeQuery switches its comparison operator.
   */
  public fun <T : Any> getByBarcode(barcode: String?, mapper: (
    id: Long,
    category_id: Long,
    name: String,
    image: String?,
    price: Double,
    cost_price: Double,
    stock: Long,
    low_stock_threshold: Long,
    is_active: Long,
    barcode: String?,
    created_at: String,
    updated_at: String,
    category_name: String,
  ) -> T): Query<T> = GetByBarcodeQuery(barcode) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getDouble(4)!!,
      cursor.getDouble(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getString(9),
      cursor.getString(10)!!,
      cursor.getString(11)!!,
      cursor.getString(12)!!
    )
  }

  public fun getByBarcode(barcode: String?): Query<GetByBarcode> = getByBarcode(barcode) {
      // barcode_ keeps the row's barcode apart from the argument. For a null argument both are
      // null, and for a non-null argument they are equal.
      id, category_id, name, image, price, cost_price, stock, low_stock_threshold, is_active,
      barcode_, created_at, updated_at, category_name ->
    GetByBarcode(
      id,
      category_id,
      name,
      image,
      price,
      cost_price,
      stock,
      low_stock_threshold,
      is_active,
      barcode_,
      created_at,
      updated_at,
      category_name
    )
  }

  /**
   * Lists products whose barcode IS NULL in id order. There is no is_active filter, so inactive
   * products appear too.
   */
  public fun <T : Any> getWithoutBarcode(mapper: (
    id: Long,
    category_id: Long,
    name: String,
    image: String?,
    price: Double,
    cost_price: Double,
    stock: Long,
    low_stock_threshold: Long,
    is_active: Long,
    barcode: String?,
    created_at: String,
    updated_at: String,
    category_name: String,
  ) -> T): Query<T> = Query(-1038175244, arrayOf("products", "product_categories"), driver,
      "Products.sq", "getWithoutBarcode",
      """
  |SELECT
  |    p.id, p.category_id, p.name, p.image, p.price, p.cost_price, p.stock, p.low_stock_threshold, p.is_active, p.barcode, p.created_at, p.updated_at,
  |    pc.name AS category_name
  |FROM products p
  |JOIN product_categories pc ON p.category_id = pc.id
  |WHERE p.barcode IS NULL
  |ORDER BY p.id
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getDouble(4)!!,
      cursor.getDouble(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getString(9),
      cursor.getString(10)!!,
      cursor.getString(11)!!,
      cursor.getString(12)!!
    )
  }

  /**
   * Wraps each row in GetWithoutBarcode.
   */
  public fun getWithoutBarcode(): Query<GetWithoutBarcode> = getWithoutBarcode { id, category_id,
      name, image, price, cost_price, stock, low_stock_threshold, is_active, barcode, created_at,
      updated_at, category_name ->
    GetWithoutBarcode(
      id,
      category_id,
      name,
      image,
      price,
      cost_price,
      stock,
      low_stock_threshold,
      is_active,
      barcode,
      created_at,
      updated_at,
      category_name
    )
  }

  /**
   * O'tgan 3 kunda sotuvida ishtirok etgan product_id lar — aktiv mahsulotlar
   */
  public fun getActiveProductIds(): Query<Long> = Query(1744208203, arrayOf("sale_items", "sales"),
      driver, "Products.sq", "getActiveProductIds",
      """
  |SELECT DISTINCT si.product_id
  |FROM sale_items si
  |JOIN sales s ON si.sale_id = s.id
  |WHERE s.is_paid = 1
  |  AND s.created_at >= datetime('now', 'localtime', '-3 days')
  """.trimMargin()) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Inserts a product. The id and both timestamp columns are not listed, so their values come from
   * the table definition, and the new id is not returned.
   */
  public fun insert(
    category_id: Long,
    name: String,
    image: String?,
    price: Double,
    cost_price: Double,
    stock: Long,
    low_stock_threshold: Long,
    is_active: Long,
    barcode: String?,
  ) {
    // The numeric identifier lets the driver cache the prepared statement, and the trailing 9 is
    // the number of placeholders to bind.
    driver.execute(-2071417325, """
        |INSERT INTO products (category_id, name, image, price, cost_price, stock, low_stock_threshold, is_active, barcode)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 9) {
          // Bind indexes are zero-based and must follow the placeholder order in the VALUES list.
          // image and barcode go through bindString, which accepts null.
          bindLong(0, category_id)
          bindString(1, name)
          bindString(2, image)
          bindDouble(3, price)
          bindDouble(4, cost_price)
          bindLong(5, stock)
          bindLong(6, low_stock_threshold)
          bindLong(7, is_active)
          bindString(8, barcode)
        }
    // Only products is emitted, which still refreshes each product select here because each one
    // registers on products as well as product_categories.
    notifyQueries(-2071417325) { emit ->
      emit("products")
    }
  }

  /**
   * Overwrites every editable column of one product and stamps updated_at with local time. An
   * unknown id updates no row and raises no error.
   */
  public fun update(
    category_id: Long,
    name: String,
    image: String?,
    price: Double,
    cost_price: Double,
    stock: Long,
    low_stock_threshold: Long,
    is_active: Long,
    barcode: String?,
    id: Long,
  ) {
    driver.execute(-1726471133, """
        |UPDATE products SET
        |    category_id = ?,
        |    name = ?,
        |    image = ?,
        |    price = ?,
        |    cost_price = ?,
        |    stock = ?,
        |    low_stock_threshold = ?,
        |    is_active = ?,
        |    barcode = ?,
        |    updated_at = datetime('now','localtime')
        |WHERE id = ?
        """.trimMargin(), 10) {
          bindLong(0, category_id)
          bindString(1, name)
          bindString(2, image)
          bindDouble(3, price)
          bindDouble(4, cost_price)
          bindLong(5, stock)
          bindLong(6, low_stock_threshold)
          bindLong(7, is_active)
          bindString(8, barcode)
          // Index 9 is the tenth placeholder, the one in WHERE id = ?, so id must stay last among
          // the bindings.
          bindLong(9, id)
        }
    notifyQueries(-1726471133) { emit ->
      emit("products")
    }
  }

  /**
   * Sets or clears (with null) the barcode of one product. A cleared product then shows up in
   * getWithoutBarcode and in getByBarcode(null).
   */
  public fun updateBarcode(barcode: String?, id: Long) {
    driver.execute(-1453916451, """
        |UPDATE products SET
        |    barcode = ?,
        |    updated_at = datetime('now','localtime')
        |WHERE id = ?
        """.trimMargin(), 2) {
          bindString(0, barcode)
          bindLong(1, id)
        }
    notifyQueries(-1453916451) { emit ->
      emit("products")
    }
  }

  /**
   * Writes an absolute stock value, unlike adjustStock, which applies a change.
   */
  public fun updateStock(stock: Long, id: Long) {
    driver.execute(81789107, """
        |UPDATE products SET
        |    stock = ?,
        |    updated_at = datetime('now','localtime')
        |WHERE id = ?
        """.trimMargin(), 2) {
          bindLong(0, stock)
          bindLong(1, id)
        }
    notifyQueries(81789107) { emit ->
      emit("products")
    }
  }

  /**
   * The stock argument is a delta added to the current value, and the result is clamped at zero by
   * MAX.
   */
  public fun adjustStock(stock: Long, id: Long) {
    // For example, a current stock of 4 with delta -7 gives MAX(0, -3) = 0, and with delta 5 it
    // gives 9. The arithmetic happens inside one UPDATE, so it uses the stored value rather than
    // one the caller read earlier.
    driver.execute(1802849709, """
        |UPDATE products SET
        |    stock = MAX(0, stock + ?),
        |    updated_at = datetime('now','localtime')
        |WHERE id = ?
        """.trimMargin(), 2) {
          bindLong(0, stock)
          bindLong(1, id)
        }
    notifyQueries(1802849709) { emit ->
      emit("products")
    }
  }

  /**
   * Removes one product and also notifies station_products listeners, so queries over that table
   * re-run after the delete.
   */
  public fun delete(id: Long) {
    driver.execute(2071884037, """DELETE FROM products WHERE id = ?""", 1) {
          bindLong(0, id)
        }
    notifyQueries(2071884037) { emit ->
      emit("products")
      emit("station_products")
    }
  }

  /**
   * Removes every product row. The parameter count of 0 means no binder block is passed.
   */
  public fun deleteAll() {
    driver.execute(522401372, """DELETE FROM products""", 0)
    notifyQueries(522401372) { emit ->
      emit("products")
      emit("station_products")
    }
  }

  /**
   * Holds category_id and binds it on every execution, so a listener-triggered re-run uses the
   * same category. Rows are ordered by name only, since all of them share one category.
   */
  private inner class GetByCategoryQuery<out T : Any>(
    public val category_id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registering on both joined tables means a change to a category name also refreshes this
     * query.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("products", "product_categories", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("products", "product_categories", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1544087087, """
    |SELECT
    |    p.id, p.category_id, p.name, p.image, p.price, p.cost_price, p.stock, p.low_stock_threshold, p.is_active, p.barcode, p.created_at, p.updated_at,
    |    pc.name AS category_name
    |FROM products p
    |JOIN product_categories pc ON p.category_id = pc.id
    |WHERE p.category_id = ?
    |ORDER BY p.name
    """.trimMargin(), mapper, 1) {
      bindLong(0, category_id)
    }

    override fun toString(): String = "Products.sq:getByCategory"
  }

  /**
   * Query for a single id. The SQL has no ORDER BY, and the result is empty when no product has
   * this id or its category row is missing.
   */
  private inner class GetByIdQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("products", "product_categories", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("products", "product_categories", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1822211026, """
    |SELECT
    |    p.id, p.category_id, p.name, p.image, p.price, p.cost_price, p.stock, p.low_stock_threshold, p.is_active, p.barcode, p.created_at, p.updated_at,
    |    pc.name AS category_name
    |FROM products p
    |JOIN product_categories pc ON p.category_id = pc.id
    |WHERE p.id = ?
    """.trimMargin(), mapper, 1) {
      bindLong(0, id)
    }

    override fun toString(): String = "Products.sq:getById"
  }

  /**
   * Holds the search text; the same value fills both placeholders.
   */
  private inner class SearchQuery<out T : Any>(
    public val query: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("products", "product_categories", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("products", "product_categories", listener = listener)
    }

    /**
     * Each side is LIKE '%' || text || '%', a substring match, and SQLite's LIKE ignores ASCII
     * case by default. An empty string becomes '%%' and matches every joined product, since name
     * is never null. A % or _ in the input acts as a wildcard. A row with a null barcode can still
     * match through its name.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1793961726, """
    |SELECT
    |    p.id, p.category_id, p.name, p.image, p.price, p.cost_price, p.stock, p.low_stock_threshold, p.is_active, p.barcode, p.created_at, p.updated_at,
    |    pc.name AS category_name
    |FROM products p
    |JOIN product_categories pc ON p.category_id = pc.id
    |WHERE p.name LIKE '%' || ? || '%' OR p.barcode LIKE '%' || ? || '%'
    |ORDER BY p.name
    """.trimMargin(), mapper, 2) {
      bindString(0, query)
      bindString(1, query)
    }

    override fun toString(): String = "Products.sq:search"
  }

  /**
   * Barcode lookup that builds its SQL text on each execution, because the operator depends on
   * whether barcode is null.
   */
  private inner class GetByBarcodeQuery<out T : Any>(
    public val barcode: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("products", "product_categories", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("products", "product_categories", listener = listener)
    }

    /**
     * The null identifier keeps the driver from caching one prepared statement for two different
     * SQL strings. For a null barcode the clause becomes 'p.barcode IS ?', which with a null bind
     * matches rows without a barcode; '= NULL' would match nothing.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, """
    |SELECT
    |    p.id, p.category_id, p.name, p.image, p.price, p.cost_price, p.stock, p.low_stock_threshold, p.is_active, p.barcode, p.created_at, p.updated_at,
    |    pc.name AS category_name
    |FROM products p
    |JOIN product_categories pc ON p.category_id = pc.id
    |WHERE p.barcode ${ if (barcode == null) "IS" else "=" } ?
    """.trimMargin(), mapper, 1) {
      // Binds either null or the text. For null, the IS form above lets the comparison succeed on
      // NULL barcodes.
      bindString(0, barcode)
    }

    /**
     * The toString label is the file name and the query name joined by a colon.
     */
    override fun toString(): String = "Products.sq:getByBarcode"
  }
}
