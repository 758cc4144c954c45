/*
 * Reads and writes rows of the cashback_transactions table through a SqlDriver, turning each
 * cursor row into a caller-chosen value or a ready-made row class. Each read returns a Query whose
 * inner class holds the bound arguments, runs the SQL in execute, and subscribes to the tables it
 * reads. The two writes call notifyQueries on cashback_transactions after running their statement,
 * so every live Query registered on that table is told to re-run. Cashback amounts are signed:
 * positive amounts count as earned and negative ones as redeemed.
 */
package uz.gamepos.shared.db

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement
import uz.gamepos.shared.db.cashbackTransactions.GetByDateRange

public class CashbackTransactionsQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Cursor indices follow the column order of the SELECT in GetByClientQuery. Only reference_id
   * (4) and note (6) may be NULL, so only they are read without !!; a NULL in any other column
   * throws.
   */
  public fun <T : Any> getByClient(client_id: Long, mapper: (
    id: Long,
    client_id: Long,
    amount: Double,
    type: String,
    reference_id: Long?,
    balance_after: Double,
    note: String?,
    created_at: String,
  ) -> T): Query<T> = GetByClientQuery(client_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getDouble(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4),
      cursor.getDouble(5)!!,
      cursor.getString(6),
      cursor.getString(7)!!
    )
  }

  public fun getByClient(client_id: Long): Query<Cashback_transactions> = getByClient(client_id) {
      // The lambda names the second value client_id_ because client_id is already the function's
      // parameter.
      id, client_id_, amount, type, reference_id, balance_after, note, created_at ->
    Cashback_transactions(
      id,
      client_id_,
      amount,
      type,
      reference_id,
      balance_after,
      note,
      created_at
    )
  }

  /**
   * Indices 0 to 7 match getByClient; 8 to 10 come from the joined clients row, and only the phone
   * there may be NULL.
   */
  public fun <T : Any> getByDateRange(
    startDate: String,
    endDate: String,
    mapper: (
      id: Long,
      client_id: Long,
      amount: Double,
      type: String,
      reference_id: Long?,
      balance_after: Double,
      note: String?,
      created_at: String,
      client_first_name: String,
      client_last_name: String,
      client_phone: String?,
    ) -> T,
  ): Query<T> = GetByDateRangeQuery(startDate, endDate) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getDouble(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4),
      cursor.getDouble(5)!!,
      cursor.getString(6),
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9)!!,
      cursor.getString(10)
    )
  }

  public fun getByDateRange(startDate: String, endDate: String): Query<GetByDateRange> =
      getByDateRange(startDate, endDate) { id, client_id, amount, type, reference_id,
      balance_after, note, created_at, client_first_name, client_last_name, client_phone ->
    GetByDateRange(
      id,
      client_id,
      amount,
      type,
      reference_id,
      balance_after,
      note,
      created_at,
      client_first_name,
      client_last_name,
      client_phone
    )
  }

  /**
   * COALESCE turns an empty sum into 0.0, so the !! holds even for a client with no positive rows.
   */
  public fun getTotalEarned(client_id: Long): Query<Double> = GetTotalEarnedQuery(client_id) {
      cursor ->
    cursor.getDouble(0)!!
  }

  /**
   * The SQL sums only negative amounts and takes ABS of the total, so rows of -5.0 and -3.0 give
   * 8.0, and no rows give 0.0.
   */
  public fun getTotalRedeemed(client_id: Long): Query<Double> = GetTotalRedeemedQuery(client_id) {
      cursor ->
    cursor.getDouble(0)!!
  }

  /**
   * last_insert_rowid() is per connection in SQLite, so this must run on the same connection right
   * after insert to return that row's id. The result is an ExecutableQuery, which cannot take
   * listeners.
   */
  public fun lastInsertId(): ExecutableQuery<Long> = Query(-1448115217, driver,
      "CashbackTransactions.sq", "lastInsertId",
      "SELECT last_insert_rowid()") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * A null reference_id makes the SQL use IS, so it sums earn_sale rows whose reference_id is NULL
   * instead of matching nothing.
   */
  public fun getEarnedBySale(reference_id: Long?): Query<Double> = GetEarnedBySaleQuery(reference_id) {
      cursor ->
    cursor.getDouble(0)!!
  }

  public fun getEarnedBySession(reference_id: Long?): Query<Double> =
      GetEarnedBySessionQuery(reference_id) { cursor ->
    cursor.getDouble(0)!!
  }

  public fun insert(
    client_id: Long,
    amount: Double,
    type: String,
    reference_id: Long?,
    balance_after: Double,
    note: String?,
  ) {
    // id and created_at are left for the table to fill; getByClient later reads created_at with
    // !!, so the table must supply a value.
    driver.execute(36572158, """
        |INSERT INTO cashback_transactions (client_id, amount, type, reference_id, balance_after, note)
        |VALUES (?, ?, ?, ?, ?, ?)
        """.trimMargin(), 6) {
          bindLong(0, client_id)
          bindDouble(1, amount)
          bindString(2, type)
          // bindLong with a null reference_id binds SQL NULL, matching the nullable column.
          bindLong(3, reference_id)
          bindDouble(4, balance_after)
          bindString(5, note)
        }
    // The id passed here equals the one given to execute, and emitting the table name wakes every
    // listener added for cashback_transactions.
    notifyQueries(36572158) { emit ->
      emit("cashback_transactions")
    }
  }

  public fun deleteAll() {
    // The delete takes no arguments, so the binder is omitted and the parameter count is 0.
    driver.execute(-1374712687, """DELETE FROM cashback_transactions""", 0)
    notifyQueries(-1374712687) { emit ->
      emit("cashback_transactions")
    }
  }

  private inner class GetByClientQuery<out T : Any>(
    public val client_id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("cashback_transactions", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("cashback_transactions", listener = listener)
    }

    /**
     * created_at is compared as text, so newest-first order holds only while its format sorts
     * lexically.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1715340883, """
    |SELECT cashback_transactions.id, cashback_transactions.client_id, cashback_transactions.amount, cashback_transactions.type, cashback_transactions.reference_id, cashback_transactions.balance_after, cashback_transactions.note, cashback_transactions.created_at FROM cashback_transactions
    |WHERE client_id = ?
    |ORDER BY created_at DESC
    """.trimMargin(), mapper, 1) {
      bindLong(0, client_id)
    }

    override fun toString(): String = "CashbackTransactions.sq:getByClient"
  }

  /**
   * Listens on clients as well, since a changed name or phone alters this query's joined rows.
   */
  private inner class GetByDateRangeQuery<out T : Any>(
    public val startDate: String,
    public val endDate: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("cashback_transactions", "clients", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("cashback_transactions", "clients", listener = listener)
    }

    /**
     * Both bounds are inclusive text comparisons on created_at. If created_at carries a time part
     * and endDate holds only a day, rows later that day sort after endDate and are left out. The
     * inner JOIN drops transactions whose client row is missing.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1842116263, """
    |SELECT
    |    ct.id, ct.client_id, ct.amount, ct.type, ct.reference_id, ct.balance_after, ct.note, ct.created_at,
    |    c.first_name AS client_first_name,
    |    c.last_name AS client_last_name,
    |    c.phone AS client_phone
    |FROM cashback_transactions ct
    |JOIN clients c ON ct.client_id = c.id
    |WHERE ct.created_at >= ? AND ct.created_at <= ?
    |ORDER BY ct.created_at DESC
    """.trimMargin(), mapper, 2) {
      bindString(0, startDate)
      bindString(1, endDate)
    }

    override fun toString(): String = "CashbackTransactions.sq:getByDateRange"
  }

  private inner class GetTotalEarnedQuery<out T : Any>(
    public val client_id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("cashback_transactions", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("cashback_transactions", listener = listener)
    }

    /**
     * amount > 0 leaves out zero-amount rows as well as redemptions.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1256561130, """
    |SELECT COALESCE(SUM(amount), 0.0) AS total
    |FROM cashback_transactions
    |WHERE client_id = ? AND amount > 0
    """.trimMargin(), mapper, 1) {
      bindLong(0, client_id)
    }

    override fun toString(): String = "CashbackTransactions.sq:getTotalEarned"
  }

  private inner class GetTotalRedeemedQuery<out T : Any>(
    public val client_id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("cashback_transactions", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("cashback_transactions", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(697073134, """
    |SELECT COALESCE(ABS(SUM(amount)), 0.0) AS total
    |FROM cashback_transactions
    |WHERE client_id = ? AND amount < 0
    """.trimMargin(), mapper, 1) {
      bindLong(0, client_id)
    }

    override fun toString(): String = "CashbackTransactions.sq:getTotalRedeemed"
  }

  private inner class GetEarnedBySaleQuery<out T : Any>(
    public val reference_id: Long?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("cashback_transactions", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("cashback_transactions", listener = listener)
    }

    /**
     * The SQL text changes with reference_id being null, so no fixed statement id is passed and
     * the driver does not cache this statement under one key.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, """
    |SELECT COALESCE(SUM(amount), 0.0) AS total
    |FROM cashback_transactions
    |WHERE reference_id ${if (reference_id == null) "IS" else "="} ? AND type = 'earn_sale'
    """.trimMargin(), mapper, 1) {
      // With IS ?, binding NULL matches rows whose reference_id is NULL; with = ?, a NULL would
      // match none.
      bindLong(0, reference_id)
    }

    override fun toString(): String = "CashbackTransactions.sq:getEarnedBySale"
  }

  private inner class GetEarnedBySessionQuery<out T : Any>(
    public val reference_id: Long?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("cashback_transactions", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("cashback_transactions", listener = listener)
    }

    /**
     * Works as GetEarnedBySaleQuery does, but sums only earn_session rows.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, """
    |SELECT COALESCE(SUM(amount), 0.0) AS total
    |FROM cashback_transactions
    |WHERE reference_id ${if (reference_id == null) "IS" else "="} ? AND type = 'earn_session'
    """.trimMargin(), mapper, 1) {
      bindLong(0, reference_id)
    }

    override fun toString(): String = "CashbackTransactions.sq:getEarnedBySession"
  }
}
