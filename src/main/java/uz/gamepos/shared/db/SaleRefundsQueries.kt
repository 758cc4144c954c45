/*
 * Runs the refund SQL through a SQLDelight driver. Three reads join sale_refunds to users to add
 * the refunding user's name, and two writes insert a refund or clear the table. Each read comes in
 * two forms: one takes a mapper over the twelve columns, and the other builds the matching row
 * class through that mapper. The SELECT column order must therefore match the cursor indexes.
 * Writes call notifyQueries afterward so that queries listening on the affected tables re-run.
 */
package uz.gamepos.shared.db

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement
import uz.gamepos.shared.db.saleRefunds.GetById
import uz.gamepos.shared.db.saleRefunds.GetBySale
import uz.gamepos.shared.db.saleRefunds.GetRecent

/**
 * Extends TransacterImpl, so callers can wrap insert and lastInsertId in one transaction. Every
 * statement uses the constructor's driver.
 */
class SaleRefundsQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Returns at most 50 refunds, newest first. created_at is a String, so the ordering is text
   * order. The inner JOIN drops any refund whose refunded_by has no users row. Only reason may be
   * null; a NULL in any other column fails its !! and throws.
   */
  public fun <T : Any> getRecent(mapper: (
    id: Long,
    sale_id: Long,
    total_amount: Double,
    reason: String?,
    payment_method: String,
    pay_naqd: Double,
    pay_karta: Double,
    pay_online: Double,
    refunded_by: Long,
    created_at: String,
    updated_at: String,
    refunded_by_name: String,
  ) -> T): Query<T> = Query(-1972349449, arrayOf("sale_refunds", "users"), driver, "SaleRefunds.sq",
      "getRecent", """
  |SELECT sr.id, sr.sale_id, sr.total_amount, sr.reason, sr.payment_method, sr.pay_naqd, sr.pay_karta, sr.pay_online, sr.refunded_by, sr.created_at, sr.updated_at, u.name AS refunded_by_name
  |FROM sale_refunds sr
  |JOIN users u ON sr.refunded_by = u.id
  |ORDER BY sr.created_at DESC
  |LIMIT 50
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getDouble(2)!!,
      cursor.getString(3),
      cursor.getString(4)!!,
      cursor.getDouble(5)!!,
      cursor.getDouble(6)!!,
      cursor.getDouble(7)!!,
      cursor.getLong(8)!!,
      cursor.getString(9)!!,
      cursor.getString(10)!!,
      cursor.getString(11)!!
    )
  }

  /**
   * Passes the GetRecent constructor as the mapper, with the columns in the same order.
   */
  public fun getRecent(): Query<GetRecent> = getRecent { id, sale_id, total_amount, reason,
      payment_method, pay_naqd, pay_karta, pay_online, refunded_by, created_at, updated_at,
      refunded_by_name ->
    GetRecent(
      id,
      sale_id,
      total_amount,
      reason,
      payment_method,
      pay_naqd,
      pay_karta,
      pay_online,
      refunded_by,
      created_at,
      updated_at,
      refunded_by_name
    )
  }

  /**
   * Unlike getRecent, the SQL lives in GetByIdQuery, which binds the id as a parameter on each
   * execution. The mapper reads the same twelve column indexes.
   */
  public fun <T : Any> getById(id: Long, mapper: (
    id: Long,
    sale_id: Long,
    total_amount: Double,
    reason: String?,
    payment_method: String,
    pay_naqd: Double,
    pay_karta: Double,
    pay_online: Double,
    refunded_by: Long,
    created_at: String,
    updated_at: String,
    refunded_by_name: String,
  ) -> T): Query<T> = GetByIdQuery(id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getDouble(2)!!,
      cursor.getString(3),
      cursor.getString(4)!!,
      cursor.getDouble(5)!!,
      cursor.getDouble(6)!!,
      cursor.getDouble(7)!!,
      cursor.getLong(8)!!,
      cursor.getString(9)!!,
      cursor.getString(10)!!,
      cursor.getString(11)!!
    )
  }

  /**
   * The first lambda parameter is named id_ so it does not shadow the id argument; it still
   * receives column 0.
   */
  public fun getById(id: Long): Query<GetById> = getById(id) { id_, sale_id, total_amount, reason,
      payment_method, pay_naqd, pay_karta, pay_online, refunded_by, created_at, updated_at,
      refunded_by_name ->
    GetById(
      id_,
      sale_id,
      total_amount,
      reason,
      payment_method,
      pay_naqd,
      pay_karta,
      pay_online,
      refunded_by,
      created_at,
      updated_at,
      refunded_by_name
    )
  }

  /**
   * Returns every refund of one sale, newest first. An unknown sale_id gives an empty result, not
   * an error.
   */
  public fun <T : Any> getBySale(sale_id: Long, mapper: (
    id: Long,
    sale_id: Long,
    total_amount: Double,
    reason: String?,
    payment_method: String,
    pay_naqd: Double,
    pay_karta: Double,
    pay_online: Double,
    refunded_by: Long,
    created_at: String,
    updated_at: String,
    refunded_by_name: String,
  ) -> T): Query<T> = GetBySaleQuery(sale_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getDouble(2)!!,
      cursor.getString(3),
      cursor.getString(4)!!,
      cursor.getDouble(5)!!,
      cursor.getDouble(6)!!,
      cursor.getDouble(7)!!,
      cursor.getLong(8)!!,
      cursor.getString(9)!!,
      cursor.getString(10)!!,
      cursor.getString(11)!!
    )
  }

  /**
   * sale_id_ avoids shadowing the sale_id argument, as id_ does in getById.
   */
  public fun getBySale(sale_id: Long): Query<GetBySale> = getBySale(sale_id) { id, sale_id_,
      total_amount, reason, payment_method, pay_naqd, pay_karta, pay_online, refunded_by,
      created_at, updated_at, refunded_by_name ->
    GetBySale(
      id,
      sale_id_,
      total_amount,
      reason,
      payment_method,
      pay_naqd,
      pay_karta,
      pay_online,
      refunded_by,
      created_at,
      updated_at,
      refunded_by_name
    )
  }

  /**
   * SQLite's last_insert_rowid() is per connection. It gives the new refund's id only when it runs
   * on the same connection after insert and before any other insert. It lists no tables, so no
   * change notification re-runs it.
   */
  public fun lastInsertId(): ExecutableQuery<Long> = Query(-687862780, driver, "SaleRefunds.sq",
      "lastInsertId", "SELECT last_insert_rowid()") { cursor ->
    cursor.getLong(0)!!
  }

  public fun insert(
    sale_id: Long,
    total_amount: Double,
    reason: String?,
    payment_method: String,
    pay_naqd: Double,
    pay_karta: Double,
    pay_online: Double,
    refunded_by: Long,
  ) {
    // The eight placeholders match the count passed to execute. Bind indexes start at 0 and follow
    // the column list, so reordering the columns means renumbering the binds.
    driver.execute(-130578477, """
        |INSERT INTO sale_refunds (sale_id, total_amount, reason, payment_method, pay_naqd, pay_karta, pay_online, refunded_by)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 8) {
          bindLong(0, sale_id)
          bindDouble(1, total_amount)
          bindString(2, reason)
          bindString(3, payment_method)
          bindDouble(4, pay_naqd)
          bindDouble(5, pay_karta)
          bindDouble(6, pay_online)
          bindLong(7, refunded_by)
        }
    // Wakes every query that listens on sale_refunds, which includes all three reads.
    notifyQueries(-130578477) { emit ->
      emit("sale_refunds")
    }
  }

  public fun deleteAll() {
    driver.execute(1202783388, """DELETE FROM sale_refunds""", 0)
    // Listeners on sale_refund_items are notified as well as those on sale_refunds, so queries
    // over that table also re-run after the delete.
    notifyQueries(1202783388) { emit ->
      emit("sale_refund_items")
      emit("sale_refunds")
    }
  }

  /**
   * Inner, so it can use the outer driver. The id is stored as a field and bound on every execute,
   * so a re-run after a notification reads the current rows.
   */
  private inner class GetByIdQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      // Listens on both joined tables, so a change in users also triggers a refresh.
      driver.addListener("sale_refunds", "users", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("sale_refunds", "users", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1785748882, """
    |SELECT sr.id, sr.sale_id, sr.total_amount, sr.reason, sr.payment_method, sr.pay_naqd, sr.pay_karta, sr.pay_online, sr.refunded_by, sr.created_at, sr.updated_at, u.name AS refunded_by_name
    |FROM sale_refunds sr
    |JOIN users u ON sr.refunded_by = u.id
    |WHERE sr.id = ?
    """.trimMargin(), mapper, 1) {
      bindLong(0, id)
    }

    override fun toString(): String = "SaleRefunds.sq:getById"
  }

  private inner class GetBySaleQuery<out T : Any>(
    public val sale_id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("sale_refunds", "users", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("sale_refunds", "users", listener = listener)
    }

    /**
     * Same SELECT as getById, but filtered by sale_id and ordered newest first.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1882541274, """
    |SELECT sr.id, sr.sale_id, sr.total_amount, sr.reason, sr.payment_method, sr.pay_naqd, sr.pay_karta, sr.pay_online, sr.refunded_by, sr.created_at, sr.updated_at, u.name AS refunded_by_name
    |FROM sale_refunds sr
    |JOIN users u ON sr.refunded_by = u.id
    |WHERE sr.sale_id = ?
    |ORDER BY sr.created_at DESC
    """.trimMargin(), mapper, 1) {
      bindLong(0, sale_id)
    }

    override fun toString(): String = "SaleRefunds.sq:getBySale"
  }
}
