/*
 * Keeps a link table between stations and products and lists a station's products together with
 * their category names. insert, delete and the delete-all methods change only station_products and
 * then notify its listeners. The read query listens on products, product_categories and
 * station_products, so a change to any of the three re-runs it.
 */
package uz.gamepos.shared.db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

import uz.gamepos.shared.db.stationProducts.GetByStation

public class StationProductsQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * The thirteen columns are read by position in SELECT order; only image and barcode may be null,
   * and a null in any other column throws through !!. is_active arrives as a Long, not a Boolean.
   */
  public fun <T : Any> getByStation(station_id: Long, mapper: (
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
  ) -> T): Query<T> = GetByStationQuery(station_id) { cursor ->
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

  public fun getByStation(station_id: Long): Query<GetByStation> =
      getByStation(station_id) { id, category_id, name, image, price, cost_price, stock,
      low_stock_threshold, is_active, barcode, created_at, updated_at, category_name ->
    GetByStation(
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
   * INSERT OR IGNORE skips a row that would break a table constraint instead of raising an error.
   */
  public fun insert(station_id: Long, product_id: Long) {
    driver.execute(-1_749_180_457,
        """
        |INSERT OR IGNORE INTO station_products (station_id, product_id)
        |VALUES (?, ?)
        """.trimMargin(), 2) {
          bindLong(0, station_id)
          bindLong(1, product_id)
        }
    notifyQueries(-1_749_180_457) { emit -> emit("station_products") }
  }

  /**
   * Only the one station and product pair is unlinked; the product row itself stays, and a missing
   * pair changes nothing.
   */
  public fun delete(station_id: Long, product_id: Long) {
    driver.execute(-1_900_846_391,
        """DELETE FROM station_products WHERE station_id = ? AND product_id = ?""", 2) {
          bindLong(0, station_id)
          bindLong(1, product_id)
        }
    notifyQueries(-1_900_846_391) { emit -> emit("station_products") }
  }

  /**
   * Removes every link of this station and leaves other stations' links untouched.
   */
  public fun deleteAllByStation(station_id: Long) {
    driver.execute(-1_604_712_027,
        """DELETE FROM station_products WHERE station_id = ?""", 1) {
          bindLong(0, station_id)
        }
    notifyQueries(-1_604_712_027) { emit -> emit("station_products") }
  }

  public fun deleteAll() {
    driver.execute(1_029_029_400, """DELETE FROM station_products""", 0)
    notifyQueries(1_029_029_400) { emit -> emit("station_products") }
  }

  private inner class GetByStationQuery<out T : Any>(
    public val station_id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("products", "product_categories", "station_products",
          listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("products", "product_categories", "station_products",
          listener = listener)
    }

    override
        /**
         * The inner JOINs drop any link whose product, or whose product's category, is missing.
         * Rows sort by category sort_order, then product name: with "Chips" in a category of
         * sort_order 0 and "Cola" and "Apple" in one of sort_order 1, the order is Chips, Apple,
         * Cola.
         */
        fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_230_975_803,
        """
        |SELECT
        |    p.id, p.category_id, p.name, p.image, p.price, p.cost_price, p.stock, p.low_stock_threshold, p.is_active, p.barcode, p.created_at, p.updated_at,
        |    pc.name AS category_name
        |FROM station_products sp
        |JOIN products p ON sp.product_id = p.id
        |JOIN product_categories pc ON p.category_id = pc.id
        |WHERE sp.station_id = ?
        |ORDER BY pc.sort_order, p.name
        """.trimMargin(), mapper, 1) {
      // The station id fills the single placeholder in the WHERE clause.
      bindLong(0, station_id)
    }

    override fun toString(): String = "StationProducts.sq:getByStation"
  }
}
