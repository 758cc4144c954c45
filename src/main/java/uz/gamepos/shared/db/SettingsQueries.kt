/*
 * Reads and writes rows of a settings table keyed by text, through a SQLDelight driver. Reads
 * return Query objects that register listeners on the "settings" table, and every write runs its
 * statement and then notifies "settings" listeners so those live queries re-run. resetIdSequences
 * acts on sqlite_sequence instead of settings.
 */
package uz.gamepos.shared.db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class SettingsQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Columns are read by position in SELECT order; only value may be null, and a null id, key or
   * updated_at throws through !!. Rows come back sorted by key.
   */
  public fun <T : Any> getAll(mapper: (
    id: Long,
    key: String,
    value_: String?,
    updated_at: String,
  ) -> T): Query<T> = Query(8_117_700, arrayOf("settings"), driver, "Settings.sq",
      "getAll",
      "SELECT settings.id, settings.key, settings.value, settings.updated_at FROM settings ORDER BY key")
      { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3)!!
    )
  }

  public fun getAll(): Query<Settings> = getAll { id, key, value_, updated_at ->
    Settings(
      id,
      key,
      value_,
      updated_at
    )
  }

  /**
   * The key is held by GetByKeyQuery and bound on each run. A missing key gives no row, while a
   * stored null gives a row whose value_ is null.
   */
  public fun <T : Any> getByKey(key: String, mapper: (value_: String?) -> T): Query<T> =
      GetByKeyQuery(key) { cursor ->
    mapper(
      cursor.getString(0)
    )
  }

  public fun getByKey(key: String): Query<GetByKey> = getByKey(key) { value_ ->
    GetByKey(
      value_
    )
  }

  /**
   * INSERT OR REPLACE swaps out a conflicting row instead of failing; updated_at is always set by
   * SQLite to the local time of the write, never by the caller.
   */
  public fun upsert(key: String, value_: String?) {
    driver.execute(419_089_544,
        """
        |INSERT OR REPLACE INTO settings (key, value, updated_at)
        |VALUES (?, ?, datetime('now','localtime'))
        """.trimMargin(), 2) {
          bindString(0, key)
          // A null value_ is bound as SQL NULL.
          bindString(1, value_)
        }
    // Without this, listening getAll and getByKey queries would keep showing the old value.
    notifyQueries(419_089_544) { emit -> emit("settings") }
  }

  /**
   * Deleting a key that is absent changes nothing, but listeners are still notified.
   */
  public fun delete(key: String) {
    driver.execute(-77_973_244, """DELETE FROM settings WHERE key = ?""", 1) {
          bindString(0, key)
        }
    notifyQueries(-77_973_244) { emit -> emit("settings") }
  }

  /**
   * Row ids keep counting after this; resetIdSequences clears the counters.
   */
  public fun deleteAll() {
    driver.execute(676_461_053, """DELETE FROM settings""", 0)
    notifyQueries(676_461_053) { emit -> emit("settings") }
  }

  /**
   * Empties SQLite's AUTOINCREMENT counters, so a wiped database numbers its rows from 1 again.
   */
  public fun resetIdSequences() {
    // This clears the counters of every AUTOINCREMENT table, yet only sqlite_sequence listeners
    // are notified.
    driver.execute(1_302_775_640, """DELETE FROM sqlite_sequence""", 0)
    notifyQueries(1_302_775_640) { emit -> emit("sqlite_sequence") }
  }

  private inner class GetByKeyQuery<out T : Any>(
    public val key: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("settings", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("settings", listener = listener)
    }

    /**
     * LIMIT 1 caps the result at one row even if several rows share the key.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-787_542_549,
        """SELECT value FROM settings WHERE key = ? LIMIT 1""", mapper, 1) {
      bindString(0, key)
    }

    override fun toString(): String = "Settings.sq:getByKey"
  }
}
