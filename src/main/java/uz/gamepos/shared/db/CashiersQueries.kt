/*
 * Records cash-register shifts as rows of the "cashiers" table and, for the register's totals,
 * sums the payments, refunds and expenses stored in other tables from a given timestamp onward or
 * between two timestamps. Each read comes as a pair: a generic overload that reads cursor columns
 * by position and passes them to a caller's mapper, and a plain overload that feeds that mapper
 * into the matching row class. Reads with no arguments are built inline with Query and a list of
 * table names. Reads with arguments use private inner Query subclasses, which bind the values and
 * listen on the tables they read. The three writes (openCashier, closeCashier, deleteAll) each run
 * one statement and then notify listeners of "cashiers" only, so observed cashier reads re-run but
 * the sum queries, which watch other tables, do not.
 */
package uz.gamepos.shared.db

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

import uz.gamepos.shared.db.cashiers.GetById
import uz.gamepos.shared.db.cashiers.GetByUser

/**
 * Keeps no state besides the driver given to TransacterImpl; the inner query classes use that same
 * driver, and the inherited transaction support can group calls such as openCashier followed by
 * lastInsertId.
 */
public class CashiersQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Returns the shift with is_closed = 0 together with the name of the user who opened it. Cursor
   * positions 0 to 28 follow the SELECT list exactly. Only close_date, close_note and closed_by
   * are read without !!, because they can be NULL, while every other column is asserted non-null.
   * The inner JOIN drops an open shift whose opened_by has no users row. With LIMIT 1 and no ORDER
   * BY, the query does not fix which row comes back when several are open. Changes to "cashiers"
   * or "users" re-run it.
   */
  public fun <T : Any> getOpen(mapper: (
    id: Long,
    open_date: String,
    initial_cash: Double,
    initial_card: Double,
    initial_online: Double,
    cash_income: Double,
    card_income: Double,
    online_income: Double,
    cash_expense: Double,
    card_expense: Double,
    online_expense: Double,
    cash_expected: Double,
    card_expected: Double,
    online_expected: Double,
    cash_actual: Double,
    card_actual: Double,
    online_actual: Double,
    cash_diff: Double,
    card_diff: Double,
    online_diff: Double,
    cash_left: Double,
    is_closed: Long,
    close_date: String?,
    close_note: String?,
    opened_by: Long,
    closed_by: Long?,
    created_at: String,
    updated_at: String,
    opened_by_name: String,
  ) -> T): Query<T> = Query(-1_922_199_942, arrayOf("cashiers", "users"), driver, "Cashiers.sq",
      "getOpen",
      """
      |SELECT
      |    c.id, c.open_date, c.initial_cash, c.initial_card, c.initial_online, c.cash_income, c.card_income, c.online_income, c.cash_expense, c.card_expense, c.online_expense, c.cash_expected, c.card_expected, c.online_expected, c.cash_actual, c.card_actual, c.online_actual, c.cash_diff, c.card_diff, c.online_diff, c.cash_left, c.is_closed, c.close_date, c.close_note, c.opened_by, c.closed_by, c.created_at, c.updated_at,
      |    u.name AS opened_by_name
      |FROM cashiers c
      |JOIN users u ON c.opened_by = u.id
      |WHERE c.is_closed = 0
      |LIMIT 1
      """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getDouble(2)!!,
      cursor.getDouble(3)!!,
      cursor.getDouble(4)!!,
      cursor.getDouble(5)!!,
      cursor.getDouble(6)!!,
      cursor.getDouble(7)!!,
      cursor.getDouble(8)!!,
      cursor.getDouble(9)!!,
      cursor.getDouble(10)!!,
      cursor.getDouble(11)!!,
      cursor.getDouble(12)!!,
      cursor.getDouble(13)!!,
      cursor.getDouble(14)!!,
      cursor.getDouble(15)!!,
      cursor.getDouble(16)!!,
      cursor.getDouble(17)!!,
      cursor.getDouble(18)!!,
      cursor.getDouble(19)!!,
      cursor.getDouble(20)!!,
      cursor.getLong(21)!!,
      cursor.getString(22),
      cursor.getString(23),
      cursor.getLong(24)!!,
      cursor.getLong(25),
      cursor.getString(26)!!,
      cursor.getString(27)!!,
      cursor.getString(28)!!
    )
  }

  /**
   * Builds GetOpen positionally, so the constructor's argument order must stay the same as the
   * mapper's parameter order.
   */
  public fun getOpen(): Query<GetOpen> = getOpen { id, open_date, initial_cash, initial_card,
      initial_online, cash_income, card_income, online_income, cash_expense, card_expense,
      online_expense, cash_expected, card_expected, online_expected, cash_actual, card_actual,
      online_actual, cash_diff, card_diff, online_diff, cash_left, is_closed, close_date,
      close_note, opened_by, closed_by, created_at, updated_at, opened_by_name ->
    GetOpen(
      id,
      open_date,
      initial_cash,
      initial_card,
      initial_online,
      cash_income,
      card_income,
      online_income,
      cash_expense,
      card_expense,
      online_expense,
      cash_expected,
      card_expected,
      online_expected,
      cash_actual,
      card_actual,
      online_actual,
      cash_diff,
      card_diff,
      online_diff,
      cash_left,
      is_closed,
      close_date,
      close_note,
      opened_by,
      closed_by,
      created_at,
      updated_at,
      opened_by_name
    )
  }

  /**
   * COUNT(*) > 0 always yields exactly one row holding 0 or 1, so getBoolean(0)!! never sees a
   * missing row, and with no open shift the result is false.
   */
  public fun hasOpen(): Query<Boolean> = Query(-1_150_136_386, arrayOf("cashiers"), driver,
      "Cashiers.sq", "hasOpen", """
      |SELECT COUNT(*) > 0
      |FROM cashiers
      |WHERE is_closed = 0
      """.trimMargin()) { cursor ->
    cursor.getBoolean(0)!!
  }

  /**
   * Sums the three payment columns over game sessions that have ended, at or after ended_at. The
   * comparison is textual, so it follows time order only when the bound string and the stored
   * values share one fixed-width layout, such as the 'YYYY-MM-DD HH:MM:SS' text that
   * datetime('now','localtime') writes elsewhere in this class. A null ended_at makes the
   * comparison never true, so all three totals come back as 0.
   */
  public fun <T : Any> getSessionIncomeSince(ended_at: String?, mapper: (
    total_naqd: Double,
    total_karta: Double,
    total_online: Double,
  ) -> T): Query<T> = GetSessionIncomeSinceQuery(ended_at) { cursor ->
    mapper(
      cursor.getDouble(0)!!,
      cursor.getDouble(1)!!,
      cursor.getDouble(2)!!
    )
  }

  /**
   * Packs the three sums into GetSessionIncomeSince in the order total_naqd, total_karta,
   * total_online.
   */
  public fun getSessionIncomeSince(ended_at: String?): Query<GetSessionIncomeSince> =
      getSessionIncomeSince(ended_at) { total_naqd, total_karta, total_online ->
    GetSessionIncomeSince(
      total_naqd,
      total_karta,
      total_online
    )
  }

  /**
   * Sums payments of paid sales (is_paid = 1) that have no game_session_id, created at or after
   * created_at. getSessionSaleIncomeSince takes the IS NOT NULL side, so adding the two results
   * counts every paid sale in the range exactly once.
   */
  public fun <T : Any> getDirectSaleIncomeSince(created_at: String, mapper: (
    total_naqd: Double,
    total_karta: Double,
    total_online: Double,
  ) -> T): Query<T> = GetDirectSaleIncomeSinceQuery(created_at) { cursor ->
    mapper(
      cursor.getDouble(0)!!,
      cursor.getDouble(1)!!,
      cursor.getDouble(2)!!
    )
  }

  /**
   * Same column order as the generic overload: index 0 is total_naqd, 1 is total_karta, 2 is
   * total_online.
   */
  public fun getDirectSaleIncomeSince(created_at: String): Query<GetDirectSaleIncomeSince> =
      getDirectSaleIncomeSince(created_at) { total_naqd, total_karta, total_online ->
    GetDirectSaleIncomeSince(
      total_naqd,
      total_karta,
      total_online
    )
  }

  /**
   * Counterpart of getDirectSaleIncomeSince for paid sales that are tied to a game session.
   */
  public fun <T : Any> getSessionSaleIncomeSince(created_at: String, mapper: (
    total_naqd: Double,
    total_karta: Double,
    total_online: Double,
  ) -> T): Query<T> = GetSessionSaleIncomeSinceQuery(created_at) { cursor ->
    mapper(
      cursor.getDouble(0)!!,
      cursor.getDouble(1)!!,
      cursor.getDouble(2)!!
    )
  }

  public fun getSessionSaleIncomeSince(created_at: String): Query<GetSessionSaleIncomeSince> =
      getSessionSaleIncomeSince(created_at) { total_naqd, total_karta, total_online ->
    GetSessionSaleIncomeSince(
      total_naqd,
      total_karta,
      total_online
    )
  }

  /**
   * Sums refund payments created at or after created_at, across all refunds with no further
   * filter. The totals come back as summed with no sign applied, so any deduction from income is
   * done by the caller.
   */
  public fun <T : Any> getRefundsSince(created_at: String, mapper: (
    total_naqd: Double,
    total_karta: Double,
    total_online: Double,
  ) -> T): Query<T> = GetRefundsSinceQuery(created_at) { cursor ->
    mapper(
      cursor.getDouble(0)!!,
      cursor.getDouble(1)!!,
      cursor.getDouble(2)!!
    )
  }

  public fun getRefundsSince(created_at: String): Query<GetRefundsSince> = getRefundsSince(created_at)
      { total_naqd, total_karta, total_online ->
    GetRefundsSince(
      total_naqd,
      total_karta,
      total_online
    )
  }

  /**
   * Like getSessionIncomeSince, but with both bounds inclusive. If the two bounds are equal, only
   * sessions ending at exactly that text match. If the lower bound sorts after the upper, or
   * either bound is null, no rows match and every total is 0.
   */
  public fun <T : Any> getSessionIncomeBetween(ended_at: String?, ended_at_: String?, mapper: (
    total_naqd: Double,
    total_karta: Double,
    total_online: Double,
  ) -> T): Query<T> = GetSessionIncomeBetweenQuery(ended_at, ended_at_) { cursor ->
    mapper(
      cursor.getDouble(0)!!,
      cursor.getDouble(1)!!,
      cursor.getDouble(2)!!
    )
  }

  public fun getSessionIncomeBetween(ended_at: String?, ended_at_: String?):
      Query<GetSessionIncomeBetween> = getSessionIncomeBetween(ended_at, ended_at_) {
      total_naqd, total_karta, total_online ->
    GetSessionIncomeBetween(
      total_naqd,
      total_karta,
      total_online
    )
  }

  /**
   * Paid sales without a game session, created between the two inclusive bounds. created_at is the
   * lower bound and created_at_ is the upper, bound in that order.
   */
  public fun <T : Any> getDirectSaleIncomeBetween(
    created_at: String,
    created_at_: String,
    mapper: (
      total_naqd: Double,
      total_karta: Double,
      total_online: Double,
    ) -> T,
  ): Query<T> = GetDirectSaleIncomeBetweenQuery(created_at, created_at_) { cursor ->
    mapper(
      cursor.getDouble(0)!!,
      cursor.getDouble(1)!!,
      cursor.getDouble(2)!!
    )
  }

  public fun getDirectSaleIncomeBetween(created_at: String, created_at_: String):
      Query<GetDirectSaleIncomeBetween> = getDirectSaleIncomeBetween(created_at, created_at_) {
      total_naqd, total_karta, total_online ->
    GetDirectSaleIncomeBetween(
      total_naqd,
      total_karta,
      total_online
    )
  }

  /**
   * Paid sales tied to a game session within the inclusive range. Added to
   * getDirectSaleIncomeBetween for the same bounds, it covers every paid sale in the range once.
   */
  public fun <T : Any> getSessionSaleIncomeBetween(
    created_at: String,
    created_at_: String,
    mapper: (
      total_naqd: Double,
      total_karta: Double,
      total_online: Double,
    ) -> T,
  ): Query<T> = GetSessionSaleIncomeBetweenQuery(created_at, created_at_) { cursor ->
    mapper(
      cursor.getDouble(0)!!,
      cursor.getDouble(1)!!,
      cursor.getDouble(2)!!
    )
  }

  public fun getSessionSaleIncomeBetween(created_at: String, created_at_: String):
      Query<GetSessionSaleIncomeBetween> = getSessionSaleIncomeBetween(created_at, created_at_) {
      total_naqd, total_karta, total_online ->
    GetSessionSaleIncomeBetween(
      total_naqd,
      total_karta,
      total_online
    )
  }

  /**
   * Refund payments within the inclusive created_at range, summed per payment column with no
   * filter on the sale or session.
   */
  public fun <T : Any> getRefundsBetween(
    created_at: String,
    created_at_: String,
    mapper: (
      total_naqd: Double,
      total_karta: Double,
      total_online: Double,
    ) -> T,
  ): Query<T> = GetRefundsBetweenQuery(created_at, created_at_) { cursor ->
    mapper(
      cursor.getDouble(0)!!,
      cursor.getDouble(1)!!,
      cursor.getDouble(2)!!
    )
  }

  public fun getRefundsBetween(created_at: String, created_at_: String): Query<GetRefundsBetween> =
      getRefundsBetween(created_at, created_at_) { total_naqd, total_karta, total_online ->
    GetRefundsBetween(
      total_naqd,
      total_karta,
      total_online
    )
  }

  /**
   * Splits expense amounts into three totals by their payment_method text; only expenses with a
   * cashier_id are counted. For example, rows (naqd, 100), (karta, 50) and (naqd, 20) give 120, 50
   * and 0. A row with any other payment_method value adds to none of the three.
   */
  public fun <T : Any> getExpensesSince(created_at: String, mapper: (
    total_naqd: Double,
    total_karta: Double,
    total_online: Double,
  ) -> T): Query<T> = GetExpensesSinceQuery(created_at) { cursor ->
    mapper(
      cursor.getDouble(0)!!,
      cursor.getDouble(1)!!,
      cursor.getDouble(2)!!
    )
  }

  public fun getExpensesSince(created_at: String): Query<GetExpensesSince> =
      getExpensesSince(created_at) { total_naqd, total_karta, total_online ->
    GetExpensesSince(
      total_naqd,
      total_karta,
      total_online
    )
  }

  /**
   * Reads cash_left from the closed shift whose close_date sorts last as text. When no shift has
   * been closed, the query returns no row: executeAsOne would then throw, while executeAsOneOrNull
   * returns null.
   */
  public fun getLastCashLeft(): Query<Double> = Query(2_030_433_984, arrayOf("cashiers"), driver,
      "Cashiers.sq", "getLastCashLeft", """
      |SELECT cash_left FROM cashiers WHERE is_closed = 1 ORDER BY close_date DESC LIMIT 1
      """.trimMargin()) { cursor ->
    cursor.getDouble(0)!!
  }

  /**
   * One page of all shifts, newest created_at first, with the names of the opener and, if any, the
   * closer. value is bound as LIMIT and value_ as OFFSET, so value = 20 and value_ = 40 gives the
   * 41st to 60th newest rows. Position 29 (closed_by_name) is nullable because of the LEFT JOIN.
   */
  public fun <T : Any> getAllCashiers(
    value: Long,
    value_: Long,
    mapper: (
      id: Long,
      open_date: String,
      initial_cash: Double,
      initial_card: Double,
      initial_online: Double,
      cash_income: Double,
      card_income: Double,
      online_income: Double,
      cash_expense: Double,
      card_expense: Double,
      online_expense: Double,
      cash_expected: Double,
      card_expected: Double,
      online_expected: Double,
      cash_actual: Double,
      card_actual: Double,
      online_actual: Double,
      cash_diff: Double,
      card_diff: Double,
      online_diff: Double,
      cash_left: Double,
      is_closed: Long,
      close_date: String?,
      close_note: String?,
      opened_by: Long,
      closed_by: Long?,
      created_at: String,
      updated_at: String,
      opened_by_name: String,
      closed_by_name: String?,
    ) -> T,
  ): Query<T> = GetAllCashiersQuery(value, value_) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getDouble(2)!!,
      cursor.getDouble(3)!!,
      cursor.getDouble(4)!!,
      cursor.getDouble(5)!!,
      cursor.getDouble(6)!!,
      cursor.getDouble(7)!!,
      cursor.getDouble(8)!!,
      cursor.getDouble(9)!!,
      cursor.getDouble(10)!!,
      cursor.getDouble(11)!!,
      cursor.getDouble(12)!!,
      cursor.getDouble(13)!!,
      cursor.getDouble(14)!!,
      cursor.getDouble(15)!!,
      cursor.getDouble(16)!!,
      cursor.getDouble(17)!!,
      cursor.getDouble(18)!!,
      cursor.getDouble(19)!!,
      cursor.getDouble(20)!!,
      cursor.getLong(21)!!,
      cursor.getString(22),
      cursor.getString(23),
      cursor.getLong(24)!!,
      cursor.getLong(25),
      cursor.getString(26)!!,
      cursor.getString(27)!!,
      cursor.getString(28)!!,
      cursor.getString(29)
    )
  }

  /**
   * The parameters are only renamed here; the first is still the LIMIT and the second the OFFSET.
   */
  public fun getAllCashiers(value_: Long, value__: Long): Query<GetAllCashiers> =
      getAllCashiers(value_, value__) { id, open_date, initial_cash, initial_card, initial_online,
      cash_income, card_income, online_income, cash_expense, card_expense, online_expense,
      cash_expected, card_expected, online_expected, cash_actual, card_actual, online_actual,
      cash_diff, card_diff, online_diff, cash_left, is_closed, close_date, close_note, opened_by,
      closed_by, created_at, updated_at, opened_by_name, closed_by_name ->
    GetAllCashiers(
      id,
      open_date,
      initial_cash,
      initial_card,
      initial_online,
      cash_income,
      card_income,
      online_income,
      cash_expense,
      card_expense,
      online_expense,
      cash_expected,
      card_expected,
      online_expected,
      cash_actual,
      card_actual,
      online_actual,
      cash_diff,
      card_diff,
      online_diff,
      cash_left,
      is_closed,
      close_date,
      close_note,
      opened_by,
      closed_by,
      created_at,
      updated_at,
      opened_by_name,
      closed_by_name
    )
  }

  /**
   * Returns every shift row, all 28 columns, in ascending id order, with no join. Unlike the other
   * full-row reads, it therefore includes shifts whose opener has no users row, and it listens
   * only on "cashiers".
   */
  public fun <T : Any> getAllForSync(mapper: (
    id: Long,
    open_date: String,
    initial_cash: Double,
    initial_card: Double,
    initial_online: Double,
    cash_income: Double,
    card_income: Double,
    online_income: Double,
    cash_expense: Double,
    card_expense: Double,
    online_expense: Double,
    cash_expected: Double,
    card_expected: Double,
    online_expected: Double,
    cash_actual: Double,
    card_actual: Double,
    online_actual: Double,
    cash_diff: Double,
    card_diff: Double,
    online_diff: Double,
    cash_left: Double,
    is_closed: Long,
    close_date: String?,
    close_note: String?,
    opened_by: Long,
    closed_by: Long?,
    created_at: String,
    updated_at: String,
  ) -> T): Query<T> = Query(-1_674_294_701, arrayOf("cashiers"), driver, "Cashiers.sq",
      "getAllForSync", """
      |SELECT cashiers.id, cashiers.open_date, cashiers.initial_cash, cashiers.initial_card, cashiers.initial_online, cashiers.cash_income, cashiers.card_income, cashiers.online_income, cashiers.cash_expense, cashiers.card_expense, cashiers.online_expense, cashiers.cash_expected, cashiers.card_expected, cashiers.online_expected, cashiers.cash_actual, cashiers.card_actual, cashiers.online_actual, cashiers.cash_diff, cashiers.card_diff, cashiers.online_diff, cashiers.cash_left, cashiers.is_closed, cashiers.close_date, cashiers.close_note, cashiers.opened_by, cashiers.closed_by, cashiers.created_at, cashiers.updated_at FROM cashiers ORDER BY id
      """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getDouble(2)!!,
      cursor.getDouble(3)!!,
      cursor.getDouble(4)!!,
      cursor.getDouble(5)!!,
      cursor.getDouble(6)!!,
      cursor.getDouble(7)!!,
      cursor.getDouble(8)!!,
      cursor.getDouble(9)!!,
      cursor.getDouble(10)!!,
      cursor.getDouble(11)!!,
      cursor.getDouble(12)!!,
      cursor.getDouble(13)!!,
      cursor.getDouble(14)!!,
      cursor.getDouble(15)!!,
      cursor.getDouble(16)!!,
      cursor.getDouble(17)!!,
      cursor.getDouble(18)!!,
      cursor.getDouble(19)!!,
      cursor.getDouble(20)!!,
      cursor.getLong(21)!!,
      cursor.getString(22),
      cursor.getString(23),
      cursor.getLong(24)!!,
      cursor.getLong(25),
      cursor.getString(26)!!,
      cursor.getString(27)!!
    )
  }

  /**
   * Maps onto the plain Cashiers row class, which has no name columns.
   */
  public fun getAllForSync(): Query<Cashiers> = getAllForSync { id, open_date, initial_cash,
      initial_card, initial_online, cash_income, card_income, online_income, cash_expense,
      card_expense, online_expense, cash_expected, card_expected, online_expected, cash_actual,
      card_actual, online_actual, cash_diff, card_diff, online_diff, cash_left, is_closed,
      close_date, close_note, opened_by, closed_by, created_at, updated_at ->
    Cashiers(
      id,
      open_date,
      initial_cash,
      initial_card,
      initial_online,
      cash_income,
      card_income,
      online_income,
      cash_expense,
      card_expense,
      online_expense,
      cash_expected,
      card_expected,
      online_expected,
      cash_actual,
      card_actual,
      online_actual,
      cash_diff,
      card_diff,
      online_diff,
      cash_left,
      is_closed,
      close_date,
      close_note,
      opened_by,
      closed_by,
      created_at,
      updated_at
    )
  }

  /**
   * Looks up shifts by id with the same joined columns as getAllCashiers. A missing id or a
   * missing opener row yields no row, and a still-open shift has a null closed_by_name.
   */
  public fun <T : Any> getById(id: Long, mapper: (
    id: Long,
    open_date: String,
    initial_cash: Double,
    initial_card: Double,
    initial_online: Double,
    cash_income: Double,
    card_income: Double,
    online_income: Double,
    cash_expense: Double,
    card_expense: Double,
    online_expense: Double,
    cash_expected: Double,
    card_expected: Double,
    online_expected: Double,
    cash_actual: Double,
    card_actual: Double,
    online_actual: Double,
    cash_diff: Double,
    card_diff: Double,
    online_diff: Double,
    cash_left: Double,
    is_closed: Long,
    close_date: String?,
    close_note: String?,
    opened_by: Long,
    closed_by: Long?,
    created_at: String,
    updated_at: String,
    opened_by_name: String,
    closed_by_name: String?,
  ) -> T): Query<T> = GetByIdQuery(id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getDouble(2)!!,
      cursor.getDouble(3)!!,
      cursor.getDouble(4)!!,
      cursor.getDouble(5)!!,
      cursor.getDouble(6)!!,
      cursor.getDouble(7)!!,
      cursor.getDouble(8)!!,
      cursor.getDouble(9)!!,
      cursor.getDouble(10)!!,
      cursor.getDouble(11)!!,
      cursor.getDouble(12)!!,
      cursor.getDouble(13)!!,
      cursor.getDouble(14)!!,
      cursor.getDouble(15)!!,
      cursor.getDouble(16)!!,
      cursor.getDouble(17)!!,
      cursor.getDouble(18)!!,
      cursor.getDouble(19)!!,
      cursor.getDouble(20)!!,
      cursor.getLong(21)!!,
      cursor.getString(22),
      cursor.getString(23),
      cursor.getLong(24)!!,
      cursor.getLong(25),
      cursor.getString(26)!!,
      cursor.getString(27)!!,
      cursor.getString(28)!!,
      cursor.getString(29)
    )
  }

  /**
   * The lambda's first parameter is named id_ so that it does not shadow the id argument of the
   * method.
   */
  public fun getById(id: Long): Query<GetById> = getById(id) { id_, open_date, initial_cash,
      initial_card, initial_online, cash_income, card_income, online_income, cash_expense,
      card_expense, online_expense, cash_expected, card_expected, online_expected, cash_actual,
      card_actual, online_actual, cash_diff, card_diff, online_diff, cash_left, is_closed,
      close_date, close_note, opened_by, closed_by, created_at, updated_at, opened_by_name,
      closed_by_name ->
    GetById(
      id_,
      open_date,
      initial_cash,
      initial_card,
      initial_online,
      cash_income,
      card_income,
      online_income,
      cash_expense,
      card_expense,
      online_expense,
      cash_expected,
      card_expected,
      online_expected,
      cash_actual,
      card_actual,
      online_actual,
      cash_diff,
      card_diff,
      online_diff,
      cash_left,
      is_closed,
      close_date,
      close_note,
      opened_by,
      closed_by,
      created_at,
      updated_at,
      opened_by_name,
      closed_by_name
    )
  }

  /**
   * Counts game sessions with ended_at still NULL; the aggregate always returns one row, 0 when
   * none are active. It listens on "game_sessions", so the writes in this class never re-run it.
   */
  public fun countActiveSessions(): Query<Long> = Query(-1_514_988_180, arrayOf("game_sessions"),
      driver, "Cashiers.sq", "countActiveSessions", """
      |SELECT COUNT(*)
      |FROM game_sessions
      |WHERE ended_at IS NULL
      """.trimMargin()) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Returns shifts where opened_by equals the first argument or closed_by matches the second,
   * newest created_at first. With closed_by null the filter becomes closed_by IS NULL, so
   * getByUser(5, null) returns every shift opened by 5 plus every shift not yet closed by anyone.
   */
  public fun <T : Any> getByUser(
    opened_by: Long,
    closed_by: Long?,
    mapper: (
      id: Long,
      open_date: String,
      initial_cash: Double,
      initial_card: Double,
      initial_online: Double,
      cash_income: Double,
      card_income: Double,
      online_income: Double,
      cash_expense: Double,
      card_expense: Double,
      online_expense: Double,
      cash_expected: Double,
      card_expected: Double,
      online_expected: Double,
      cash_actual: Double,
      card_actual: Double,
      online_actual: Double,
      cash_diff: Double,
      card_diff: Double,
      online_diff: Double,
      cash_left: Double,
      is_closed: Long,
      close_date: String?,
      close_note: String?,
      opened_by: Long,
      closed_by: Long?,
      created_at: String,
      updated_at: String,
      opened_by_name: String,
      closed_by_name: String?,
    ) -> T,
  ): Query<T> = GetByUserQuery(opened_by, closed_by) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getDouble(2)!!,
      cursor.getDouble(3)!!,
      cursor.getDouble(4)!!,
      cursor.getDouble(5)!!,
      cursor.getDouble(6)!!,
      cursor.getDouble(7)!!,
      cursor.getDouble(8)!!,
      cursor.getDouble(9)!!,
      cursor.getDouble(10)!!,
      cursor.getDouble(11)!!,
      cursor.getDouble(12)!!,
      cursor.getDouble(13)!!,
      cursor.getDouble(14)!!,
      cursor.getDouble(15)!!,
      cursor.getDouble(16)!!,
      cursor.getDouble(17)!!,
      cursor.getDouble(18)!!,
      cursor.getDouble(19)!!,
      cursor.getDouble(20)!!,
      cursor.getLong(21)!!,
      cursor.getString(22),
      cursor.getString(23),
      cursor.getLong(24)!!,
      cursor.getLong(25),
      cursor.getString(26)!!,
      cursor.getString(27)!!,
      cursor.getString(28)!!,
      cursor.getString(29)
    )
  }

  /**
   * opened_by_ and closed_by_ in the lambda avoid shadowing the method's own opened_by and
   * closed_by.
   */
  public fun getByUser(opened_by: Long, closed_by: Long?): Query<GetByUser> = getByUser(opened_by,
      closed_by) { id, open_date, initial_cash, initial_card, initial_online, cash_income,
      card_income, online_income, cash_expense, card_expense, online_expense, cash_expected,
      card_expected, online_expected, cash_actual, card_actual, online_actual, cash_diff,
      card_diff, online_diff, cash_left, is_closed, close_date, close_note, opened_by_, closed_by_,
      created_at, updated_at, opened_by_name, closed_by_name ->
    GetByUser(
      id,
      open_date,
      initial_cash,
      initial_card,
      initial_online,
      cash_income,
      card_income,
      online_income,
      cash_expense,
      card_expense,
      online_expense,
      cash_expected,
      card_expected,
      online_expected,
      cash_actual,
      card_actual,
      online_actual,
      cash_diff,
      card_diff,
      online_diff,
      cash_left,
      is_closed,
      close_date,
      close_note,
      opened_by_,
      closed_by_,
      created_at,
      updated_at,
      opened_by_name,
      closed_by_name
    )
  }

  /**
   * Counts only shifts whose opened_by matches, so a shift the user closed but did not open is
   * counted here yet returned by getByUser.
   */
  public fun countByUser(opened_by: Long): Query<Long> = CountByUserQuery(opened_by) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * last_insert_rowid() reports the last insert on the connection that runs it. It has no table
   * keys and cannot be observed, so it gives the new shift's id only when run on the same
   * connection right after openCashier, for example inside one transaction.
   */
  public fun lastInsertId(): ExecutableQuery<Long> = Query(1_386_333_936, driver, "Cashiers.sq",
      "lastInsertId", "SELECT last_insert_rowid()") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Inserts a new shift with its starting cash, card and online amounts and its opener. The
   * statement does not check for an already open shift; hasOpen can be checked before calling.
   */
  public fun openCashier(
    initial_cash: Double,
    initial_card: Double,
    initial_online: Double,
    opened_by: Long,
  ) {
    // open_date comes from SQLite's local clock, not from the caller; every column not listed gets
    // the table's default value.
    driver.execute(-1_637_308_461, """
        |INSERT INTO cashiers (open_date, initial_cash, initial_card, initial_online, opened_by)
        |VALUES (datetime('now','localtime'), ?, ?, ?, ?)
        """.trimMargin(), 4) {
          // Bind indexes are zero-based and follow the order of the ? placeholders in VALUES, so
          // reordering the columns means reordering these calls.
          bindDouble(0, initial_cash)
          bindDouble(1, initial_card)
          bindDouble(2, initial_online)
          bindLong(3, opened_by)
        }
    // Uses the same numeric identifier as the execute call above and emits only "cashiers", so
    // getOpen, hasOpen and the other cashier reads re-run.
    notifyQueries(-1_637_308_461) { emit ->
      emit("cashiers")
    }
  }

  /**
   * Closes the shift with the given id and stores the figures the caller has already worked out;
   * this statement does no arithmetic, so expected, diff and left values are taken exactly as
   * passed. An id that matches no row updates nothing, and no error is raised.
   */
  public fun closeCashier(
    cash_income: Double,
    card_income: Double,
    online_income: Double,
    cash_expense: Double,
    card_expense: Double,
    online_expense: Double,
    cash_expected: Double,
    card_expected: Double,
    online_expected: Double,
    cash_actual: Double,
    card_actual: Double,
    online_actual: Double,
    cash_diff: Double,
    card_diff: Double,
    online_diff: Double,
    cash_left: Double,
    close_note: String?,
    closed_by: Long?,
    id: Long,
  ) {
    // is_closed, close_date and updated_at are set by the statement itself. Once this runs,
    // getOpen and hasOpen no longer see the row, and getLastCashLeft can return its cash_left.
    driver.execute(1_774_895_665, """
        |UPDATE cashiers SET
        |    cash_income = ?,
        |    card_income = ?,
        |    online_income = ?,
        |    cash_expense = ?,
        |    card_expense = ?,
        |    online_expense = ?,
        |    cash_expected = ?,
        |    card_expected = ?,
        |    online_expected = ?,
        |    cash_actual = ?,
        |    card_actual = ?,
        |    online_actual = ?,
        |    cash_diff = ?,
        |    card_diff = ?,
        |    online_diff = ?,
        |    cash_left = ?,
        |    is_closed = 1,
        |    close_date = datetime('now','localtime'),
        |    close_note = ?,
        |    closed_by = ?,
        |    updated_at = datetime('now','localtime')
        |WHERE id = ?
        """.trimMargin(), 19) {
          // Indexes 0 to 15 fill the sixteen amount placeholders in SET order. Index 16 is
          // close_note, 17 is closed_by and 18 is the id in WHERE, which adds up to the 19 passed
          // above.
          bindDouble(0, cash_income)
          bindDouble(1, card_income)
          bindDouble(2, online_income)
          bindDouble(3, cash_expense)
          bindDouble(4, card_expense)
          bindDouble(5, online_expense)
          bindDouble(6, cash_expected)
          bindDouble(7, card_expected)
          bindDouble(8, online_expected)
          bindDouble(9, cash_actual)
          bindDouble(10, card_actual)
          bindDouble(11, online_actual)
          bindDouble(12, cash_diff)
          bindDouble(13, card_diff)
          bindDouble(14, online_diff)
          bindDouble(15, cash_left)
          // A null note is stored as NULL.
          bindString(16, close_note)
          // A null closed_by stores NULL, and the LEFT JOIN in the read queries then gives a null
          // closed_by_name.
          bindLong(17, closed_by)
          bindLong(18, id)
        }
    // Only "cashiers" is announced. The users table is not written here, so readers that also
    // watch "users" are re-run through their "cashiers" key.
    notifyQueries(1_774_895_665) { emit ->
      emit("cashiers")
    }
  }

  /**
   * Removes every shift row in a single statement with no parameters, then notifies the "cashiers"
   * readers.
   */
  public fun deleteAll() {
    driver.execute(-1_442_377_424, """DELETE FROM cashiers""", 0)
    notifyQueries(-1_442_377_424) { emit ->
      emit("cashiers")
    }
  }

  /**
   * Holds the bound lower ended_at for getSessionIncomeSince. As an inner class it uses the outer
   * driver, and it listens on game_sessions, the only table its SQL reads.
   */
  private inner class GetSessionIncomeSinceQuery<out T : Any>(
    public val ended_at: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * The table name here must match the table in the SQL, or changes to that table would not
     * reach the query's listeners.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("game_sessions", listener = listener)
    }

    /**
     * Removal must name the same table as addListener, or the listener would stay registered.
     */
    override fun removeListener(listener: Listener) {
      driver.removeListener("game_sessions", listener = listener)
    }

    /**
     * The trailing 1 is the number of placeholders and must match the single ? in the SQL.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_500_831_029, """
    |SELECT
    |    COALESCE(SUM(gs.pay_naqd), 0) AS total_naqd,
    |    COALESCE(SUM(gs.pay_karta), 0) AS total_karta,
    |    COALESCE(SUM(gs.pay_online), 0) AS total_online
    |FROM game_sessions gs
    |WHERE gs.ended_at IS NOT NULL
    |  AND gs.ended_at >= ?
    """.trimMargin(), mapper, 1) {
      // A null ended_at binds SQL NULL, which makes every total 0 as described on the public
      // method.
      bindString(0, ended_at)
    }

    override fun toString(): String = "Cashiers.sq:getSessionIncomeSince"
  }

  /**
   * Holds the lower created_at for direct-sale income and listens on the sales table.
   */
  private inner class GetDirectSaleIncomeSinceQuery<out T : Any>(
    public val created_at: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("sales", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("sales", listener = listener)
    }

    /**
     * COALESCE turns the NULL that SUM gives over no rows into 0, so cursor.getDouble(n)!! in the
     * public mapper never meets a null.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1_744_990_961, """
    |SELECT
    |    COALESCE(SUM(s.pay_naqd), 0) AS total_naqd,
    |    COALESCE(SUM(s.pay_karta), 0) AS total_karta,
    |    COALESCE(SUM(s.pay_online), 0) AS total_online
    |FROM sales s
    |WHERE s.is_paid = 1
    |  AND s.game_session_id IS NULL
    |  AND s.created_at >= ?
    """.trimMargin(), mapper, 1) {
      bindString(0, created_at)
    }

    /**
     * Label of the form file:query, used when the query is printed.
     */
    override fun toString(): String = "Cashiers.sq:getDirectSaleIncomeSince"
  }

  /**
   * Holds the lower created_at for session-linked sale income; it listens on sales rather than
   * game_sessions because only sales is read.
   */
  private inner class GetSessionSaleIncomeSinceQuery<out T : Any>(
    public val created_at: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("sales", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("sales", listener = listener)
    }

    /**
     * Differs from the direct-sale query only in game_session_id IS NOT NULL.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_694_401_788, """
    |SELECT
    |    COALESCE(SUM(s.pay_naqd), 0) AS total_naqd,
    |    COALESCE(SUM(s.pay_karta), 0) AS total_karta,
    |    COALESCE(SUM(s.pay_online), 0) AS total_online
    |FROM sales s
    |WHERE s.is_paid = 1
    |  AND s.game_session_id IS NOT NULL
    |  AND s.created_at >= ?
    """.trimMargin(), mapper, 1) {
      bindString(0, created_at)
    }

    override fun toString(): String = "Cashiers.sq:getSessionSaleIncomeSince"
  }

  /**
   * Holds the lower created_at for refunds and listens on sale_refunds.
   */
  private inner class GetRefundsSinceQuery<out T : Any>(
    public val created_at: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("sale_refunds", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("sale_refunds", listener = listener)
    }

    /**
     * With no refunds in range, each SUM is NULL and COALESCE returns 0.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(934_735_919, """
    |SELECT
    |    COALESCE(SUM(sr.pay_naqd), 0) AS total_naqd,
    |    COALESCE(SUM(sr.pay_karta), 0) AS total_karta,
    |    COALESCE(SUM(sr.pay_online), 0) AS total_online
    |FROM sale_refunds sr
    |WHERE sr.created_at >= ?
    """.trimMargin(), mapper, 1) {
      bindString(0, created_at)
    }

    override fun toString(): String = "Cashiers.sq:getRefundsSince"
  }

  /**
   * Holds both ended_at bounds, lower first, and listens on game_sessions.
   */
  private inner class GetSessionIncomeBetweenQuery<out T : Any>(
    public val ended_at: String?,
    public val ended_at_: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("game_sessions", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("game_sessions", listener = listener)
    }

    /**
     * Two placeholders, bound as the lower then the upper limit, both inclusive.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_500_644_519, """
    |SELECT
    |    COALESCE(SUM(gs.pay_naqd), 0) AS total_naqd,
    |    COALESCE(SUM(gs.pay_karta), 0) AS total_karta,
    |    COALESCE(SUM(gs.pay_online), 0) AS total_online
    |FROM game_sessions gs
    |WHERE gs.ended_at IS NOT NULL
    |  AND gs.ended_at >= ?
    |  AND gs.ended_at <= ?
    """.trimMargin(), mapper, 2) {
      // Either null bind leaves the range empty, so the result is three zeros.
      bindString(0, ended_at)
      bindString(1, ended_at_)
    }

    override fun toString(): String = "Cashiers.sq:getSessionIncomeBetween"
  }

  /**
   * Holds the created_at bounds for direct-sale income in a range and listens on sales.
   */
  private inner class GetDirectSaleIncomeBetweenQuery<out T : Any>(
    public val created_at: String,
    public val created_at_: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("sales", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("sales", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-411_969_025, """
    |SELECT
    |    COALESCE(SUM(s.pay_naqd), 0) AS total_naqd,
    |    COALESCE(SUM(s.pay_karta), 0) AS total_karta,
    |    COALESCE(SUM(s.pay_online), 0) AS total_online
    |FROM sales s
    |WHERE s.is_paid = 1
    |  AND s.game_session_id IS NULL
    |  AND s.created_at >= ?
    |  AND s.created_at <= ?
    """.trimMargin(), mapper, 2) {
      // Index 0 is the >= bound and index 1 the <= bound; swapping them would turn most ranges
      // empty.
      bindString(0, created_at)
      bindString(1, created_at_)
    }

    override fun toString(): String = "Cashiers.sq:getDirectSaleIncomeBetween"
  }

  /**
   * Holds the created_at bounds for session-linked sale income in a range and listens on sales.
   */
  private inner class GetSessionSaleIncomeBetweenQuery<out T : Any>(
    public val created_at: String,
    public val created_at_: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("sales", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("sales", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1_456_417_106, """
    |SELECT
    |    COALESCE(SUM(s.pay_naqd), 0) AS total_naqd,
    |    COALESCE(SUM(s.pay_karta), 0) AS total_karta,
    |    COALESCE(SUM(s.pay_online), 0) AS total_online
    |FROM sales s
    |WHERE s.is_paid = 1
    |  AND s.game_session_id IS NOT NULL
    |  AND s.created_at >= ?
    |  AND s.created_at <= ?
    """.trimMargin(), mapper, 2) {
      bindString(0, created_at)
      bindString(1, created_at_)
    }

    override fun toString(): String = "Cashiers.sq:getSessionSaleIncomeBetween"
  }

  /**
   * Holds the created_at bounds for refunds in a range and listens on sale_refunds.
   */
  private inner class GetRefundsBetweenQuery<out T : Any>(
    public val created_at: String,
    public val created_at_: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("sale_refunds", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("sale_refunds", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_677_983_811, """
    |SELECT
    |    COALESCE(SUM(sr.pay_naqd), 0) AS total_naqd,
    |    COALESCE(SUM(sr.pay_karta), 0) AS total_karta,
    |    COALESCE(SUM(sr.pay_online), 0) AS total_online
    |FROM sale_refunds sr
    |WHERE sr.created_at >= ?
    |  AND sr.created_at <= ?
    """.trimMargin(), mapper, 2) {
      bindString(0, created_at)
      bindString(1, created_at_)
    }

    override fun toString(): String = "Cashiers.sq:getRefundsBetween"
  }

  /**
   * Holds the lower created_at for the expense totals and listens on expenses.
   */
  private inner class GetExpensesSinceQuery<out T : Any>(
    public val created_at: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("expenses", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("expenses", listener = listener)
    }

    /**
     * Each CASE gives 0 for rows of other methods, so the three sums stay separate within a single
     * scan.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(671_368_879, """
    |SELECT
    |    COALESCE(SUM(CASE WHEN e.payment_method = 'naqd' THEN e.amount ELSE 0 END), 0) AS total_naqd,
    |    COALESCE(SUM(CASE WHEN e.payment_method = 'karta' THEN e.amount ELSE 0 END), 0) AS total_karta,
    |    COALESCE(SUM(CASE WHEN e.payment_method = 'online' THEN e.amount ELSE 0 END), 0) AS total_online
    |FROM expenses e
    |WHERE e.created_at >= ? AND e.cashier_id IS NOT NULL
    """.trimMargin(), mapper, 1) {
      bindString(0, created_at)
    }

    override fun toString(): String = "Cashiers.sq:getExpensesSince"
  }

  /**
   * Holds the page size (value) and the row offset (value_). It listens on both joined tables, so
   * renaming a user also refreshes the listed names.
   */
  private inner class GetAllCashiersQuery<out T : Any>(
    public val value: Long,
    public val value_: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("cashiers", "users", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("cashiers", "users", listener = listener)
    }

    /**
     * The inner JOIN on u1 drops shifts whose opener is missing, while the LEFT JOIN on u2 keeps
     * open shifts with a null closer name.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-789_603_167, """
    |SELECT
    |    c.id, c.open_date, c.initial_cash, c.initial_card, c.initial_online, c.cash_income, c.card_income, c.online_income, c.cash_expense, c.card_expense, c.online_expense, c.cash_expected, c.card_expected, c.online_expected, c.cash_actual, c.card_actual, c.online_actual, c.cash_diff, c.card_diff, c.online_diff, c.cash_left, c.is_closed, c.close_date, c.close_note, c.opened_by, c.closed_by, c.created_at, c.updated_at,
    |    u1.name AS opened_by_name,
    |    u2.name AS closed_by_name
    |FROM cashiers c
    |JOIN users u1 ON c.opened_by = u1.id
    |LEFT JOIN users u2 ON c.closed_by = u2.id
    |ORDER BY c.created_at DESC
    |LIMIT ? OFFSET ?
    """.trimMargin(), mapper, 2) {
      // LIMIT is bound before OFFSET because that is the order of the two ? in the SQL.
      bindLong(0, value)
      bindLong(1, value_)
    }

    override fun toString(): String = "Cashiers.sq:getAllCashiers"
  }

  /**
   * Holds the id looked up by getById and listens on cashiers and users.
   */
  private inner class GetByIdQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("cashiers", "users", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("cashiers", "users", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_922_579_454, """
    |SELECT
    |    c.id, c.open_date, c.initial_cash, c.initial_card, c.initial_online, c.cash_income, c.card_income, c.online_income, c.cash_expense, c.card_expense, c.online_expense, c.cash_expected, c.card_expected, c.online_expected, c.cash_actual, c.card_actual, c.online_actual, c.cash_diff, c.card_diff, c.online_diff, c.cash_left, c.is_closed, c.close_date, c.close_note, c.opened_by, c.closed_by, c.created_at, c.updated_at,
    |    u1.name AS opened_by_name,
    |    u2.name AS closed_by_name
    |FROM cashiers c
    |JOIN users u1 ON c.opened_by = u1.id
    |LEFT JOIN users u2 ON c.closed_by = u2.id
    |WHERE c.id = ?
    """.trimMargin(), mapper, 1) {
      bindLong(0, id)
    }

    override fun toString(): String = "Cashiers.sq:getById"
  }

  /**
   * Holds the opener and the possibly null closer for getByUser; both joined tables are watched.
   */
  private inner class GetByUserQuery<out T : Any>(
    public val opened_by: Long,
    public val closed_by: Long?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("cashiers", "users", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("cashiers", "users", listener = listener)
    }

    /**
     * The SQL text takes one of two forms, "IS ?" when closed_by is null and "= ?" otherwise. This
     * is the one query in the class that passes null instead of a fixed numeric identifier.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null,
        """
        |SELECT c.id, c.open_date, c.initial_cash, c.initial_card, c.initial_online, c.cash_income, c.card_income, c.online_income, c.cash_expense, c.card_expense, c.online_expense, c.cash_expected, c.card_expected, c.online_expected, c.cash_actual, c.card_actual, c.online_actual, c.cash_diff, c.card_diff, c.online_diff, c.cash_left, c.is_closed, c.close_date, c.close_note, c.opened_by, c.closed_by, c.created_at, c.updated_at, u1.name AS opened_by_name, u2.name AS closed_by_name
        |FROM cashiers c JOIN users u1 ON c.opened_by = u1.id
        |LEFT JOIN users u2 ON c.closed_by = u2.id
        |WHERE c.opened_by = ? OR c.closed_by ${ if (closed_by == null) "IS" else "=" } ?
        |ORDER BY c.created_at DESC
        """.trimMargin(), mapper, 2) {
      bindLong(0, opened_by)
      // Binding null here pairs with the IS form above, which makes closed_by IS NULL match every
      // unclosed shift.
      bindLong(1, closed_by)
    }

    override fun toString(): String = "Cashiers.sq:getByUser"
  }

  /**
   * Holds the opener id for countByUser and listens only on cashiers, since users is not read.
   */
  private inner class CountByUserQuery<out T : Any>(
    public val opened_by: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("cashiers", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("cashiers", listener = listener)
    }

    /**
     * COUNT(*) always returns one row, 0 for a user who has opened no shifts.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-551_227_029, """SELECT COUNT(*) FROM cashiers WHERE opened_by = ?""",
        mapper, 1) {
      bindLong(0, opened_by)
    }

    override fun toString(): String = "Cashiers.sq:countByUser"
  }
}
