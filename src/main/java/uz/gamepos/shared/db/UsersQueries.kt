/*
 * Wraps the SQL for the users table behind typed calls on a SqlDriver. getAll and getForAuth
 * return lazy Query objects: the SELECT runs only when the caller executes the query, and each row
 * is built from cursor columns read by position. Each read has two overloads, one taking a custom
 * mapper and one that builds the generated row class. insert and deleteAll run straight away and
 * then emit "users", so any query listening on that table is told to re-run.
 */
package uz.gamepos.shared.db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * Staff accounts. Every write below notifies listeners on "users" after it runs.
 */
class UsersQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Cursor indexes 0..8 follow the SELECT column order; pin_code alone may be NULL.
   */
  public fun <T : Any> getAll(mapper: (
    id: Long,
    name: String,
    email: String,
    password: String,
    pin_code: String?,
    role: String,
    is_active: Long,
    created_at: String,
    updated_at: String,
  ) -> T): Query<T> = Query(-1913374531, arrayOf("users"), driver, "Users.sq", "getAll",
      "SELECT users.id, users.name, users.email, users.password, users.pin_code, users.role, users.is_active, users.created_at, users.updated_at FROM users${"\n"}ORDER BY id") { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getString(5)!!,
      cursor.getLong(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!
    )
  }

  /**
   * Builds a Users row in the same field order as the cursor columns. Use the mapper overload when
   * a different shape is wanted.
   */
  public fun getAll(): Query<Users> = getAll { id, name, email, password, pin_code, role,
      is_active, created_at, updated_at ->
    Users(
      id,
      name,
      email,
      password,
      pin_code,
      role,
      is_active,
      created_at,
      updated_at
    )
  }

  /**
   * email is UNIQUE, so at most one row comes back. The stored hash is returned for the caller
   * to verify.
   */
  public fun <T : Any> getForAuth(email: String, mapper: (
    id: Long,
    name: String,
    email: String,
    password: String,
    pin_code: String?,
    role: String,
    is_active: Long,
  ) -> T): Query<T> = GetForAuthQuery(email) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getString(5)!!,
      cursor.getLong(6)!!
    )
  }

  /**
   * email_ is the row's email column, named apart from the email argument that is bound into the
   * WHERE clause.
   */
  public fun getForAuth(email: String): Query<GetForAuth> = getForAuth(email) { id, name, email_,
      password, pin_code, role, is_active ->
    GetForAuth(
      id,
      name,
      email_,
      password,
      pin_code,
      role,
      is_active
    )
  }

  /**
   * id, created_at and updated_at are not in the column list, so their values are whatever the
   * table declares for them.
   */
  public fun insert(
    name: String,
    email: String,
    password: String,
    pin_code: String?,
    role: String,
    is_active: Long,
  ) {
    // The trailing 6 is the parameter count and must match the six placeholders. The binder
    // indexes below are zero-based, 0 to 5, in placeholder order.
    driver.execute(1458712236, """
        |INSERT INTO users (name, email, password, pin_code, role, is_active)
        |VALUES (?, ?, ?, ?, ?, ?)
        """.trimMargin(), 6) {
          bindString(0, name)
          bindString(1, email)
          bindString(2, password)
          // pin_code is the only nullable argument; passing null stores SQL NULL, which getAll and
          // getForAuth read back without the !! check.
          bindString(3, pin_code)
          bindString(4, role)
          // is_active is an integer flag, not a Boolean, so callers pass a number such as 1 or 0.
          bindLong(5, is_active)
        }
    // The statement's identifier is reused for the notification. Emitting "users" reaches getAll
    // and every GetForAuthQuery instance, because both register on that table key.
    notifyQueries(1458712236) { emit ->
      emit("users")
    }
  }

  public fun deleteAll() {
    // Has no WHERE clause and no parameters, so every account is removed and no binder block is
    // needed.
    driver.execute(-1317839510, """DELETE FROM users""", 0)
    notifyQueries(-1317839510) { emit ->
      emit("users")
    }
  }

  /**
   * A separate Query subclass is needed because this query carries a bound argument. Each instance
   * keeps its own email, so a re-run after a notification binds the same address again.
   */
  private inner class GetForAuthQuery<out T : Any>(
    public val email: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listeners are keyed by table name, not by email. Any insert or deleteAll wakes this query
     * even when another account changed.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("users", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("users", listener = listener)
    }

    /**
     * Runs the SELECT again on every execute call, for example from executeAsOne or executeAsList,
     * with one bound parameter.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-597036127, """
    |SELECT users.id, users.name, users.email, users.password, users.pin_code, users.role, users.is_active FROM users
    |WHERE email = ?
    """.trimMargin(), mapper, 1) {
      // An address with no matching row yields no rows: executeAsOneOrNull then returns null and
      // executeAsOne fails.
      bindString(0, email)
    }

    /**
     * Names the .sq file and the query label, so logs and errors show which statement ran.
     */
    override fun toString(): String = "Users.sq:getForAuth"
  }
}
