/*
 * Runs SQL against the mobile_users table through a SqlDriver. Reads return Query objects, and
 * writes run at once. Each read has two overloads: one takes a mapper that turns cursor columns
 * 0–6 into any T, and one builds Mobile_users from those columns. Every write executes its
 * statement and then calls notifyQueries for mobile_users, so listeners on the read queries
 * re-run. getById uses its own inner Query subclass because it binds a parameter, while the
 * fixed-SQL reads use the library's Query factory.
 */
package uz.gamepos.shared.db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement

class MobileUsersQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * The SELECT column order fixes the cursor indices, from 0 for id to 6 for updated_at. Each !!
   * throws if its column holds NULL.
   */
  public fun <T : Any> getAll(mapper: (
    id: Long,
    name: String,
    phone: String,
    pin_code: String,
    is_active: Long,
    created_at: String,
    updated_at: String,
  ) -> T): Query<T> = Query(-599696937, arrayOf("mobile_users"), driver, "MobileUsers.sq",
      "getAll",
      "SELECT mobile_users.id, mobile_users.name, mobile_users.phone, mobile_users.pin_code, mobile_users.is_active, mobile_users.created_at, mobile_users.updated_at FROM mobile_users${"\n"}ORDER BY name") { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!
    )
  }

  /**
   * Forwards all seven values into the Mobile_users constructor, so callers get rows without
   * writing a mapper.
   */
  public fun getAll(): Query<Mobile_users> = getAll { id, name, phone, pin_code, is_active,
      created_at, updated_at ->
    Mobile_users(
      id,
      name,
      phone,
      pin_code,
      is_active,
      created_at,
      updated_at
    )
  }

  public fun <T : Any> getById(id: Long, mapper: (
    id: Long,
    name: String,
    phone: String,
    pin_code: String,
    is_active: Long,
    created_at: String,
    updated_at: String,
  ) -> T): Query<T> = GetByIdQuery(id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!
    )
  }

  /**
   * The lambda names its first parameter id_ so it does not shadow the id argument.
   */
  public fun getById(id: Long): Query<Mobile_users> = getById(id) { id_, name, phone, pin_code,
      is_active, created_at, updated_at ->
    Mobile_users(
      id_,
      name,
      phone,
      pin_code,
      is_active,
      created_at,
      updated_at
    )
  }

  /**
   * Uses the same columns and mapping as getAll but keeps only rows where is_active equals 1. Any
   * other value, such as 0, is left out.
   */
  public fun <T : Any> getActive(mapper: (
    id: Long,
    name: String,
    phone: String,
    pin_code: String,
    is_active: Long,
    created_at: String,
    updated_at: String,
  ) -> T): Query<T> = Query(1484532496, arrayOf("mobile_users"), driver, "MobileUsers.sq",
      "getActive",
      "SELECT mobile_users.id, mobile_users.name, mobile_users.phone, mobile_users.pin_code, mobile_users.is_active, mobile_users.created_at, mobile_users.updated_at FROM mobile_users${"\n"}WHERE is_active = 1${"\n"}ORDER BY name") { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!
    )
  }

  public fun getActive(): Query<Mobile_users> = getActive { id, name, phone, pin_code, is_active,
      created_at, updated_at ->
    Mobile_users(
      id,
      name,
      phone,
      pin_code,
      is_active,
      created_at,
      updated_at
    )
  }

  public fun insert(
    name: String,
    phone: String,
    pin_code: String,
  ) {
    // New rows always start with is_active set to 1. The id, created_at and updated_at columns are
    // not bound here.
    driver.execute(-534121947, """
        |INSERT INTO mobile_users (name, phone, pin_code, is_active)
        |VALUES (?, ?, ?, 1)
        """.trimMargin(), 3) {
          // Bind indices are zero-based and follow the placeholder order in the VALUES list.
          bindString(0, name)
          bindString(1, phone)
          bindString(2, pin_code)
        }
    // Emitting the table name prompts every listener on mobile_users to refresh, including getAll,
    // getActive and GetByIdQuery.
    notifyQueries(-534121947) { emit ->
      emit("mobile_users")
    }
  }

  /**
   * Overwrites all four editable columns at once, so callers must pass the current values for any
   * fields they are not changing.
   */
  public fun update(
    name: String,
    phone: String,
    pin_code: String,
    is_active: Long,
    id: Long,
  ) {
    // SQLite's datetime('now','localtime') sets updated_at to local time as text in YYYY-MM-DD
    // HH:MM:SS form.
    driver.execute(-189175755, """
        |UPDATE mobile_users SET
        |    name = ?,
        |    phone = ?,
        |    pin_code = ?,
        |    is_active = ?,
        |    updated_at = datetime('now','localtime')
        |WHERE id = ?
        """.trimMargin(), 5) {
          bindString(0, name)
          bindString(1, phone)
          bindString(2, pin_code)
          bindLong(3, is_active)
          // id is bound last, at index 4, because its placeholder comes after the SET list.
          bindLong(4, id)
        }
    notifyQueries(-189175755) { emit ->
      emit("mobile_users")
    }
  }

  public fun delete(id: Long) {
    // An id that matches no row deletes nothing and raises no error. Listeners are still notified.
    driver.execute(-685787881, """DELETE FROM mobile_users WHERE id = ?""", 1) {
          bindLong(0, id)
        }
    notifyQueries(-685787881) { emit ->
      emit("mobile_users")
    }
  }

  public fun deleteAll() {
    // Passes a parameter count of 0 and no binder because the statement has no placeholders. It
    // removes every row.
    driver.execute(852730122, """DELETE FROM mobile_users""", 0)
    notifyQueries(852730122) { emit ->
      emit("mobile_users")
    }
  }

  /**
   * Keeps id as a field so execute can bind it again on each run.
   */
  private inner class GetByIdQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listens to the whole table, so a change to any row triggers a re-run, not only a change to
     * this id.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("mobile_users", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("mobile_users", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1410694564, """
    |SELECT mobile_users.id, mobile_users.name, mobile_users.phone, mobile_users.pin_code, mobile_users.is_active, mobile_users.created_at, mobile_users.updated_at FROM mobile_users
    |WHERE id = ?
    """.trimMargin(), mapper, 1) {
      bindLong(0, id)
    }

    override fun toString(): String = "MobileUsers.sq:getById"
  }
}
