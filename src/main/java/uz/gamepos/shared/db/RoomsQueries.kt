/*
 * Gives typed reads and writes on the rooms table over a SqlDriver, with reads that can join each
 * room to its floor and count its stations. Each read has a generic form, which passes decoded
 * columns in SELECT order to a caller's mapper, and an overload that builds a row class from them.
 * Reads without arguments use the library Query with a fixed table list. Reads with arguments use
 * private inner Query subclasses that bind the argument on each execute. Each write runs one
 * statement and then calls notifyQueries for the tables it names, so listening queries on those
 * tables re-run.
 */
package uz.gamepos.shared.db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

import uz.gamepos.shared.db.rooms.GetAll
import uz.gamepos.shared.db.rooms.GetById

/**
 * Passes the driver to TransacterImpl, whose inherited driver property and notifyQueries every
 * method below uses.
 */
class RoomsQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Inner-joins floors, so a room whose floor_id matches no floor row is left out. Rows are sorted
   * by floor sort_order, then by room sort_order within a floor. Inactive rooms are included.
   * Cursor columns are read by index 0..9 in SELECT order, and each !! throws if the column is
   * NULL. The ("rooms", "floors") list decides which notifications re-run this query.
   */
  public fun <T : Any> getAll(mapper: (
    id: Long,
    floor_id: Long,
    name: String,
    room_type: String,
    sort_order: Long,
    is_active: Long,
    created_at: String,
    updated_at: String,
    floor_name: String,
    floor_number: Long,
  ) -> T): Query<T> = Query(1691874761, arrayOf("rooms", "floors"), driver, "Rooms.sq", "getAll",
      """
      |SELECT
      |    r.id, r.floor_id, r.name, r.room_type, r.sort_order, r.is_active, r.created_at, r.updated_at,
      |    f.name AS floor_name,
      |    f.floor_number
      |FROM rooms r
      |JOIN floors f ON r.floor_id = f.id
      |ORDER BY f.sort_order, r.sort_order
      """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getLong(9)!!
    )
  }

  /**
   * Builds a GetAll for each row by passing every column through unchanged, in the same order as
   * the generic form.
   */
  public fun getAll(): Query<GetAll> = getAll { id, floor_id, name, room_type, sort_order,
      is_active, created_at, updated_at, floor_name, floor_number ->
    GetAll(
      id,
      floor_id,
      name,
      room_type,
      sort_order,
      is_active,
      created_at,
      updated_at,
      floor_name,
      floor_number
    )
  }

  /**
   * Returns only active rooms (is_active = 1) on the given floor, sorted by sort_order. There is
   * no join, so the eight columns match the plain Rooms row. An unknown floor_id gives an empty
   * result, not an error.
   */
  public fun <T : Any> getByFloor(floor_id: Long, mapper: (
    id: Long,
    floor_id: Long,
    name: String,
    room_type: String,
    sort_order: Long,
    is_active: Long,
    created_at: String,
    updated_at: String,
  ) -> T): Query<T> = GetByFloorQuery(floor_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7)!!
    )
  }

  /**
   * The lambda calls its second parameter floor_id_ so it does not shadow the method's floor_id
   * argument.
   */
  public fun getByFloor(floor_id: Long): Query<Rooms> = getByFloor(floor_id) { id, floor_id_,
      name, room_type, sort_order, is_active, created_at, updated_at ->
    Rooms(
      id,
      floor_id_,
      name,
      room_type,
      sort_order,
      is_active,
      created_at,
      updated_at
    )
  }

  /**
   * Unlike getByFloor, this does not filter on is_active, so inactive rooms are found too. Because
   * of the inner join, a room whose floor is missing gives no row.
   */
  public fun <T : Any> getById(id: Long, mapper: (
    id: Long,
    floor_id: Long,
    name: String,
    room_type: String,
    sort_order: Long,
    is_active: Long,
    created_at: String,
    updated_at: String,
    floor_name: String,
    floor_number: Long,
  ) -> T): Query<T> = GetByIdQuery(id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getLong(9)!!
    )
  }

  public fun getById(id: Long): Query<GetById> = getById(id) { id_, floor_id, name, room_type,
      sort_order, is_active, created_at, updated_at, floor_name, floor_number ->
    GetById(
      id_,
      floor_id,
      name,
      room_type,
      sort_order,
      is_active,
      created_at,
      updated_at,
      floor_name,
      floor_number
    )
  }

  /**
   * The LEFT JOIN keeps rooms that have no stations. COUNT(s.id) skips the NULL this produces, so
   * such a room shows station_count 0, not 1. A CASE without ELSE yields NULL for a non-matching
   * status, so each status count includes only its own status. Example: stations with statuses
   * free, free and maintenance give station_count 3, free_count 2, occupied_count 0 and
   * maintenance_count 1. Any other status adds only to station_count. Only active rooms appear,
   * one row per r.id.
   */
  public fun <T : Any> getWithStationStats(mapper: (
    id: Long,
    floor_id: Long,
    name: String,
    room_type: String,
    sort_order: Long,
    is_active: Long,
    created_at: String,
    updated_at: String,
    floor_name: String,
    floor_number: Long,
    station_count: Long,
    free_count: Long,
    occupied_count: Long,
    maintenance_count: Long,
  ) -> T): Query<T> = Query(1400702089, arrayOf("rooms", "floors", "stations"), driver,
      "Rooms.sq", "getWithStationStats",
      """
      |SELECT
      |    r.id, r.floor_id, r.name, r.room_type, r.sort_order, r.is_active, r.created_at, r.updated_at,
      |    f.name AS floor_name,
      |    f.floor_number,
      |    COUNT(s.id) AS station_count,
      |    COUNT(CASE WHEN s.status = 'free' THEN 1 END) AS free_count,
      |    COUNT(CASE WHEN s.status = 'occupied' THEN 1 END) AS occupied_count,
      |    COUNT(CASE WHEN s.status = 'maintenance' THEN 1 END) AS maintenance_count
      |FROM rooms r
      |JOIN floors f ON r.floor_id = f.id
      |LEFT JOIN stations s ON s.room_id = r.id
      |WHERE r.is_active = 1
      |GROUP BY r.id
      |ORDER BY f.sort_order, r.sort_order
      """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getLong(11)!!,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!
    )
  }

  public fun getWithStationStats(): Query<GetWithStationStats> = getWithStationStats {
      id, floor_id, name, room_type, sort_order, is_active, created_at, updated_at, floor_name,
      floor_number, station_count, free_count, occupied_count, maintenance_count ->
    GetWithStationStats(
      id,
      floor_id,
      name,
      room_type,
      sort_order,
      is_active,
      created_at,
      updated_at,
      floor_name,
      floor_number,
      station_count,
      free_count,
      occupied_count,
      maintenance_count
    )
  }

  /**
   * A per-floor version of the stats query that returns only the total and occupied counts and
   * leaves out floor_number. It is limited to active rooms and sorted by room sort_order only.
   */
  public fun <T : Any> getByFloorWithStats(floor_id: Long, mapper: (
    id: Long,
    floor_id: Long,
    name: String,
    room_type: String,
    sort_order: Long,
    is_active: Long,
    created_at: String,
    updated_at: String,
    floor_name: String,
    station_count: Long,
    occupied_count: Long,
  ) -> T): Query<T> = GetByFloorWithStatsQuery(floor_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getLong(9)!!,
      cursor.getLong(10)!!
    )
  }

  public fun getByFloorWithStats(floor_id: Long): Query<GetByFloorWithStats> =
      getByFloorWithStats(floor_id) { id, floor_id_, name, room_type, sort_order, is_active,
      created_at, updated_at, floor_name, station_count, occupied_count ->
    GetByFloorWithStats(
      id,
      floor_id_,
      name,
      room_type,
      sort_order,
      is_active,
      created_at,
      updated_at,
      floor_name,
      station_count,
      occupied_count
    )
  }

  /**
   * Lists each room_type once, in ascending order, across inactive rooms as well. Because it reads
   * only rooms, it re-runs only when "rooms" is notified.
   */
  public fun getDistinctTypes(): Query<String> = Query(1969004805, arrayOf("rooms"), driver,
      "Rooms.sq", "getDistinctTypes", "SELECT DISTINCT room_type FROM rooms ORDER BY room_type") {
      cursor ->
    cursor.getString(0)!!
  }

  public fun insert(
    floor_id: Long,
    name: String,
    room_type: String,
    sort_order: Long,
    is_active: Long,
  ): Unit {
    // Binds the five values at indexes 0..4 in the order of the VALUES placeholders. After the
    // write, only queries listening on "rooms" are notified.
    driver.execute(1757449751, """
        |INSERT INTO rooms (floor_id, name, room_type, sort_order, is_active)
        |VALUES (?, ?, ?, ?, ?)
        """.trimMargin(), 5) {
          bindLong(0, floor_id)
          bindString(1, name)
          bindString(2, room_type)
          bindLong(3, sort_order)
          bindLong(4, is_active)
        }
    notifyQueries(1757449751, { emit -> emit("rooms") })
  }

  public fun update(
    floor_id: Long,
    name: String,
    room_type: String,
    sort_order: Long,
    is_active: Long,
    id: Long,
  ): Unit {
    // updated_at is set by SQLite to local time, not from an argument. The id is bound last, at
    // index 5, because its placeholder follows the five SET placeholders. An id that matches no
    // row changes nothing and raises no error.
    driver.execute(2102395943, """
        |UPDATE rooms SET
        |    floor_id = ?,
        |    name = ?,
        |    room_type = ?,
        |    sort_order = ?,
        |    is_active = ?,
        |    updated_at = datetime('now','localtime')
        |WHERE id = ?
        """.trimMargin(), 6) {
          bindLong(0, floor_id)
          bindString(1, name)
          bindString(2, room_type)
          bindLong(3, sort_order)
          bindLong(4, is_active)
          bindLong(5, id)
        }
    notifyQueries(2102395943, { emit -> emit("rooms") })
  }

  public fun delete(id: Long): Unit {
    driver.execute(1605783817, """DELETE FROM rooms WHERE id = ?""", 1) {
          bindLong(0, id)
        }
    // This also notifies "stations", so queries that read stations, such as the stats reads,
    // re-run after a room is removed.
    notifyQueries(1605783817, { emit ->
      emit("rooms")
      emit("stations")
    })
  }

  public fun deleteAll(): Unit {
    // This statement has no placeholders, so it passes a parameter count of 0 and no binder.
    driver.execute(560015320, """DELETE FROM rooms""", 0)
    notifyQueries(560015320, { emit ->
      emit("rooms")
      emit("stations")
    })
  }

  /**
   * Declared inner so it can reach the outer driver. It keeps floor_id and binds it on every
   * execute, so a re-run after a notification uses the same floor. addListener and removeListener
   * must name the same tables, or a listener would stay attached.
   */
  private inner class GetByFloorQuery<out T : Any>(
    public val floor_id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("rooms", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("rooms", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(-233411043,
        """
        |SELECT r.id, r.floor_id, r.name, r.room_type, r.sort_order, r.is_active, r.created_at, r.updated_at FROM rooms r
        |WHERE r.floor_id = ? AND r.is_active = 1
        |ORDER BY r.sort_order
        """.trimMargin(), mapper, 1) {
      bindLong(0, floor_id)
    }

    override fun toString(): String = "Rooms.sq:getByFloor"
  }

  /**
   * It listens on both "rooms" and "floors" because the SELECT takes floor_name and floor_number
   * from the joined floor.
   */
  private inner class GetByIdQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("rooms", "floors", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("rooms", "floors", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(908551338,
        """
        |SELECT
        |    r.id, r.floor_id, r.name, r.room_type, r.sort_order, r.is_active, r.created_at, r.updated_at,
        |    f.name AS floor_name,
        |    f.floor_number
        |FROM rooms r
        |JOIN floors f ON r.floor_id = f.id
        |WHERE r.id = ?
        """.trimMargin(), mapper, 1) {
      bindLong(0, id)
    }

    override fun toString(): String = "Rooms.sq:getById"
  }

  /**
   * It listens on "stations" as well as "rooms" and "floors", so changes to stations re-run it and
   * refresh the counts.
   */
  private inner class GetByFloorWithStatsQuery<out T : Any>(
    public val floor_id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("rooms", "floors", "stations", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("rooms", "floors", "stations", listener = listener)
    }

    /**
     * The SQL matches the global stats query, with an added floor_id filter. Its SELECT returns
     * only station_count and occupied_count, at indexes 9 and 10.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(-288951844,
        """
        |SELECT
        |    r.id, r.floor_id, r.name, r.room_type, r.sort_order, r.is_active, r.created_at, r.updated_at,
        |    f.name AS floor_name,
        |    COUNT(s.id) AS station_count,
        |    COUNT(CASE WHEN s.status = 'occupied' THEN 1 END) AS occupied_count
        |FROM rooms r
        |JOIN floors f ON r.floor_id = f.id
        |LEFT JOIN stations s ON s.room_id = r.id
        |WHERE r.floor_id = ? AND r.is_active = 1
        |GROUP BY r.id
        |ORDER BY r.sort_order
        """.trimMargin(), mapper, 1) {
      bindLong(0, floor_id)
    }

    override fun toString(): String = "Rooms.sq:getByFloorWithStats"
  }
}
