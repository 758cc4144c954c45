/*
 * Reads and changes rows of the floor_map_labels table through a SQLDelight SqlDriver. getByFloor
 * returns a lazy Query, and GetByFloorQuery runs the select for one floor and turns each cursor
 * row into a value through a mapper. insert, update, delete and deleteAll each run one statement
 * and then notify the listeners on "floor_map_labels", so any getByFloor query being observed runs
 * again. getLastInsertId reads SQLite's last_insert_rowid() and is meant to be called after insert
 * on the same connection.
 */
package uz.gamepos.shared.db

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class FloorMapLabelsQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Cursor indices 0 to 9 follow the column order of the SELECT in GetByFloorQuery. Each !! throws
   * if that column holds NULL.
   */
  public fun <T : Any> getByFloor(floor_id: Long, mapper: (
    id: Long,
    floor_id: Long,
    text: String,
    map_x: Double,
    map_y: Double,
    font_size: Double,
    rotation: Double,
    color: String,
    created_at: String,
    updated_at: String,
  ) -> T): Query<T> = GetByFloorQuery(floor_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getDouble(3)!!,
      cursor.getDouble(4)!!,
      cursor.getDouble(5)!!,
      cursor.getDouble(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9)!!
    )
  }

  /**
   * Builds Floor_map_labels rows. The lambda names its parameter floor_id_ so it does not clash
   * with the method parameter.
   */
  public fun getByFloor(floor_id: Long): Query<Floor_map_labels> = getByFloor(floor_id) {
      id, floor_id_, text, map_x, map_y, font_size, rotation, color, created_at, updated_at ->
    Floor_map_labels(
      id,
      floor_id_,
      text,
      map_x,
      map_y,
      font_size,
      rotation,
      color,
      created_at,
      updated_at
    )
  }

  /**
   * The query registers no table listeners, so it is not re-run when the table changes. It returns
   * the rowid of the most recent successful insert on this connection, or 0 if there has been
   * none.
   */
  public fun getLastInsertId(): ExecutableQuery<Long> = Query(-443028869, driver,
      "FloorMapLabels.sq", "getLastInsertId", "SELECT last_insert_rowid()") { cursor ->
    cursor.getLong(0)!!
  }

  public fun insert(
    floor_id: Long,
    text: String,
    map_x: Double,
    map_y: Double,
    font_size: Double,
    rotation: Double,
    color: String,
  ) {
    // id, created_at and updated_at are not bound here, so their values come from the table
    // definition.
    driver.execute(-76176706,
        """
        |INSERT INTO floor_map_labels (floor_id, text, map_x, map_y, font_size, rotation, color)
        |VALUES (?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 7) {
          // Bind indices start at 0 and follow the order of the placeholders, so floor_id goes to
          // the first ?.
          bindLong(0, floor_id)
          bindString(1, text)
          bindDouble(2, map_x)
          bindDouble(3, map_y)
          bindDouble(4, font_size)
          bindDouble(5, rotation)
          bindString(6, color)
        }
    notifyQueries(-76176706) { emit ->
      emit("floor_map_labels")
    }
  }

  public fun update(
    text: String,
    map_x: Double,
    map_y: Double,
    font_size: Double,
    rotation: Double,
    color: String,
    id: Long,
  ) {
    // updated_at is set by SQLite in local time, and created_at is left as it is. If no row has
    // the given id, nothing changes and no error is raised, but listeners are still notified.
    driver.execute(268769486,
        """
        |UPDATE floor_map_labels SET
        |    text = ?, map_x = ?, map_y = ?,
        |    font_size = ?, rotation = ?, color = ?,
        |    updated_at = datetime('now','localtime')
        |WHERE id = ?
        """.trimMargin(), 7) {
          bindString(0, text)
          bindDouble(1, map_x)
          bindDouble(2, map_y)
          bindDouble(3, font_size)
          bindDouble(4, rotation)
          bindString(5, color)
          // id is bound last because the WHERE placeholder comes after the six SET placeholders.
          bindLong(6, id)
        }
    notifyQueries(268769486) { emit ->
      emit("floor_map_labels")
    }
  }

  public fun delete(id: Long) {
    driver.execute(-227842640, """DELETE FROM floor_map_labels WHERE id = ?""", 1) {
          bindLong(0, id)
        }
    notifyQueries(-227842640) { emit ->
      emit("floor_map_labels")
    }
  }

  public fun deleteAll() {
    // With no WHERE clause, this removes the labels of every floor.
    driver.execute(-1611694639, """DELETE FROM floor_map_labels""", 0)
    notifyQueries(-1611694639) { emit ->
      emit("floor_map_labels")
    }
  }

  /**
   * An inner class, so it can use the outer driver. Listeners are registered by table name, which
   * is the same name the write methods notify.
   */
  private inner class GetByFloorQuery<out T : Any>(
    public val floor_id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("floor_map_labels", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("floor_map_labels", listener = listener)
    }

    /**
     * Rows come back in ascending id order. floor_id fills the single placeholder.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1163056964,
        """
        |SELECT floor_map_labels.id, floor_map_labels.floor_id, floor_map_labels.text, floor_map_labels.map_x, floor_map_labels.map_y, floor_map_labels.font_size, floor_map_labels.rotation, floor_map_labels.color, floor_map_labels.created_at, floor_map_labels.updated_at FROM floor_map_labels WHERE floor_id = ? ORDER BY id
        """.trimMargin(), mapper, 1) {
      bindLong(0, floor_id)
    }

    override fun toString(): String = "FloorMapLabels.sq:getByFloor"
  }
}
