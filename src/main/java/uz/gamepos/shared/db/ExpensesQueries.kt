/*
 * Gives typed access to the expenses table. It offers read queries that join users to add the
 * creator's name, totals grouped by category or by creator, and insert, update and delete
 * statements. Each row-returning read comes in two forms: one takes a mapper that receives the
 * decoded columns, and the other passes a mapper that builds the matching row class. Queries with
 * bound parameters are inner Query subclasses that keep those values, so re-running after a change
 * reuses them. Every write calls notifyQueries with the tables it touched, so listeners registered
 * on those tables through the driver are told to re-query.
 */
package uz.gamepos.shared.db

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement

import uz.gamepos.shared.db.expenses.GetAll
import uz.gamepos.shared.db.expenses.GetByCategory
import uz.gamepos.shared.db.expenses.GetByDateRange
import uz.gamepos.shared.db.expenses.GetById
import uz.gamepos.shared.db.expenses.GetByUser

/**
 * TransacterImpl supplies transaction support and the notifyQueries used by the writes below;
 * every statement runs on the given driver.
 */
public class ExpensesQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * The inner JOIN drops any expense whose created_by has no matching users row. It also listens
   * on users as well as expenses, so renaming a user refreshes this list. Columns are read by
   * position in SELECT order; only cashier_id (1) and note (5) may be NULL, and the !! on the rest
   * throws if a row breaks that.
   */
  public fun <T : Any> getAll(mapper: (
    id: Long,
    cashier_id: Long?,
    category: String,
    payment_method: String,
    amount: Double,
    note: String?,
    created_by: Long,
    created_at: String,
    updated_at: String,
    created_by_name: String,
  ) -> T): Query<T> = Query(1970998972, arrayOf("expenses", "users"), driver, "Expenses.sq", "getAll", """
  |SELECT e.id, e.cashier_id, e.category, e.payment_method, e.amount, e.note, e.created_by, e.created_at, e.updated_at, u.name AS created_by_name
  |FROM expenses e
  |JOIN users u ON e.created_by = u.id
  |ORDER BY e.created_at DESC
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1),
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getDouble(4)!!,
      cursor.getString(5),
      cursor.getLong(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9)!!
    )
  }

  /**
   * Default form of getAll that packs the ten decoded columns into a GetAll row.
   */
  public fun getAll(): Query<GetAll> = getAll { id, cashier_id, category, payment_method, amount,
      note, created_by, created_at, updated_at, created_by_name ->
    GetAll(
      id,
      cashier_id,
      category,
      payment_method,
      amount,
      note,
      created_by,
      created_at,
      updated_at,
      created_by_name
    )
  }

  /**
   * created_at is the inclusive lower bound and created_at_ the inclusive upper bound. Both are
   * compared as text against e.created_at, so they must share the stored format for the ordering
   * to hold.
   */
  public fun <T : Any> getByDateRange(
    created_at: String,
    created_at_: String,
    mapper: (
      id: Long,
      cashier_id: Long?,
      category: String,
      payment_method: String,
      amount: Double,
      note: String?,
      created_by: Long,
      created_at: String,
      updated_at: String,
      created_by_name: String,
    ) -> T
  ): Query<T> = GetByDateRangeQuery(created_at, created_at_) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1),
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getDouble(4)!!,
      cursor.getString(5),
      cursor.getLong(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9)!!
    )
  }

  /**
   * Inside the lambda, created_at_ is the row's own timestamp, not the upper-bound argument,
   * because the lambda parameter shadows it.
   */
  public fun getByDateRange(created_at: String, created_at_: String): Query<GetByDateRange> =
      getByDateRange(created_at, created_at_) { id, cashier_id, category, payment_method, amount,
      note, created_by, created_at_, updated_at, created_by_name ->
    GetByDateRange(
      id,
      cashier_id,
      category,
      payment_method,
      amount,
      note,
      created_by,
      created_at_,
      updated_at,
      created_by_name
    )
  }

  /**
   * Yields at most one row, since id is matched exactly. An id with no expense, or one whose
   * creator is missing from users, gives an empty result.
   */
  public fun <T : Any> getById(id: Long, mapper: (
    id: Long,
    cashier_id: Long?,
    category: String,
    payment_method: String,
    amount: Double,
    note: String?,
    created_by: Long,
    created_at: String,
    updated_at: String,
    created_by_name: String,
  ) -> T): Query<T> = GetByIdQuery(id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1),
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getDouble(4)!!,
      cursor.getString(5),
      cursor.getLong(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9)!!
    )
  }

  /**
   * The lambda names the row's id id_ to avoid shadowing the id argument; both hold the same value
   * for a matching row.
   */
  public fun getById(id: Long): Query<GetById> = getById(id) { id_, cashier_id, category,
      payment_method, amount, note, created_by, created_at, updated_at, created_by_name ->
    GetById(
      id_,
      cashier_id,
      category,
      payment_method,
      amount,
      note,
      created_by,
      created_at,
      updated_at,
      created_by_name
    )
  }

  /**
   * One row per category, ordered by total descending. total_amount is nullable because SUM
   * returns NULL when every amount in a group is NULL. Only expenses is listened on, since users
   * is not read.
   */
  public fun <T : Any> getByCategory(mapper: (
    category: String,
    expense_count: Long,
    total_amount: Double?,
  ) -> T): Query<T> = Query(-1013486342, arrayOf("expenses"), driver, "Expenses.sq",
      "getByCategory", """
  |SELECT
  |    category,
  |    COUNT(*) AS expense_count,
  |    SUM(amount) AS total_amount
  |FROM expenses
  |GROUP BY category
  |ORDER BY total_amount DESC
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getDouble(2)
    )
  }

  public fun getByCategory(): Query<GetByCategory> = getByCategory { category, expense_count,
      total_amount ->
    GetByCategory(
      category,
      expense_count,
      total_amount
    )
  }

  /**
   * COALESCE turns the NULL that SUM gives over zero matching rows into 0, so the !! read never
   * sees NULL; with no 'kamomad' rows the result is 0.0.
   */
  public fun getShortageTotal(): Query<Double> = Query(-1536511652, arrayOf("expenses"), driver,
      "Expenses.sq", "getShortageTotal", """
      |SELECT COALESCE(SUM(amount), 0) AS total
      |FROM expenses
      |WHERE category = 'kamomad'
      """.trimMargin()) { cursor ->
    cursor.getDouble(0)!!
  }

  /**
   * Same columns and order as getAll, but rows whose category is exactly 'kamomad' are left out;
   * the comparison is case-sensitive text equality.
   */
  public fun <T : Any> getExpenseWithoutShortage(mapper: (
    id: Long,
    cashier_id: Long?,
    category: String,
    payment_method: String,
    amount: Double,
    note: String?,
    created_by: Long,
    created_at: String,
    updated_at: String,
    created_by_name: String,
  ) -> T): Query<T> = Query(956566392, arrayOf("expenses", "users"), driver, "Expenses.sq",
      "getExpenseWithoutShortage", """
  |SELECT e.id, e.cashier_id, e.category, e.payment_method, e.amount, e.note, e.created_by, e.created_at, e.updated_at, u.name AS created_by_name
  |FROM expenses e
  |JOIN users u ON e.created_by = u.id
  |WHERE e.category != 'kamomad'
  |ORDER BY e.created_at DESC
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1),
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getDouble(4)!!,
      cursor.getString(5),
      cursor.getLong(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9)!!
    )
  }

  public fun getExpenseWithoutShortage(): Query<GetExpenseWithoutShortage> =
      getExpenseWithoutShortage { id, cashier_id, category, payment_method, amount, note, created_by,
      created_at, updated_at, created_by_name ->
    GetExpenseWithoutShortage(
      id,
      cashier_id,
      category,
      payment_method,
      amount,
      note,
      created_by,
      created_at,
      updated_at,
      created_by_name
    )
  }

  /**
   * Each category appears once, sorted by SQLite's text ordering.
   */
  public fun getDistinctCategories(): Query<String> = Query(-1170671683, arrayOf("expenses"),
      driver, "Expenses.sq", "getDistinctCategories", "SELECT DISTINCT category FROM expenses ORDER BY category")
      { cursor ->
    cursor.getString(0)!!
  }

  /**
   * Lists the expenses of one creator, newest first; the creator's name is repeated on every row
   * from the join.
   */
  public fun <T : Any> getByUser(created_by: Long, mapper: (
    id: Long,
    cashier_id: Long?,
    category: String,
    payment_method: String,
    amount: Double,
    note: String?,
    created_by: Long,
    created_at: String,
    updated_at: String,
    created_by_name: String,
  ) -> T): Query<T> = GetByUserQuery(created_by) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1),
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getDouble(4)!!,
      cursor.getString(5),
      cursor.getLong(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9)!!
    )
  }

  /**
   * created_by_ is the row's column value, renamed so that it does not shadow the created_by
   * argument.
   */
  public fun getByUser(created_by: Long): Query<GetByUser> = getByUser(created_by) { id,
      cashier_id, category, payment_method, amount, note, created_by_, created_at, updated_at,
      created_by_name ->
    GetByUser(
      id,
      cashier_id,
      category,
      payment_method,
      amount,
      note,
      created_by_,
      created_at,
      updated_at,
      created_by_name
    )
  }

  /**
   * Returns 0.0 rather than NULL for a user with no expenses, thanks to COALESCE in
   * GetTotalByUserQuery.
   */
  public fun getTotalByUser(created_by: Long): Query<Double> = GetTotalByUserQuery(created_by) {
      cursor ->
    cursor.getDouble(0)!!
  }

  /**
   * last_insert_rowid() is per connection, so this must run on the same connection right after
   * insert, for example in the same transaction, to return that row's id. The query is registered
   * on no tables, so it never re-runs on its own.
   */
  public fun lastInsertId(): ExecutableQuery<Long> = Query(97494523, driver, "Expenses.sq",
      "lastInsertId", "SELECT last_insert_rowid()") { cursor ->
    cursor.getLong(0)!!
  }

  public fun insert(
    cashier_id: Long?,
    category: String,
    payment_method: String,
    amount: Double,
    note: String?,
    created_by: Long,
  ): Unit {
    // The same identifier is passed to notifyQueries below. created_at and updated_at are not set
    // here, yet the read queries expect them to be non-null.
    driver.execute(2036573962, """
    |INSERT INTO expenses (cashier_id, category, payment_method, amount, note, created_by)
    |VALUES (?, ?, ?, ?, ?, ?)
    """.trimMargin(), 6) {
      // Bind indices are zero-based and follow the order of the placeholders; a null cashier_id or
      // note binds SQL NULL.
      bindLong(0, cashier_id)
      bindString(1, category)
      bindString(2, payment_method)
      bindDouble(3, amount)
      bindString(4, note)
      bindLong(5, created_by)
    }
    notifyQueries(2036573962) { emit ->
      emit("expenses")
    }
  }

  public fun update(
    category: String,
    payment_method: String,
    amount: Double,
    note: String?,
    id: Long,
  ): Unit {
    // updated_at is set by SQLite to the current local time. cashier_id, created_by and created_at
    // are left unchanged, and an id that matches no row changes nothing.
    driver.execute(-1913447142, """
    |UPDATE expenses SET
    |    category = ?,
    |    payment_method = ?,
    |    amount = ?,
    |    note = ?,
    |    updated_at = datetime('now','localtime')
    |WHERE id = ?
    """.trimMargin(), 5) {
      // id is bound last because its placeholder is in the WHERE clause after the four SET values.
      bindString(0, category)
      bindString(1, payment_method)
      bindDouble(2, amount)
      bindString(3, note)
      bindLong(4, id)
    }
    notifyQueries(-1913447142) { emit ->
      emit("expenses")
    }
  }

  public fun delete(id: Long): Unit {
    // Removes at most one row, since the match is on id.
    driver.execute(1884908028, "DELETE FROM expenses WHERE id = ?", 1) {
      bindLong(0, id)
    }
    // A safe-paid expense's withdrawal goes with it (ON DELETE CASCADE).
    notifyQueries(1884908028) { emit ->
      emit("expenses")
      emit("safe_transactions")
    }
  }

  /**
   * Clears every expense in one statement with no parameters to bind.
   */
  public fun deleteAll(): Unit {
    driver.execute(892700165, "DELETE FROM expenses", 0)
    notifyQueries(892700165) { emit ->
      emit("expenses")
    }
  }

  /**
   * Holds both bounds so that a re-run triggered by a change in expenses or users binds the same
   * range again.
   */
  private inner class GetByDateRangeQuery<out T : Any>(
    public val created_at: String,
    public val created_at_: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listens on both tables the query reads, so writes to either one invalidate it.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("expenses", "users", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("expenses", "users", listener = listener)
    }

    /**
     * Bound in placeholder order: index 0 fills the >= test and index 1 the <= test.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1114391987, """
    |SELECT e.id, e.cashier_id, e.category, e.payment_method, e.amount, e.note, e.created_by, e.created_at, e.updated_at, u.name AS created_by_name
    |FROM expenses e
    |JOIN users u ON e.created_by = u.id
    |WHERE e.created_at >= ? AND e.created_at <= ?
    |ORDER BY e.created_at DESC
    """.trimMargin(), mapper, 2) {
      bindString(0, created_at)
      bindString(1, created_at_)
    }

    override fun toString(): String = "Expenses.sq:getByDateRange"
  }

  /**
   * Keeps the id so that re-runs after a notification look up the same expense.
   */
  private inner class GetByIdQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("expenses", "users", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("expenses", "users", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(971467287, """
    |SELECT e.id, e.cashier_id, e.category, e.payment_method, e.amount, e.note, e.created_by, e.created_at, e.updated_at, u.name AS created_by_name
    |FROM expenses e
    |JOIN users u ON e.created_by = u.id
    |WHERE e.id = ?
    """.trimMargin(), mapper, 1) {
      bindLong(0, id)
    }

    override fun toString(): String = "Expenses.sq:getById"
  }

  /**
   * Keeps the creator id for re-runs; the row selection matches GetByDateRangeQuery except for the
   * filter.
   */
  private inner class GetByUserQuery<out T : Any>(
    public val created_by: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("expenses", "users", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("expenses", "users", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1572534727, """
        |SELECT e.id, e.cashier_id, e.category, e.payment_method, e.amount, e.note, e.created_by, e.created_at, e.updated_at, u.name AS created_by_name FROM expenses e
        |JOIN users u ON e.created_by = u.id WHERE e.created_by = ?
        |ORDER BY e.created_at DESC
        """.trimMargin(), mapper, 1) {
      bindLong(0, created_by)
    }

    override fun toString(): String = "Expenses.sq:getByUser"
  }

  /**
   * Reads only expenses, so it registers on that table alone and ignores changes to users.
   */
  private inner class GetTotalByUserQuery<out T : Any>(
    public val created_by: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("expenses", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("expenses", listener = listener)
    }

    /**
     * Always returns exactly one row, because an aggregate without GROUP BY yields one row even
     * when no expense matches.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(464254785, """SELECT COALESCE(SUM(amount), 0) AS total FROM expenses WHERE created_by = ?""",
        mapper, 1) {
      bindLong(0, created_by)
    }

    override fun toString(): String = "Expenses.sq:getTotalByUser"
  }
}
