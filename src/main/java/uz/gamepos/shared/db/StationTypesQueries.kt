/*
 * Reads and writes the station_types table through a SqlDriver. Each read method returns a Query
 * whose SQL runs only when the query is executed, and each row's columns are passed by position to
 * a caller's mapper or into a Station_types or GetWithStationCount value. Each write method
 * executes its statement and then calls notifyQueries with table names. Listeners registered on
 * those names then re-run, so live queries pick up the change. Each statement carries one fixed
 * integer, and a write passes the same integer to both execute and notifyQueries.
 */
package uz.gamepos.shared.db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement

/**
 * Extends TransacterImpl, which supplies notifyQueries and lets these statements be grouped in
 * transactions.
 */
public class StationTypesQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Cursor indexes 0 to 8 must follow the SELECT column order. Icon is the only column read
   * without !!, so a NULL in any other column throws while mapping. Rows sort by sort_order and
   * then name, so two types with sort_order 1 named "Billiard" and "PS5" come out in that order.
   */
  public fun <T : Any> getAll(mapper: (
    id: Long,
    name: String,
    slug: String,
    icon: String?,
    hourly_rate: Double,
    is_active: Long,
    sort_order: Long,
    created_at: String,
    updated_at: String,
  ) -> T): Query<T> = Query(-706704698, arrayOf("station_types"), driver, "StationTypes.sq",
      "getAll",
      "SELECT station_types.id, station_types.name, station_types.slug, station_types.icon, station_types.hourly_rate, station_types.is_active, station_types.sort_order, station_types.created_at, station_types.updated_at FROM station_types ORDER BY sort_order, name"
      ) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getDouble(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!
    )
  }

  /**
   * Uses the mapper overload and packs every column, unchanged, into a Station_types.
   */
  public fun getAll(): Query<Station_types> = getAll { id, name, slug, icon, hourly_rate, is_active,
      sort_order, created_at, updated_at ->
    Station_types(
      id,
      name,
      slug,
      icon,
      hourly_rate,
      is_active,
      sort_order,
      created_at,
      updated_at
    )
  }

  /**
   * Same columns and order as getAll, but only rows whose is_active equals exactly 1 are kept. A
   * row holding 0 or any other number is left out.
   */
  public fun <T : Any> getActive(mapper: (
    id: Long,
    name: String,
    slug: String,
    icon: String?,
    hourly_rate: Double,
    is_active: Long,
    sort_order: Long,
    created_at: String,
    updated_at: String,
  ) -> T): Query<T> = Query(482058177, arrayOf("station_types"), driver, "StationTypes.sq",
      "getActive",
      "SELECT station_types.id, station_types.name, station_types.slug, station_types.icon, station_types.hourly_rate, station_types.is_active, station_types.sort_order, station_types.created_at, station_types.updated_at FROM station_types WHERE is_active = 1 ORDER BY sort_order, name"
      ) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getDouble(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!
    )
  }

  public fun getActive(): Query<Station_types> = getActive { id, name, slug, icon, hourly_rate,
      is_active, sort_order, created_at, updated_at ->
    Station_types(
      id,
      name,
      slug,
      icon,
      hourly_rate,
      is_active,
      sort_order,
      created_at,
      updated_at
    )
  }

  /**
   * Because the statement takes a bound argument, it runs through GetByIdQuery instead of the
   * plain Query constructor. The query returns rows whose id equals the argument.
   */
  public fun <T : Any> getById(id: Long, mapper: (
    id: Long,
    name: String,
    slug: String,
    icon: String?,
    hourly_rate: Double,
    is_active: Long,
    sort_order: Long,
    created_at: String,
    updated_at: String,
  ) -> T): Query<T> = GetByIdQuery(id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getDouble(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!
    )
  }

  /**
   * The lambda names its first parameter id_ so it does not shadow the id argument of this method.
   */
  public fun getById(id: Long): Query<Station_types> = getById(id) { id_, name, slug, icon,
      hourly_rate, is_active, sort_order, created_at, updated_at ->
    Station_types(
      id_,
      name,
      slug,
      icon,
      hourly_rate,
      is_active,
      sort_order,
      created_at,
      updated_at
    )
  }

  /**
   * Runs through GetBySlugQuery, which binds slug and returns at most one row.
   */
  public fun <T : Any> getBySlug(slug: String, mapper: (
    id: Long,
    name: String,
    slug: String,
    icon: String?,
    hourly_rate: Double,
    is_active: Long,
    sort_order: Long,
    created_at: String,
    updated_at: String,
  ) -> T): Query<T> = GetBySlugQuery(slug) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getDouble(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!
    )
  }

  public fun getBySlug(slug: String): Query<Station_types> = getBySlug(slug) { id, name, slug_,
      icon, hourly_rate, is_active, sort_order, created_at, updated_at ->
    Station_types(
      id,
      name,
      slug_,
      icon,
      hourly_rate,
      is_active,
      sort_order,
      created_at,
      updated_at
    )
  }

  /**
   * The Query is registered on both station_types and stations, so a change to either table
   * re-runs it. The LEFT JOIN keeps types that have no stations. COUNT(s.id) skips the NULLs that
   * the join produces for them, so such a type reports 0 and not 1. A type with three linked
   * stations reports 3. Ordering uses sort_order only, so types with equal sort_order have no
   * fixed order.
   */
  public fun <T : Any> getWithStationCount(mapper: (
    id: Long,
    name: String,
    slug: String,
    icon: String?,
    hourly_rate: Double,
    is_active: Long,
    sort_order: Long,
    created_at: String,
    updated_at: String,
    station_count: Long,
  ) -> T): Query<T> = Query(1062321948, arrayOf("station_types", "stations"), driver,
      "StationTypes.sq", "getWithStationCount",
      """
      |SELECT
      |    st.id, st.name, st.slug, st.icon, st.hourly_rate, st.is_active, st.sort_order, st.created_at, st.updated_at,
      |    COUNT(s.id) AS station_count
      |FROM station_types st
      |LEFT JOIN stations s ON s.station_type_id = st.id
      |WHERE st.is_active = 1
      |GROUP BY st.id
      |ORDER BY st.sort_order
      """.trimMargin()
      ) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getDouble(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getLong(9)!!
    )
  }

  /**
   * Index 9 of the cursor, the count, becomes station_count in GetWithStationCount.
   */
  public fun getWithStationCount(): Query<GetWithStationCount> = getWithStationCount {
      id, name, slug, icon, hourly_rate, is_active, sort_order, created_at, updated_at, station_count
       ->
    GetWithStationCount(
      id,
      name,
      slug,
      icon,
      hourly_rate,
      is_active,
      sort_order,
      created_at,
      updated_at,
      station_count
    )
  }

  /**
   * Binds only six columns. The id, created_at and updated_at columns are not given values by this
   * statement.
   */
  public fun insert(
    name: String,
    slug: String,
    icon: String?,
    hourly_rate: Double,
    is_active: Long,
    sort_order: Long,
  ) {
    driver.execute(-641129708,
        """
        |INSERT INTO station_types (name, slug, icon, hourly_rate, is_active, sort_order)
        |VALUES (?, ?, ?, ?, ?, ?)
        """.trimMargin(), 6) {
          bindString(0, name)
          bindString(1, slug)
          // A null icon is bound as SQL NULL. Icon is the one nullable column the readers accept
          // without !!.
          bindString(2, icon)
          bindDouble(3, hourly_rate)
          bindLong(4, is_active)
          bindLong(5, sort_order)
        }
    // Only listeners on station_types are told, which re-runs every read in this class.
    notifyQueries(-641129708) { emit ->
      emit("station_types")
    }
  }

  public fun update(
    name: String,
    slug: String,
    icon: String?,
    hourly_rate: Double,
    is_active: Long,
    sort_order: Long,
    id: Long,
  ) {
    // Placeholders are filled by position, so id is bound last at index 6 to match the WHERE
    // clause. updated_at is set by SQLite to the local time as text, and created_at is left as it
    // is. If no row matches the id, nothing changes, but listeners are still notified.
    driver.execute(-296183516,
        """
        |UPDATE station_types SET
        |    name = ?,
        |    slug = ?,
        |    icon = ?,
        |    hourly_rate = ?,
        |    is_active = ?,
        |    sort_order = ?,
        |    updated_at = datetime('now','localtime')
        |WHERE id = ?
        """.trimMargin(), 7) {
          bindString(0, name)
          bindString(1, slug)
          bindString(2, icon)
          bindDouble(3, hourly_rate)
          bindLong(4, is_active)
          bindLong(5, sort_order)
          bindLong(6, id)
        }
    notifyQueries(-296183516) { emit ->
      emit("station_types")
    }
  }

  public fun delete(id: Long) {
    // After the row is removed, listeners on both station_types and stations are notified, so
    // queries on either table re-run.
    driver.execute(-792795642, """DELETE FROM station_types WHERE id = ?""", 1) {
          bindLong(0, id)
        }
    notifyQueries(-792795642) { emit ->
      emit("station_types")
      emit("stations")
    }
  }

  public fun deleteAll() {
    // Takes no parameters, so no binder is passed. Every row is removed, and listeners on both
    // tables are notified.
    driver.execute(-149744197, """DELETE FROM station_types""", 0)
    notifyQueries(-149744197) { emit ->
      emit("station_types")
      emit("stations")
    }
  }

  /**
   * Holds the id to bind and registers its listeners only on station_types. The id is bound again
   * on each execution, so a re-run after a notification reads the current row.
   */
  private inner class GetByIdQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("station_types", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("station_types", listener = listener)
    }

    /**
     * The 1 tells the driver how many placeholders the statement has, and bindLong fills index 0
     * with id.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-432967859,
        """SELECT station_types.id, station_types.name, station_types.slug, station_types.icon, station_types.hourly_rate, station_types.is_active, station_types.sort_order, station_types.created_at, station_types.updated_at FROM station_types WHERE id = ?""",
        mapper, 1) {
      bindLong(0, id)
    }

    /**
     * Gives the query a readable label, made of the source file and the query name.
     */
    override fun toString(): String = "StationTypes.sq:getById"
  }

  /**
   * Mirrors GetByIdQuery but binds a String. LIMIT 1 caps the result at one row even if several
   * rows share the same slug.
   */
  private inner class GetBySlugQuery<out T : Any>(
    public val slug: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("station_types", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("station_types", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(530024541,
        """SELECT station_types.id, station_types.name, station_types.slug, station_types.icon, station_types.hourly_rate, station_types.is_active, station_types.sort_order, station_types.created_at, station_types.updated_at FROM station_types WHERE slug = ? LIMIT 1""",
        mapper, 1) {
      // The slug is bound as text at placeholder index 0.
      bindString(0, slug)
    }

    override fun toString(): String = "StationTypes.sq:getBySlug"
  }
}
