/*
 * Reads and writes the safe_transactions ledger through a SQLDelight driver. Each write method
 * runs its SQL and then calls notifyQueries with "safe_transactions", so any live Query listening
 * on that table runs again. getBalance nets all rows into one balance per payment channel.
 * getRecent joins users to add each creator's name and caps the row count. Each read has a generic
 * overload that takes a column mapper and a plain overload that builds the result data class.
 */
package uz.gamepos.shared.db

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import uz.gamepos.shared.db.safeTransactions.GetRecent

public class SafeTransactionsQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Deposits add and every other type subtracts, e.g. a cash deposit of 100 and a cash withdrawal
   * of 30 give cash_balance 70; COALESCE turns the NULL SUM of an empty table into 0, so the
   * non-null reads below hold.
   */
  public fun <T : Any> getBalance(mapper: (
    cash_balance: Double,
    card_balance: Double,
    online_balance: Double,
  ) -> T): Query<T> = Query(-1739168610, arrayOf("safe_transactions"), driver,
      "SafeTransactions.sq", "getBalance",
      """
      |SELECT
      |    COALESCE(SUM(CASE WHEN type = 'deposit' THEN cash_amount ELSE -cash_amount END), 0) AS cash_balance,
      |    COALESCE(SUM(CASE WHEN type = 'deposit' THEN card_amount ELSE -card_amount END), 0) AS card_balance,
      |    COALESCE(SUM(CASE WHEN type = 'deposit' THEN online_amount ELSE -online_amount END), 0) AS online_balance
      |FROM safe_transactions
      """.trimMargin()) { cursor ->
    mapper(
      cursor.getDouble(0)!!,
      cursor.getDouble(1)!!,
      cursor.getDouble(2)!!
    )
  }

  /**
   * Maps the three sums straight into GetBalance.
   */
  public fun getBalance(): Query<GetBalance> = getBalance { cash_balance, card_balance,
      online_balance ->
    GetBalance(
      cash_balance,
      card_balance,
      online_balance
    )
  }

  /**
   * Column indexes follow the SELECT order in GetRecentQuery; cashier_id and note are read without
   * !! because they may be NULL, and value is the LIMIT.
   */
  public fun <T : Any> getRecent(value: Long, mapper: (
    id: Long,
    type: String,
    cash_amount: Double,
    card_amount: Double,
    online_amount: Double,
    source: String,
    cashier_id: Long?,
    note: String?,
    created_by: Long,
    created_at: String,
    updated_at: String,
    created_by_name: String,
  ) -> T): Query<T> = GetRecentQuery(value) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getDouble(2)!!,
      cursor.getDouble(3)!!,
      cursor.getDouble(4)!!,
      cursor.getString(5)!!,
      cursor.getLong(6),
      cursor.getString(7),
      cursor.getLong(8)!!,
      cursor.getString(9)!!,
      cursor.getString(10)!!,
      cursor.getString(11)!!
    )
  }

  public fun getRecent(value_: Long): Query<GetRecent> = getRecent(value_) { id, type, cash_amount,
      card_amount, online_amount, source, cashier_id, note, created_by, created_at, updated_at,
      created_by_name ->
    GetRecent(
      id,
      type,
      cash_amount,
      card_amount,
      online_amount,
      source,
      cashier_id,
      note,
      created_by,
      created_at,
      updated_at,
      created_by_name
    )
  }

  /**
   * SQLite's last_insert_rowid() is kept per connection, so this returns the new id only when run
   * on the connection that just inserted; it registers no listeners and does not refresh.
   */
  public fun lastInsertId(): ExecutableQuery<Long> = Query(2067340898, driver,
      "SafeTransactions.sq", "lastInsertId", "SELECT last_insert_rowid()") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Parameters bind in the INSERT's column order; expense_id defaults to null for entries not tied
   * to an expense, and created_at and updated_at are not supplied here.
   */
  public fun insert(
    type: String,
    cash_amount: Double,
    card_amount: Double,
    online_amount: Double,
    source: String,
    cashier_id: Long?,
    note: String?,
    created_by: Long,
    expense_id: Long? = null,
  ) {
    driver.execute(936196273, """
        |INSERT INTO safe_transactions (type, cash_amount, card_amount, online_amount, source, cashier_id, note, created_by, expense_id)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 9) {
          bindString(0, type)
          bindDouble(1, cash_amount)
          bindDouble(2, card_amount)
          bindDouble(3, online_amount)
          bindString(4, source)
          bindLong(5, cashier_id)
          bindString(6, note)
          bindLong(7, created_by)
          bindLong(8, expense_id)
        }
    // This notification is what makes getBalance and getRecent results re-query after an insert.
    notifyQueries(936196273) { emit ->
      emit("safe_transactions")
    }
  }

  /**
   * Sets the amounts of a safe-paid expense's withdrawal; deleting the expense deletes the
   * withdrawal (ON DELETE CASCADE).
   */
  public fun updateForExpense(
    cash_amount: Double,
    card_amount: Double,
    online_amount: Double,
    expense_id: Long,
  ) {
    // Updates every row carrying this expense_id; if none match, nothing changes and no error is
    // raised, and updated_at takes SQLite's local time.
    driver.execute(1419170385, """
        |UPDATE safe_transactions SET
        |    cash_amount = ?,
        |    card_amount = ?,
        |    online_amount = ?,
        |    updated_at = datetime('now','localtime')
        |WHERE expense_id = ?
        """.trimMargin(), 4) {
          bindDouble(0, cash_amount)
          bindDouble(1, card_amount)
          bindDouble(2, online_amount)
          bindLong(3, expense_id)
        }
    notifyQueries(1419170385) { emit ->
      emit("safe_transactions")
    }
  }

  /**
   * With every row gone, getBalance returns zeros through its COALESCE.
   */
  public fun deleteAll() {
    driver.execute(-1268629762, """DELETE FROM safe_transactions""", 0)
    notifyQueries(-1268629762) { emit ->
      emit("safe_transactions")
    }
  }

  /**
   * Inner class so it can use the outer driver; it listens on users too, so a change there
   * refreshes created_by_name.
   */
  private inner class GetRecentQuery<out T : Any>(
    public val `value`: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    public override fun addListener(listener: Listener) {
      driver.addListener("safe_transactions", "users", listener = listener)
    }

    public override fun removeListener(listener: Listener) {
      driver.removeListener("safe_transactions", "users", listener = listener)
    }

    /**
     * The inner join drops rows whose created_by has no users row; rows sort by created_at as
     * stored, newest first, and LIMIT 20 returns at most 20 rows.
     */
    public override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-148795303, """
    |SELECT st.id, st.type, st.cash_amount, st.card_amount, st.online_amount, st.source, st.cashier_id, st.note, st.created_by, st.created_at, st.updated_at, u.name AS created_by_name
    |FROM safe_transactions st
    |JOIN users u ON st.created_by = u.id
    |ORDER BY st.created_at DESC
    |LIMIT ?
    """.trimMargin(), mapper, 1) {
      bindLong(0, value)
    }

    public override fun toString(): String = "SafeTransactions.sq:getRecent"
  }
}
