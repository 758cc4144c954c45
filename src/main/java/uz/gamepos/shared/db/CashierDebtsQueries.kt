/*
 * Runs the SQL for the cashier_debts table through a SqlDriver: reading a user's debts joined with
 * user and cashier data, summing a user's debt, inserting a debt and clearing the table. Reads
 * come back as lazy Query objects whose inner classes bind the user id when executed and register
 * listeners on the tables they read. Both writes go straight through the driver and then call
 * notifyQueries with cashier_debts, so live queries listening on that table re-run. lastInsertId
 * must run on the same connection right after insert to return that row's id.
 */
package uz.gamepos.shared.db

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import uz.gamepos.shared.db.cashierDebts.GetByUser

class CashierDebtsQueries(
    driver: SqlDriver,
) : TransacterImpl(driver) {
    /**
     * Column indexes 0 to 10 follow the SELECT order in GetByUserQuery. Only note may be null, and
     * a null in any other column throws at its !! when the row is mapped.
     */
    public fun <T : Any> getByUser(user_id: Long, mapper: (
        id: Long,
        user_id: Long,
        cashier_id: Long,
        amount: Double,
        note: String?,
        date: String,
        created_by: Long,
        created_at: String,
        updated_at: String,
        user_name: String,
        cashier_date: String,
    ) -> T): Query<T> = GetByUserQuery(user_id) { cursor ->
        mapper(
            cursor.getLong(0)!!,
            cursor.getLong(1)!!,
            cursor.getLong(2)!!,
            cursor.getDouble(3)!!,
            cursor.getString(4),
            cursor.getString(5)!!,
            cursor.getLong(6)!!,
            cursor.getString(7)!!,
            cursor.getString(8)!!,
            cursor.getString(9)!!,
            cursor.getString(10)!!
        )
    }

    /**
     * Maps each row into GetByUser. The lambda names the second value user_id_ so it does not
     * shadow the user_id parameter.
     */
    public fun getByUser(user_id: Long): Query<GetByUser> = getByUser(user_id) {
        id, user_id_, cashier_id, amount, note, date, created_by, created_at, updated_at, user_name,
            cashier_date ->
      GetByUser(
        id, user_id_, cashier_id, amount, note, date, created_by, created_at, updated_at, user_name,
          cashier_date
      )
    }

    /**
     * Always yields exactly one value because COALESCE turns the sum over no rows into 0. A user
     * with debts of 50.0 and 25.5 gets 75.5, and a user with none gets 0.0.
     */
    public fun getTotalByUser(user_id: Long): Query<Double> = GetTotalByUserQuery(user_id) { cursor
        ->
      cursor.getDouble(0)!!
    }

    public fun lastInsertId(): ExecutableQuery<Long> = Query(-1_807_501_283, driver,
        "CashierDebts.sq", "lastInsertId", "SELECT last_insert_rowid()") { cursor ->
      cursor.getLong(0)!!
    }

    public fun insert(
        user_id: Long,
        cashier_id: Long,
        amount: Double,
        note: String?,
        created_by: Long,
    ) {
        // SQLite fills the date column with the current local time, so callers cannot choose it.
        // The 5 is the number of bound parameters.
        driver.execute(-1_404_011_860,
            """
            |INSERT INTO cashier_debts (user_id, cashier_id, amount, note, date, created_by)
            |VALUES (?, ?, ?, ?, datetime('now','localtime'), ?)
            """.trimMargin(), 5) {
          bindLong(0, user_id)
          bindLong(1, cashier_id)
          bindDouble(2, amount)
          bindString(3, note)
          bindLong(4, created_by)
        }
        notifyQueries(-1_404_011_860) { emit ->
          emit("cashier_debts")
        }
    }

    public fun deleteAll() {
        driver.execute(1_794_996_003, """DELETE FROM cashier_debts""", 0)
        notifyQueries(1_794_996_003) { emit ->
          emit("cashier_debts")
        }
    }

    private inner class GetByUserQuery<out T : Any>(
        public val user_id: Long,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(mapper) {
        override fun addListener(listener: Listener) {
          // Also listens on users and cashiers because the result joins them. The inner joins drop
          // any debt whose user or cashier row is missing.
          driver.addListener("cashier_debts", "users", "cashiers", listener = listener)
        }

        override fun removeListener(listener: Listener) {
          driver.removeListener("cashier_debts", "users", "cashiers", listener = listener)
        }

        override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
            driver.executeQuery(-1_820_136_731,
            """
            |SELECT cd.id, cd.user_id, cd.cashier_id, cd.amount, cd.note, cd.date, cd.created_by, cd.created_at, cd.updated_at, u.name AS user_name, c.open_date AS cashier_date
            |FROM cashier_debts cd
            |JOIN users u ON cd.user_id = u.id
            |JOIN cashiers c ON cd.cashier_id = c.id
            |WHERE cd.user_id = ?
            |ORDER BY cd.created_at DESC
            """.trimMargin(), mapper, 1) {
          bindLong(0, user_id)
        }

        override fun toString(): String = "CashierDebts.sq:getByUser"
    }

    private inner class GetTotalByUserQuery<out T : Any>(
        public val user_id: Long,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(mapper) {
        override fun addListener(listener: Listener) {
          driver.addListener("cashier_debts", listener = listener)
        }

        override fun removeListener(listener: Listener) {
          driver.removeListener("cashier_debts", listener = listener)
        }

        override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
            driver.executeQuery(-580_646_685,
            """
            |SELECT COALESCE(SUM(amount), 0) AS total
            |FROM cashier_debts
            |WHERE user_id = ?
            """.trimMargin(), mapper, 1) {
          bindLong(0, user_id)
        }

        override fun toString(): String = "CashierDebts.sq:getTotalByUser"
    }
}
