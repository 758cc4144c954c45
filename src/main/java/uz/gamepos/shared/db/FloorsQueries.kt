/*
 * Wraps the floors table in typed SQLDelight calls. Each read returns a Query that runs its SQL on
 * the driver and passes the cursor columns, by position, to a caller's mapper; a second overload
 * of each read builds Floors or GetWithStats rows. Reads listen on table names. Every write runs
 * its statement and then calls notifyQueries with the tables it touches, so live queries on those
 * tables run again. getById and getByNumber use inner Query subclasses that keep their argument
 * and bind it again on every run.
 */
package uz.gamepos.shared.db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * Extends TransacterImpl, so callers can group these writes in one transaction; the driver passed
 * in serves every statement and listener here.
 */
public class FloorsQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  public fun <T : Any> getAll(mapper: (
    id: Long,
    name: String,
    floor_number: Long,
    sort_order: Long,
    floor_plan_image: String?,
    created_at: String,
    updated_at: String,
  ) -> T): Query<T> = Query(-452_383_608, arrayOf("floors"), driver, "Floors.sq", "getAll",
      "SELECT floors.id, floors.name, floors.floor_number, floors.sort_order, floors.floor_plan_image, floors.created_at, floors.updated_at FROM floors ORDER BY sort_order, floor_number"
      ) {
    // Cursor indexes follow the SELECT column order. Only index 4, floor_plan_image, may be null;
    // the !! on the other columns throws if the database returns NULL for them.
    mapper(
      it.getLong(0)!!,
      it.getString(1)!!,
      it.getLong(2)!!,
      it.getLong(3)!!,
      it.getString(4),
      it.getString(5)!!,
      it.getString(6)!!
    )
  }

  public fun getAll(): Query<Floors> = getAll { id, name, floor_number, sort_order,
      floor_plan_image, created_at, updated_at ->
    Floors(
      id,
      name,
      floor_number,
      sort_order,
      floor_plan_image,
      created_at,
      updated_at
    )
  }

  public fun <T : Any> getById(id: Long, mapper: (
    id: Long,
    name: String,
    floor_number: Long,
    sort_order: Long,
    floor_plan_image: String?,
    created_at: String,
    updated_at: String,
  ) -> T): Query<T> = GetByIdQuery(id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4),
      cursor.getString(5)!!,
      cursor.getString(6)!!
    )
  }

  public fun getById(id: Long): Query<Floors> = getById(id) { id_, name, floor_number, sort_order,
      floor_plan_image, created_at, updated_at ->
    Floors(
      id_,
      name,
      floor_number,
      sort_order,
      floor_plan_image,
      created_at,
      updated_at
    )
  }

  public fun <T : Any> getByNumber(floor_number: Long, mapper: (
    id: Long,
    name: String,
    floor_number: Long,
    sort_order: Long,
    floor_plan_image: String?,
    created_at: String,
    updated_at: String,
  ) -> T): Query<T> = GetByNumberQuery(floor_number) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4),
      cursor.getString(5)!!,
      cursor.getString(6)!!
    )
  }

  public fun getByNumber(floor_number: Long): Query<Floors> = getByNumber(floor_number) { id, name,
      floor_number_, sort_order, floor_plan_image, created_at, updated_at ->
    Floors(
      id,
      name,
      floor_number_,
      sort_order,
      floor_plan_image,
      created_at,
      updated_at
    )
  }

  /**
   * Returns one row per floor with counts over its active rooms and their stations. LEFT JOIN
   * keeps floors with no active room, and their three counts are 0. COUNT(DISTINCT) undoes the
   * join fan-out: a floor with 2 active rooms of 3 stations each yields 6 joined rows, so a plain
   * COUNT(r.id) would give 6, while DISTINCT gives room_count 2 and station_count 6. Stations in
   * inactive rooms are never counted, because the join condition drops their room.
   */
  public fun <T : Any> getWithStats(mapper: (
    id: Long,
    name: String,
    floor_number: Long,
    sort_order: Long,
    floor_plan_image: String?,
    created_at: String,
    updated_at: String,
    room_count: Long,
    station_count: Long,
    occupied_count: Long,
  ) -> T): Query<T> = Query(-898_148_064, arrayOf("floors", "rooms", "stations"), driver,
      "Floors.sq", "getWithStats",
      """
      |SELECT
      |    f.id, f.name, f.floor_number, f.sort_order, f.floor_plan_image, f.created_at, f.updated_at,
      |    COUNT(DISTINCT r.id) AS room_count,
      |    COUNT(DISTINCT s.id) AS station_count,
      |    COUNT(DISTINCT CASE WHEN s.status = 'occupied' THEN s.id END) AS occupied_count
      |FROM floors f
      |LEFT JOIN rooms r ON r.floor_id = f.id AND r.is_active = 1
      |LEFT JOIN stations s ON s.room_id = r.id
      |GROUP BY f.id
      |ORDER BY f.sort_order, f.floor_number
      """.trimMargin()
      ) {
    // Columns 7 to 9 are the counts, read with !! since COUNT never yields NULL. This Query
    // listens to floors, rooms and stations, so a change to any of them reruns it.
    mapper(
      it.getLong(0)!!,
      it.getString(1)!!,
      it.getLong(2)!!,
      it.getLong(3)!!,
      it.getString(4),
      it.getString(5)!!,
      it.getString(6)!!,
      it.getLong(7)!!,
      it.getLong(8)!!,
      it.getLong(9)!!
    )
  }

  public fun getWithStats(): Query<GetWithStats> = getWithStats { id, name, floor_number, sort_order,
      floor_plan_image, created_at, updated_at, room_count, station_count, occupied_count ->
    GetWithStats(
      id,
      name,
      floor_number,
      sort_order,
      floor_plan_image,
      created_at,
      updated_at,
      room_count,
      station_count,
      occupied_count
    )
  }

  /**
   * Writes only name, floor_number, sort_order and floor_plan_image; the other columns are not
   * bound here.
   */
  public fun insert(
    name: String,
    floor_number: Long,
    sort_order: Long,
    floor_plan_image: String?,
  ) {
    driver.execute(-386_808_618,
        """
        |INSERT INTO floors (name, floor_number, sort_order, floor_plan_image)
        |VALUES (?, ?, ?, ?)
        """.trimMargin(), 4) {
          bindString(0, name)
          bindLong(1, floor_number)
          bindLong(2, sort_order)
          // bindString takes a nullable value, so a null floor_plan_image is stored as NULL.
          bindString(3, floor_plan_image)
        }
    // Notifying floors makes any listening getAll, getWithStats, getById or getByNumber query run
    // again.
    notifyQueries(-386_808_618) { emit ->
      emit("floors")
    }
  }

  public fun update(
    name: String,
    floor_number: Long,
    sort_order: Long,
    floor_plan_image: String?,
    id: Long,
  ) {
    // updated_at comes from SQLite's datetime('now','localtime') rather than a bound value, so it
    // follows the local clock of the database host; created_at is left as it was.
    driver.execute(-41_862_426,
        """
        |UPDATE floors SET
        |    name = ?,
        |    floor_number = ?,
        |    sort_order = ?,
        |    floor_plan_image = ?,
        |    updated_at = datetime('now','localtime')
        |WHERE id = ?
        """.trimMargin(), 5) {
          bindString(0, name)
          bindLong(1, floor_number)
          bindLong(2, sort_order)
          bindString(3, floor_plan_image)
          // id is bound last because its placeholder comes after the four SET values.
          bindLong(4, id)
        }
    notifyQueries(-41_862_426) { emit ->
      emit("floors")
    }
  }

  public fun delete(id: Long) {
    driver.execute(-538_474_552, """DELETE FROM floors WHERE id = ?""", 1) {
          bindLong(0, id)
        }
    // Besides floors, this notifies listeners on floor_map_labels and rooms, so queries on those
    // tables run again after a floor is removed.
    notifyQueries(-538_474_552) { emit ->
      emit("floor_map_labels")
      emit("floors")
      emit("rooms")
    }
  }

  public fun deleteAll() {
    // No parameters and no binder: every row in floors is removed.
    driver.execute(7_537_849, """DELETE FROM floors""", 0)
    notifyQueries(7_537_849) { emit ->
      emit("floor_map_labels")
      emit("floors")
      emit("rooms")
    }
  }

  /**
   * Keeps id so that execute binds it again on each run; it listens only to the floors table.
   */
  private inner class GetByIdQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("floors", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("floors", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_138_948_661,
        """SELECT floors.id, floors.name, floors.floor_number, floors.sort_order, floors.floor_plan_image, floors.created_at, floors.updated_at FROM floors WHERE id = ?""",
        mapper, 1) {
      bindLong(0, id)
    }

    override fun toString(): String = "Floors.sq:getById"
  }

  private inner class GetByNumberQuery<out T : Any>(
    public val floor_number: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("floors", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("floors", listener = listener)
    }

    /**
     * LIMIT 1 returns a single row even if several floors share a number, and with no ORDER BY
     * SQLite picks which one.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_058_407_431,
        """SELECT floors.id, floors.name, floors.floor_number, floors.sort_order, floors.floor_plan_image, floors.created_at, floors.updated_at FROM floors WHERE floor_number = ? LIMIT 1""",
        mapper, 1) {
      bindLong(0, floor_number)
    }

    override fun toString(): String = "Floors.sq:getByNumber"
  }
}
