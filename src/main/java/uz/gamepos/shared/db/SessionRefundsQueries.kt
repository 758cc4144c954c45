/*
 * Runs the SQL for refund records: two joined reads that return each refund with the refunding
 * user's name, one insert, and one delete of every row. Each read has a form that takes a mapper,
 * which receives the thirteen columns by cursor index. A second form builds GetRecent or
 * GetBySession rows from those columns. Reads listen on session_refunds and users, and insert and
 * deleteAll notify session_refunds afterwards, so live reads re-execute after writes made through
 * this class.
 */
package uz.gamepos.shared.db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement
import uz.gamepos.shared.db.sessionRefunds.GetBySession
import uz.gamepos.shared.db.sessionRefunds.GetRecent

public class SessionRefundsQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Mapper arguments follow the SELECT column order. Indexes 1, 4 and 8 stay nullable, and the
   * others are asserted non-null with !!. The inner join drops any refund whose refunded_by has no
   * users row, and only the 50 newest rows by created_at text order are returned.
   */
  public fun <T : Any> getRecent(mapper: (
    id: Long,
    game_session_id: Long?,
    station_name: String,
    product_name: String,
    product_id: Long?,
    quantity: Long,
    unit_price: Double,
    total_amount: Double,
    reason: String?,
    refunded_by: Long,
    created_at: String,
    updated_at: String,
    refunded_by_name: String,
  ) -> T): Query<T> = Query(-1_999_471_562, arrayOf("session_refunds", "users"), driver,
      "SessionRefunds.sq", "getRecent",
      """
      |SELECT sr.id, sr.game_session_id, sr.station_name, sr.product_name, sr.product_id, sr.quantity, sr.unit_price, sr.total_amount, sr.reason, sr.refunded_by, sr.created_at, sr.updated_at, u.name AS refunded_by_name
      |FROM session_refunds sr
      |JOIN users u ON sr.refunded_by = u.id
      |ORDER BY sr.created_at DESC
      |LIMIT 50
      """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1),
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4),
      cursor.getLong(5)!!,
      cursor.getDouble(6)!!,
      cursor.getDouble(7)!!,
      cursor.getString(8),
      cursor.getLong(9)!!,
      cursor.getString(10)!!,
      cursor.getString(11)!!,
      cursor.getString(12)!!
    )
  }

  /**
   * Default form that copies each column into a GetRecent by name.
   */
  public fun getRecent(): Query<GetRecent> = getRecent { id, game_session_id, station_name,
      product_name, product_id, quantity, unit_price, total_amount, reason, refunded_by, created_at,
      updated_at, refunded_by_name ->
    GetRecent(
      id = id,
      game_session_id = game_session_id,
      station_name = station_name,
      product_name = product_name,
      product_id = product_id,
      quantity = quantity,
      unit_price = unit_price,
      total_amount = total_amount,
      reason = reason,
      refunded_by = refunded_by,
      created_at = created_at,
      updated_at = updated_at,
      refunded_by_name = refunded_by_name
    )
  }

  /**
   * Wraps the mapper in GetBySessionQuery, whose SQL depends on whether game_session_id is null;
   * the column mapping is the same as in getRecent.
   */
  public fun <T : Any> getBySession(game_session_id: Long?, mapper: (
    id: Long,
    game_session_id: Long?,
    station_name: String,
    product_name: String,
    product_id: Long?,
    quantity: Long,
    unit_price: Double,
    total_amount: Double,
    reason: String?,
    refunded_by: Long,
    created_at: String,
    updated_at: String,
    refunded_by_name: String,
  ) -> T): Query<T> = GetBySessionQuery(game_session_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1),
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4),
      cursor.getLong(5)!!,
      cursor.getDouble(6)!!,
      cursor.getDouble(7)!!,
      cursor.getString(8),
      cursor.getLong(9)!!,
      cursor.getString(10)!!,
      cursor.getString(11)!!,
      cursor.getString(12)!!
    )
  }

  /**
   * The lambda parameter is named game_session_id_ so it doesn't shadow this function's own
   * game_session_id argument.
   */
  public fun getBySession(game_session_id: Long?): Query<GetBySession> = getBySession(game_session_id) { id, game_session_id_, station_name, product_name, product_id, quantity, unit_price, total_amount, reason, refunded_by, created_at, updated_at, refunded_by_name ->
    GetBySession(
      id = id,
      game_session_id = game_session_id_,
      station_name = station_name,
      product_name = product_name,
      product_id = product_id,
      quantity = quantity,
      unit_price = unit_price,
      total_amount = total_amount,
      reason = reason,
      refunded_by = refunded_by,
      created_at = created_at,
      updated_at = updated_at,
      refunded_by_name = refunded_by_name
    )
  }

  public fun insert(
    game_session_id: Long?,
    station_name: String,
    product_name: String,
    product_id: Long?,
    quantity: Long,
    unit_price: Double,
    total_amount: Double,
    reason: String?,
    refunded_by: Long,
  ) {
    // The nine placeholders are bound by zero-based index in column-list order; id, created_at and
    // updated_at are not supplied by this statement.
    driver.execute(1_898_324_468,
        """
        |INSERT INTO session_refunds (game_session_id, station_name, product_name, product_id, quantity, unit_price, total_amount, reason, refunded_by)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 9) {
          bindLong(0, game_session_id)
          bindString(1, station_name)
          bindString(2, product_name)
          bindLong(3, product_id)
          bindLong(4, quantity)
          bindDouble(5, unit_price)
          bindDouble(6, total_amount)
          bindString(7, reason)
          bindLong(8, refunded_by)
        }
    // Only session_refunds is emitted, but both reads listen on that table, so they re-run after
    // an insert.
    notifyQueries(1_898_324_468) { emit ->
      emit("session_refunds")
    }
  }

  public fun deleteAll() {
    // Removes every refund; there is no WHERE clause and nothing is bound.
    driver.execute(1_175_661_275, """DELETE FROM session_refunds""", 0)
    notifyQueries(1_175_661_275) { emit ->
      emit("session_refunds")
    }
  }

  /**
   * A Query subclass is used because the WHERE clause text changes with the argument, which a
   * single fixed statement string cannot express.
   */
  private inner class GetBySessionQuery<out T : Any>(
    public val game_session_id: Long?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listens on users as well as session_refunds, so a change to a user's name refreshes these
     * results.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("session_refunds", "users", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("session_refunds", "users", listener = listener)
    }

    /**
     * With a null game_session_id the clause becomes IS ?, which matches rows whose column is
     * NULL; = ? with a bound NULL would match no row. So getBySession(7) selects rows with
     * game_session_id = 7, and getBySession(null) selects refunds that have no session.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, """
    |SELECT sr.id, sr.game_session_id, sr.station_name, sr.product_name, sr.product_id, sr.quantity, sr.unit_price, sr.total_amount, sr.reason, sr.refunded_by, sr.created_at, sr.updated_at, u.name AS refunded_by_name
    |FROM session_refunds sr
    |JOIN users u ON sr.refunded_by = u.id
    |WHERE sr.game_session_id ${ if (game_session_id == null) "IS" else "=" } ?
    |ORDER BY sr.created_at DESC
    """.trimMargin(), mapper, 1) {
      // The one placeholder is bound even when the value is null, because the IS ? form needs it.
      bindLong(0, game_session_id)
    }

    /**
     * Readable label built from the .sq file name and query name, in the same form as getRecent's
     * label.
     */
    override fun toString(): String = "SessionRefunds.sq:getBySession"
  }
}
