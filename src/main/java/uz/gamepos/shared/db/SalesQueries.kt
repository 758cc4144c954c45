/*
 * Reads and writes rows of the sales table through a SqlDriver and keeps observing queries
 * current. Each read comes in two forms: a generic one that passes cursor columns to a caller's
 * mapper, and a convenience one that fixes that mapper to build a row class. Reads with parameters
 * are private inner Query classes that keep their bound values, run their SQL again on each
 * execute, and subscribe to the tables they read. Every write runs one statement and then calls
 * notifyQueries for the tables it touched, so subscribed queries run again; lastInsertId must be
 * read on the same connection right after insert.
 */
package uz.gamepos.shared.db

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * Extends TransacterImpl, so callers can group several of these calls in one transaction, for
 * example an insert followed by lastInsertId.
 */
public class SalesQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * The mapper's parameters follow the SELECT list of GetByIdQuery. Indices 1 and 2, the cashier
   * and session ids, are read without !! because those columns may be NULL. Every other column is
   * asserted non-null, so a NULL in one of them throws NullPointerException during mapping. If no
   * row has the given id, the cursor is empty and the mapper is never called.
   */
  public fun <T : Any> getById(id: Long, mapper: (
    id: Long,
    cashier_id: Long?,
    game_session_id: Long?,
    payment_method: String,
    total_amount: Double,
    pay_naqd: Double,
    pay_karta: Double,
    pay_online: Double,
    cashback_used: Double,
    is_paid: Long,
    created_at: String,
    updated_at: String,
  ) -> T): Query<T> = GetByIdQuery(id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1),
      cursor.getLong(2),
      cursor.getString(3)!!,
      cursor.getDouble(4)!!,
      cursor.getDouble(5)!!,
      cursor.getDouble(6)!!,
      cursor.getDouble(7)!!,
      cursor.getDouble(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10)!!,
      cursor.getString(11)!!
    )
  }

  /**
   * Fixes the mapper to build Sales. The first lambda parameter is named id_ because id is already
   * this method's argument.
   */
  public fun getById(id: Long): Query<Sales> = getById(id) { id_, cashier_id, game_session_id, payment_method, total_amount, pay_naqd, pay_karta, pay_online, cashback_used, is_paid, created_at, updated_at ->
    Sales(
      id_,
      cashier_id,
      game_session_id,
      payment_method,
      total_amount,
      pay_naqd,
      pay_karta,
      pay_online,
      cashback_used,
      is_paid,
      created_at,
      updated_at
    )
  }

  /**
   * The session id is nullable. Passing null selects the sales whose game_session_id is NULL;
   * GetBySessionQuery explains how.
   */
  public fun <T : Any> getBySession(game_session_id: Long?, mapper: (
    id: Long,
    cashier_id: Long?,
    game_session_id: Long?,
    payment_method: String,
    total_amount: Double,
    pay_naqd: Double,
    pay_karta: Double,
    pay_online: Double,
    cashback_used: Double,
    is_paid: Long,
    created_at: String,
    updated_at: String,
  ) -> T): Query<T> = GetBySessionQuery(game_session_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1),
      cursor.getLong(2),
      cursor.getString(3)!!,
      cursor.getDouble(4)!!,
      cursor.getDouble(5)!!,
      cursor.getDouble(6)!!,
      cursor.getDouble(7)!!,
      cursor.getDouble(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10)!!,
      cursor.getString(11)!!
    )
  }

  public fun getBySession(game_session_id: Long?): Query<Sales> = getBySession(game_session_id) { id, cashier_id, game_session_id_, payment_method, total_amount, pay_naqd, pay_karta, pay_online, cashback_used, is_paid, created_at, updated_at ->
    Sales(
      id,
      cashier_id,
      game_session_id_,
      payment_method,
      total_amount,
      pay_naqd,
      pay_karta,
      pay_online,
      cashback_used,
      is_paid,
      created_at,
      updated_at
    )
  }

  /**
   * Returns the 50 newest rows by created_at, descending. It has no parameters, so it uses the
   * library Query factory with "sales" as its table and needs no inner class. The ordering
   * compares text, so it matches time order only while every created_at value uses one sortable
   * format.
   */
  public fun <T : Any> getRecent(mapper: (
    id: Long,
    cashier_id: Long?,
    game_session_id: Long?,
    payment_method: String,
    total_amount: Double,
    pay_naqd: Double,
    pay_karta: Double,
    pay_online: Double,
    cashback_used: Double,
    is_paid: Long,
    created_at: String,
    updated_at: String,
  ) -> T): Query<T> = Query(1_272_400_799, arrayOf("sales"), driver, "Sales.sq", "getRecent",
      "SELECT s.id, s.cashier_id, s.game_session_id, s.payment_method, s.total_amount, s.pay_naqd, s.pay_karta, s.pay_online, s.cashback_used, s.is_paid, s.created_at, s.updated_at\nFROM sales s\nORDER BY s.created_at DESC\nLIMIT 50") { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1),
      cursor.getLong(2),
      cursor.getString(3)!!,
      cursor.getDouble(4)!!,
      cursor.getDouble(5)!!,
      cursor.getDouble(6)!!,
      cursor.getDouble(7)!!,
      cursor.getDouble(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10)!!,
      cursor.getString(11)!!
    )
  }

  public fun getRecent(): Query<Sales> = getRecent { id, cashier_id, game_session_id, payment_method, total_amount, pay_naqd, pay_karta, pay_online, cashback_used, is_paid, created_at, updated_at ->
    Sales(
      id,
      cashier_id,
      game_session_id,
      payment_method,
      total_amount,
      pay_naqd,
      pay_karta,
      pay_online,
      cashback_used,
      is_paid,
      created_at,
      updated_at
    )
  }

  /**
   * Returns every row in ascending id order, with no limit, so the result grows with the table.
   */
  public fun <T : Any> getAllForSync(mapper: (
    id: Long,
    cashier_id: Long?,
    game_session_id: Long?,
    payment_method: String,
    total_amount: Double,
    pay_naqd: Double,
    pay_karta: Double,
    pay_online: Double,
    cashback_used: Double,
    is_paid: Long,
    created_at: String,
    updated_at: String,
  ) -> T): Query<T> = Query(-943_552_153, arrayOf("sales"), driver, "Sales.sq", "getAllForSync",
      "SELECT sales.id, sales.cashier_id, sales.game_session_id, sales.payment_method, sales.total_amount, sales.pay_naqd, sales.pay_karta, sales.pay_online, sales.cashback_used, sales.is_paid, sales.created_at, sales.updated_at FROM sales ORDER BY id") { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1),
      cursor.getLong(2),
      cursor.getString(3)!!,
      cursor.getDouble(4)!!,
      cursor.getDouble(5)!!,
      cursor.getDouble(6)!!,
      cursor.getDouble(7)!!,
      cursor.getDouble(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10)!!,
      cursor.getString(11)!!
    )
  }

  public fun getAllForSync(): Query<Sales> = getAllForSync { id, cashier_id, game_session_id, payment_method, total_amount, pay_naqd, pay_karta, pay_online, cashback_used, is_paid, created_at, updated_at ->
    Sales(
      id,
      cashier_id,
      game_session_id,
      payment_method,
      total_amount,
      pay_naqd,
      pay_karta,
      pay_online,
      cashback_used,
      is_paid,
      created_at,
      updated_at
    )
  }

  /**
   * SQLite's last_insert_rowid reports the latest insert made on the current connection, whichever
   * table it went into. Call it right after insert on the same connection, for instance inside one
   * transaction. It is a plain ExecutableQuery with no table listeners, so it never runs again by
   * itself.
   */
  public fun lastInsertId(): ExecutableQuery<Long> = Query(1_132_811_612, driver, "Sales.sq", "lastInsertId", "SELECT last_insert_rowid()") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * SearchPaidById — only paid receipts.
   */
  public fun <T : Any> searchPaidById(id: Long, mapper: (
    id: Long,
    cashier_id: Long?,
    game_session_id: Long?,
    payment_method: String,
    total_amount: Double,
    pay_naqd: Double,
    pay_karta: Double,
    pay_online: Double,
    cashback_used: Double,
    is_paid: Long,
    created_at: String,
    updated_at: String,
    cashier_name: String?,
  ) -> T): Query<T> = SearchPaidByIdQuery(id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1),
      cursor.getLong(2),
      cursor.getString(3)!!,
      cursor.getDouble(4)!!,
      cursor.getDouble(5)!!,
      cursor.getDouble(6)!!,
      cursor.getDouble(7)!!,
      cursor.getDouble(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10)!!,
      cursor.getString(11)!!,
      cursor.getString(12)
    )
  }

  /**
   * SearchPaidById — only paid receipts.
   */
  public fun searchPaidById(id: Long): Query<SearchPaidById> = searchPaidById(id) { id_, cashier_id, game_session_id, payment_method, total_amount, pay_naqd, pay_karta, pay_online, cashback_used, is_paid, created_at, updated_at, cashier_name ->
    SearchPaidById(
      id_,
      cashier_id,
      game_session_id,
      payment_method,
      total_amount,
      pay_naqd,
      pay_karta,
      pay_online,
      cashback_used,
      is_paid,
      created_at,
      updated_at,
      cashier_name
    )
  }

  /**
   * SearchUnpaidById — only unpaid receipts.
   */
  public fun <T : Any> searchUnpaidById(id: Long, mapper: (
    id: Long,
    cashier_id: Long?,
    game_session_id: Long?,
    payment_method: String,
    total_amount: Double,
    pay_naqd: Double,
    pay_karta: Double,
    pay_online: Double,
    cashback_used: Double,
    is_paid: Long,
    created_at: String,
    updated_at: String,
    cashier_name: String?,
  ) -> T): Query<T> = SearchUnpaidByIdQuery(id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1),
      cursor.getLong(2),
      cursor.getString(3)!!,
      cursor.getDouble(4)!!,
      cursor.getDouble(5)!!,
      cursor.getDouble(6)!!,
      cursor.getDouble(7)!!,
      cursor.getDouble(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10)!!,
      cursor.getString(11)!!,
      cursor.getString(12)
    )
  }

  /**
   * SearchUnpaidById — only unpaid receipts.
   */
  public fun searchUnpaidById(id: Long): Query<SearchUnpaidById> = searchUnpaidById(id) { id_, cashier_id, game_session_id, payment_method, total_amount, pay_naqd, pay_karta, pay_online, cashback_used, is_paid, created_at, updated_at, cashier_name ->
    SearchUnpaidById(
      id_,
      cashier_id,
      game_session_id,
      payment_method,
      total_amount,
      pay_naqd,
      pay_karta,
      pay_online,
      cashback_used,
      is_paid,
      created_at,
      updated_at,
      cashier_name
    )
  }

  /**
   * Yields one row: the count and sum of paid sales whose created_at string is at or after the
   * argument. There is no upper bound, so later rows count as well. COUNT and COALESCE keep both
   * columns non-null, so the !! asserts hold even when nothing matches, and that case maps to (0,
   * 0.0).
   */
  public fun <T : Any> getTodayPaidStats(created_at: String, mapper: (sales_count: Long, sales_total: Double) -> T): Query<T> = GetTodayPaidStatsQuery(created_at) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getDouble(1)!!
    )
  }

  public fun getTodayPaidStats(created_at: String): Query<GetTodayPaidStats> = getTodayPaidStats(created_at) { sales_count, sales_total ->
    GetTodayPaidStats(
      sales_count,
      sales_total
    )
  }

  /**
   * created_at is the inclusive lower bound and created_at_ the inclusive upper bound. Both are
   * compared as text against the stored column, so they must use the same format as the stored
   * values.
   */
  public fun <T : Any> getPaidStatsBetween(
    created_at: String,
    created_at_: String,
    mapper: (sales_count: Long, sales_total: Double) -> T,
  ): Query<T> = GetPaidStatsBetweenQuery(created_at, created_at_) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getDouble(1)!!
    )
  }

  public fun getPaidStatsBetween(created_at: String, created_at_: String): Query<GetPaidStatsBetween>
      = getPaidStatsBetween(created_at, created_at_) { sales_count, sales_total ->
    GetPaidStatsBetween(
      sales_count,
      sales_total
    )
  }

  /**
   * Inserts one row. id, cashback_used, created_at and updated_at are not in the column list, so
   * their values come from the table definition. is_paid is stored as given; the other queries
   * treat 1 as paid and 0 as unpaid. Nothing is returned, so get the new id from lastInsertId.
   */
  public fun insert(
    cashier_id: Long?,
    game_session_id: Long?,
    payment_method: String,
    total_amount: Double,
    pay_naqd: Double,
    pay_karta: Double,
    pay_online: Double,
    is_paid: Long,
  ) {
    driver.execute(1_600_434_987, """
        |INSERT INTO sales (cashier_id, game_session_id, payment_method, total_amount, pay_naqd, pay_karta, pay_online, is_paid)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 8) {
          // cashier_id and game_session_id are nullable, and binding null stores SQL NULL.
          bindLong(0, cashier_id)
          bindLong(1, game_session_id)
          bindString(2, payment_method)
          bindDouble(3, total_amount)
          bindDouble(4, pay_naqd)
          bindDouble(5, pay_karta)
          bindDouble(6, pay_online)
          bindLong(7, is_paid)
        }
    // Emitting "sales" wakes every listener registered on that table. Each observed query in this
    // class that reads sales then runs again, getRecent and getAllForSync included.
    notifyQueries(1_600_434_987) { emit ->
      emit("sales")
    }
  }

  /**
   * Sets the method and paid flag of one sale by id and stamps updated_at with SQLite's local
   * time. An unknown id updates zero rows without an error, and listeners are still notified.
   */
  public fun updatePayment(
    payment_method: String,
    is_paid: Long,
    id: Long,
  ) {
    driver.execute(653_645_899, """
        |UPDATE sales SET
        |    payment_method = ?,
        |    is_paid = ?,
        |    updated_at = datetime('now','localtime')
        |WHERE id = ?
        """.trimMargin(), 3) {
          bindString(0, payment_method)
          bindLong(1, is_paid)
          bindLong(2, id)
        }
    notifyQueries(653_645_899) { emit ->
      emit("sales")
    }
  }

  /**
   * Marks every still-unpaid sale of the session as paid, with 'session' as the method. Rows that
   * are already paid are skipped, so a second call for the same session changes no rows and leaves
   * their updated_at alone.
   */
  public fun markSessionSalesPaid(game_session_id: Long?) {
    // The comparison is chosen on each call. For null the clause becomes IS ?, because = NULL is
    // never true in SQL and would match no row. So null marks the sales with no session, while 7
    // marks those of session 7. Because the text varies, the identifier is null and no single
    // prepared statement is kept for it.
    driver.execute(null, """
        |UPDATE sales SET
        |    is_paid = 1,
        |    payment_method = 'session',
        |    updated_at = datetime('now','localtime')
        |WHERE game_session_id ${if (game_session_id == null) "IS" else "="} ? AND is_paid = 0
        """.trimMargin(), 1) {
          bindLong(0, game_session_id)
        }
    // The notification still uses a fixed identifier, even though the statement above had none.
    notifyQueries(-1_747_439_135) { emit ->
      emit("sales")
    }
  }

  /**
   * Replaces only total_amount and updated_at. pay_naqd, pay_karta and pay_online are left as they
   * were.
   */
  public fun updateTotalAmount(total_amount: Double, id: Long) {
    driver.execute(-1_653_567_359, """
        |UPDATE sales SET
        |    total_amount = ?,
        |    updated_at = datetime('now','localtime')
        |WHERE id = ?
        """.trimMargin(), 2) {
          bindDouble(0, total_amount)
          bindLong(1, id)
        }
    notifyQueries(-1_653_567_359) { emit ->
      emit("sales")
    }
  }

  /**
   * Deletes one row by id. An unknown id deletes nothing.
   */
  public fun deleteSale(id: Long) {
    driver.execute(435_115_012, """DELETE FROM sales WHERE id = ?""", 1) {
          bindLong(0, id)
        }
    // Listeners on sale_items are notified too, so observed queries over that table run again
    // after the delete.
    notifyQueries(435_115_012) { emit ->
      emit("sale_items")
      emit("sales")
    }
  }

  public fun deleteAll() {
    // Runs with zero bound parameters and removes every sales row.
    driver.execute(152_566_340, """DELETE FROM sales""", 0)
    // Notifies both tables, as deleteSale does, so every observer of either one runs again.
    notifyQueries(152_566_340) { emit ->
      emit("sale_items")
      emit("sales")
    }
  }

  /**
   * Keeps id so that each execute binds the same value again. It listens on sales, so any write
   * above that emits "sales" makes it run again.
   */
  private inner class GetByIdQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("sales", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("sales", listener = listener)
    }

    /**
     * The SQL text is constant, so a fixed identifier can stand for it. trimMargin strips each
     * line up to its leading pipe before the text reaches the driver.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(336_060_950, """SELECT s.id, s.cashier_id, s.game_session_id, s.payment_method, s.total_amount, s.pay_naqd, s.pay_karta, s.pay_online, s.cashback_used, s.is_paid, s.created_at, s.updated_at
    |FROM sales s
    |WHERE s.id = ?""".trimMargin(), mapper, 1) {
      bindLong(0, id)
    }

    override fun toString(): String = "Sales.sq:getById"
  }

  /**
   * Holds a nullable session id. The SQL text depends on whether that id is null, so it is rebuilt
   * on every execute.
   */
  private inner class GetBySessionQuery<out T : Any>(
    public val game_session_id: Long?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("sales", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("sales", listener = listener)
    }

    /**
     * The identifier is null because the text switches between IS and =, as in
     * markSessionSalesPaid. For null, IS ? matches the rows with no session. Results are ordered
     * newest first by created_at text.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, """
    |SELECT s.id, s.cashier_id, s.game_session_id, s.payment_method, s.total_amount, s.pay_naqd, s.pay_karta, s.pay_online, s.cashback_used, s.is_paid, s.created_at, s.updated_at
    |FROM sales s
    |WHERE s.game_session_id ${if (game_session_id == null) "IS" else "="} ?
    |ORDER BY s.created_at DESC
    """.trimMargin(), mapper, 1) {
      bindLong(0, game_session_id)
    }

    override fun toString(): String = "Sales.sq:getBySession"
  }

  /**
   * Keeps both bounds for repeated execution and listens only on sales, the one table it reads.
   */
  private inner class GetPaidStatsBetweenQuery<out T : Any>(
    public val created_at: String,
    public val created_at_: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    public override fun addListener(listener: Query.Listener) {
      driver.addListener("sales", listener = listener)
    }

    public override fun removeListener(listener: Query.Listener) {
      driver.removeListener("sales", listener = listener)
    }

    /**
     * Only rows with is_paid = 1 count. With no match, COUNT gives 0 and COALESCE turns the NULL
     * sum into 0.0.
     */
    public override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1_194_247_065,
        """
    |SELECT COUNT(*) AS sales_count, COALESCE(SUM(total_amount), 0.0) AS sales_total
    |FROM sales
    |WHERE is_paid = 1 AND created_at >= ? AND created_at <= ?
    """.trimMargin(), mapper, 2) {
      bindString(0, created_at)
      bindString(1, created_at_)
    }

    public override fun toString(): String = "Sales.sq:getPaidStatsBetween"
  }

  /**
   * Same as GetPaidStatsBetweenQuery, but with only a lower bound.
   */
  private inner class GetTodayPaidStatsQuery<out T : Any>(
    public val created_at: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    public override fun addListener(listener: Query.Listener) {
      driver.addListener("sales", listener = listener)
    }

    public override fun removeListener(listener: Query.Listener) {
      driver.removeListener("sales", listener = listener)
    }

    /**
     * The >= comparison is textual. A bound in the 'YYYY-MM-DD' form counts every row from that
     * day on, because a longer stored value such as 'YYYY-MM-DD HH:MM:SS' with the same prefix
     * sorts after it.
     */
    public override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-729_093_066,
        """
    |SELECT COUNT(*) AS sales_count, COALESCE(SUM(total_amount), 0.0) AS sales_total
    |FROM sales
    |WHERE is_paid = 1 AND created_at >= ?
    """.trimMargin(), mapper, 1) {
      bindString(0, created_at)
    }

    public override fun toString(): String = "Sales.sq:getTodayPaidStats"
  }

  /**
   * Listens on users as well as sales because the query joins users for cashier_name. A change to
   * users therefore also makes it run again.
   */
  private inner class SearchPaidByIdQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("sales", "users", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("sales", "users", listener = listener)
    }

    /**
     * The LEFT JOIN keeps the sale when cashier_id is NULL or has no matching user, and
     * cashier_name is then NULL. The is_paid = 1 filter means an unpaid id yields no row.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-392_958_728, """SELECT s.id, s.cashier_id, s.game_session_id, s.payment_method, s.total_amount, s.pay_naqd, s.pay_karta, s.pay_online, s.cashback_used, s.is_paid, s.created_at, s.updated_at, u.name AS cashier_name
    |FROM sales s
    |LEFT JOIN users u ON s.cashier_id = u.id
    |WHERE s.id = ? AND s.is_paid = 1""".trimMargin(), mapper, 1) {
      bindLong(0, id)
    }

    override fun toString(): String = "Sales.sq:searchPaidById"
  }

  /**
   * Same structure as SearchPaidByIdQuery, with the paid condition reversed.
   */
  private inner class SearchUnpaidByIdQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("sales", "users", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("sales", "users", listener = listener)
    }

    /**
     * Only is_paid = 0 matches. A row whose flag holds any value other than 0 or 1 is found by
     * neither search.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-636_670_959, """SELECT s.id, s.cashier_id, s.game_session_id, s.payment_method, s.total_amount, s.pay_naqd, s.pay_karta, s.pay_online, s.cashback_used, s.is_paid, s.created_at, s.updated_at, u.name AS cashier_name
    |FROM sales s
    |LEFT JOIN users u ON s.cashier_id = u.id
    |WHERE s.id = ? AND s.is_paid = 0""".trimMargin(), mapper, 1) {
      bindLong(0, id)
    }

    override fun toString(): String = "Sales.sq:searchUnpaidById"
  }
}
