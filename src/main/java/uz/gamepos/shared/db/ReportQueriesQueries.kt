/*
 * Reads the point-of-sale database for reports. Each report comes as a pair of methods: a generic
 * one that turns each cursor row into any type through a mapper lambda, and a convenience one that
 * builds the matching row class. Most generic methods create a private inner Query class that
 * holds the filter arguments. That class attaches listeners to the tables its SQL reads, so
 * observers are notified when those tables change. On execute it runs its SQL on the shared driver
 * and binds the arguments in placeholder order. Date bounds are bound as text and compared with >=
 * and <=, so they only order correctly when written in the same text format as the stored
 * timestamps.
 */
package uz.gamepos.shared.db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * Extends TransacterImpl, so callers can group several report reads in one transaction on the same
 * driver. Every inner query class below reaches the database through the inherited driver
 * property.
 */
class ReportQueriesQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Returns one row per station with its session count, minutes, revenue, per-method payment sums
   * and discount. Columns 0 to 8 are read in SELECT order and each is asserted with !!. For the
   * count and the sums this holds because COUNT never yields NULL and every SUM in this SQL is
   * wrapped in COALESCE, so a station with no sessions in range gets 0 instead of NULL.
   */
  public fun <T : Any> stationReport(
    startDate: String?,
    endDate: String?,
    paymentMethod: String?,
    mapper: (
      station_name: String,
      type_name: String,
      session_count: Long,
      total_minutes: Double,
      total_revenue: Double,
      total_naqd: Double,
      total_karta: Double,
      total_online: Double,
      total_discount: Double,
    ) -> T
  ): Query<T> = StationReportQuery(startDate, endDate, paymentMethod) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getDouble(3)!!,
      cursor.getDouble(4)!!,
      cursor.getDouble(5)!!,
      cursor.getDouble(6)!!,
      cursor.getDouble(7)!!,
      cursor.getDouble(8)!!
    )
  }

  /**
   * Passes the nine columns straight into StationReport in mapper order. Changing the SELECT order
   * means updating the cursor indexes above and this argument list together.
   */
  public fun stationReport(
    startDate: String?,
    endDate: String?,
    paymentMethod: String?,
  ): Query<StationReport> = stationReport(startDate, endDate, paymentMethod) { station_name, type_name, session_count, total_minutes, total_revenue, total_naqd, total_karta, total_online, total_discount ->
    StationReport(
      station_name,
      type_name,
      session_count,
      total_minutes,
      total_revenue,
      total_naqd,
      total_karta,
      total_online,
      total_discount
    )
  }

  /**
   * Returns per-product sales totals for paid sales in the date range, highest revenue first.
   * Products with no matching sold quantity are left out by the SQL's HAVING clause instead of
   * being listed with zeros. Quantity is read as a Double here, while the warehouse and refund
   * queries read quantities as Long.
   */
  public fun <T : Any> salesReport(
    startDate: String,
    endDate: String,
    paymentMethod: String?,
    mapper: (
      product_name: String,
      category_name: String,
      total_quantity: Double,
      total_revenue: Double,
      total_cost: Double,
      profit: Double,
    ) -> T
  ): Query<T> = SalesReportQuery(startDate, endDate, paymentMethod) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getDouble(2)!!,
      cursor.getDouble(3)!!,
      cursor.getDouble(4)!!,
      cursor.getDouble(5)!!
    )
  }

  /**
   * Builds a SalesReport from each row, in the same positional order as the SELECT list.
   */
  public fun salesReport(
    startDate: String,
    endDate: String,
    paymentMethod: String?,
  ): Query<SalesReport> = salesReport(startDate, endDate, paymentMethod) { product_name, category_name, total_quantity, total_revenue, total_cost, profit ->
    SalesReport(
      product_name,
      category_name,
      total_quantity,
      total_revenue,
      total_cost,
      profit
    )
  }

  /**
   * Unlike the other reports, this builds its Query inline through SQLDelight's Query factory. The
   * factory gets an identifier, the tables to watch (products and product_categories), the file
   * and label names, and the SQL text, so it needs no inner class of its own. retail_value and
   * cost_value are stock times price and stock times cost_price; for example, stock 12 at price
   * 5000 gives retail_value 60000. There is no date filter or is_active filter, and the inner join
   * drops products without a matching category row.
   */
  public fun <T : Any> warehouseReport(mapper: (
      product_name: String,
      category_name: String,
      stock: Long,
      low_stock_threshold: Long,
      price: Double,
      cost_price: Double,
      retail_value: Double,
      cost_value: Double,
      is_active: Long,
    ) -> T): Query<T> = Query(1_299_934_559, arrayOf("products", "product_categories"), driver,
      "ReportQueries.sq", "warehouseReport",
      "SELECT\n    p.name AS product_name,\n    pc.name AS category_name,\n    p.stock,\n    p.low_stock_threshold,\n    p.price,\n    p.cost_price,\n    (p.stock * p.price) AS retail_value,\n    (p.stock * p.cost_price) AS cost_value,\n    p.is_active\nFROM products p\nJOIN product_categories pc ON p.category_id = pc.id\nORDER BY pc.sort_order, p.name") {
      // The cursor indexes follow the SELECT list: two names, stock and threshold as Long, four
      // Double money values, then is_active as Long.
      cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getDouble(4)!!,
      cursor.getDouble(5)!!,
      cursor.getDouble(6)!!,
      cursor.getDouble(7)!!,
      cursor.getLong(8)!!
    )
  }

  /**
   * Builds a WarehouseReport per product, sorted by category sort_order and then product name.
   */
  public fun warehouseReport(): Query<WarehouseReport> = warehouseReport { product_name, category_name, stock, low_stock_threshold, price, cost_price, retail_value, cost_value, is_active ->
    WarehouseReport(
      product_name,
      category_name,
      stock,
      low_stock_threshold,
      price,
      cost_price,
      retail_value,
      cost_value,
      is_active
    )
  }

  /**
   * Returns one row per cashier shift whose open_date falls in the range, newest first. Only
   * closed_by_name, close_date and close_note (indexes 2, 4 and 25) are read without !!. A shift
   * may have no closing user, because closed_by is matched by LEFT JOIN, and it may have no close
   * date or note yet.
   */
  public fun <T : Any> cashierReport(
    startDate: String,
    endDate: String,
    mapper: (
      id: Long,
      opened_by_name: String,
      closed_by_name: String?,
      open_date: String,
      close_date: String?,
      is_closed: Long,
      initial_cash: Double,
      initial_card: Double,
      initial_online: Double,
      total_income: Double,
      total_expense: Double,
      total_diff: Double,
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
      cash_left: Double,
      close_note: String?,
      total_refunds: Double,
    ) -> T
  ): Query<T> = CashierReportQuery(startDate, endDate) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getLong(5)!!,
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
      cursor.getDouble(21)!!,
      cursor.getDouble(22)!!,
      cursor.getDouble(23)!!,
      cursor.getDouble(24)!!,
      cursor.getString(25),
      cursor.getDouble(26)!!
    )
  }

  /**
   * A constructor reference works here because CashierReport takes the same 27 parameters, in the
   * same order, as the mapper.
   */
  public fun cashierReport(startDate: String, endDate: String): Query<CashierReport> =
      cashierReport(startDate, endDate, ::CashierReport)

  /**
   * Returns stand-alone paid sales and ended game sessions as one check list. cashier_name is
   * nullable because both branches LEFT JOIN users. game_session_id is NULL for sale rows and
   * holds the session id for session rows, so it tells callers whether to open checkDetailItems by
   * saleId or by sessionId, or checkDetailSession.
   */
  public fun <T : Any> checkReport(
    startDate: String,
    endDate: String,
    paymentMethod: String?,
    mapper: (
      check_id: Long,
      cashier_name: String?,
      payment_method: String,
      total_amount: Double,
      pay_naqd: Double,
      pay_karta: Double,
      pay_online: Double,
      game_session_id: Long?,
      created_at: String,
      item_count: Long,
    ) -> T
  ): Query<T> = CheckReportQuery(startDate, endDate, paymentMethod) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1),
      cursor.getString(2)!!,
      cursor.getDouble(3)!!,
      cursor.getDouble(4)!!,
      cursor.getDouble(5)!!,
      cursor.getDouble(6)!!,
      cursor.getLong(7),
      cursor.getString(8)!!,
      cursor.getLong(9)!!
    )
  }

  /**
   * Builds a CheckReport per row, keeping the nullable cashier and game session columns as
   * nullable fields.
   */
  public fun checkReport(
    startDate: String,
    endDate: String,
    paymentMethod: String?,
  ): Query<CheckReport> = checkReport(startDate, endDate, paymentMethod) { check_id, cashier_name, payment_method, total_amount, pay_naqd, pay_karta, pay_online, game_session_id, created_at, item_count ->
    CheckReport(
      check_id,
      cashier_name,
      payment_method,
      total_amount,
      pay_naqd,
      pay_karta,
      pay_online,
      game_session_id,
      created_at,
      item_count
    )
  }

  /**
   * Returns the line items for one check. Pass saleId for a stand-alone sale, or sessionId for the
   * items of every sale attached to that game session. Each id only takes effect when it is
   * non-null, so passing just one of them selects just that branch.
   */
  public fun <T : Any> checkDetailItems(
    saleId: Long?,
    sessionId: Long?,
    mapper: (
      id: Long,
      quantity: Long,
      unit_price: Double,
      total_price: Double,
      product_name: String,
    ) -> T
  ): Query<T> = CheckDetailItemsQuery(saleId, sessionId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getDouble(2)!!,
      cursor.getDouble(3)!!,
      cursor.getString(4)!!
    )
  }

  /**
   * CheckDetailItems is built by constructor reference, so its five parameters must match the
   * mapper's order.
   */
  public fun checkDetailItems(saleId: Long?, sessionId: Long?): Query<CheckDetailItems> =
      checkDetailItems(saleId, sessionId, ::CheckDetailItems)

  /**
   * Returns the full record of one game session, with its station, station type and optional
   * client. ended_at, duration_minutes, client_id and the client names are nullable because the
   * session may still be running, or may have no client, since clients are LEFT JOINed.
   * effective_rate is the station's own hourly_rate when set and otherwise its type's rate.
   */
  public fun <T : Any> checkDetailSession(id: Long, mapper: (
      id: Long,
      started_at: String,
      ended_at: String?,
      duration_minutes: Long?,
      total_price: Double,
      total_paused_minutes: Long,
      pay_naqd: Double,
      pay_karta: Double,
      pay_online: Double,
      original_price: Double,
      discount_percent: Double,
      discount_amount: Double,
      client_id: Long?,
      client_first_name: String?,
      client_last_name: String?,
      station_name: String,
      type_name: String,
      effective_rate: Double,
    ) -> T): Query<T> = CheckDetailSessionQuery(id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getLong(3),
      cursor.getDouble(4)!!,
      cursor.getLong(5)!!,
      cursor.getDouble(6)!!,
      cursor.getDouble(7)!!,
      cursor.getDouble(8)!!,
      cursor.getDouble(9)!!,
      cursor.getDouble(10)!!,
      cursor.getDouble(11)!!,
      cursor.getLong(12),
      cursor.getString(13),
      cursor.getString(14),
      cursor.getString(15)!!,
      cursor.getString(16)!!,
      cursor.getDouble(17)!!
    )
  }

  /**
   * The first lambda parameter is named id_ because the enclosing function already has a parameter
   * named id, which it would otherwise shadow.
   */
  public fun checkDetailSession(id: Long): Query<CheckDetailSession> = checkDetailSession(id) { id_, started_at, ended_at, duration_minutes, total_price, total_paused_minutes, pay_naqd, pay_karta, pay_online, original_price, discount_percent, discount_amount, client_id, client_first_name, client_last_name, station_name, type_name, effective_rate ->
    CheckDetailSession(
      id_,
      started_at,
      ended_at,
      duration_minutes,
      total_price,
      total_paused_minutes,
      pay_naqd,
      pay_karta,
      pay_online,
      original_price,
      discount_percent,
      discount_amount,
      client_id,
      client_first_name,
      client_last_name,
      station_name,
      type_name,
      effective_rate
    )
  }

  /**
   * Returns sale refunds and session refunds merged, newest first. Sale rows carry '#' followed by
   * the sale id as reference_info, an item count from sale_refund_items, an empty product_name and
   * product_qty 0. Session rows carry the station name, item_count 1, and the refunded product
   * name and quantity. Only reason may be NULL.
   */
  public fun <T : Any> refundReport(
    startDate: String,
    endDate: String,
    mapper: (
      refund_id: Long,
      refund_type: String,
      reference_info: String,
      total_amount: Double,
      pay_naqd: Double,
      pay_karta: Double,
      pay_online: Double,
      reason: String?,
      payment_method: String,
      refunded_by_name: String,
      created_at: String,
      item_count: Long,
      product_name: String,
      product_qty: Long,
    ) -> T
  ): Query<T> = RefundReportQuery(startDate, endDate) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getDouble(3)!!,
      cursor.getDouble(4)!!,
      cursor.getDouble(5)!!,
      cursor.getDouble(6)!!,
      cursor.getString(7),
      cursor.getString(8)!!,
      cursor.getString(9)!!,
      cursor.getString(10)!!,
      cursor.getLong(11)!!,
      cursor.getString(12)!!,
      cursor.getLong(13)!!
    )
  }

  /**
   * Builds a RefundReport per row, with the fourteen columns in SELECT order.
   */
  public fun refundReport(startDate: String, endDate: String): Query<RefundReport> =
      refundReport(startDate, endDate) { refund_id, refund_type, reference_info, total_amount,
      pay_naqd, pay_karta, pay_online, reason, payment_method, refunded_by_name, created_at,
      item_count, product_name, product_qty ->
    RefundReport(
      refund_id,
      refund_type,
      reference_info,
      total_amount,
      pay_naqd,
      pay_karta,
      pay_online,
      reason,
      payment_method,
      refunded_by_name,
      created_at,
      item_count,
      product_name,
      product_qty
    )
  }

  /**
   * Returns the products refunded under one sale refund, in sri.id order. This is the drill-down
   * for a sale row of refundReport, whose refund_id is the value to pass here.
   */
  public fun <T : Any> refundDetailItems(sale_refund_id: Long, mapper: (
      id: Long,
      product_name: String,
      quantity: Long,
      unit_price: Double,
      total_price: Double,
    ) -> T): Query<T> = RefundDetailItemsQuery(sale_refund_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getDouble(3)!!,
      cursor.getDouble(4)!!
    )
  }

  /**
   * RefundDetailItems is built by constructor reference, matching the mapper's five parameters in
   * order.
   */
  public fun refundDetailItems(sale_refund_id: Long): Query<RefundDetailItems> =
      refundDetailItems(sale_refund_id, ::RefundDetailItems)

  /**
   * Returns one row per calendar day of ended-session income, from the given lower bound onward,
   * with no upper bound. Days with no ended session get no row at all rather than a zero, so chart
   * code must fill those gaps itself.
   */
  public fun <T : Any> dailySessionIncome(ended_at: String?, mapper: (day: String, total: Double)
      -> T): Query<T> = DailySessionIncomeQuery(ended_at) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getDouble(1)!!
    )
  }

  public fun dailySessionIncome(ended_at: String?): Query<DailySessionIncome> =
      dailySessionIncome(ended_at, ::DailySessionIncome)

  /**
   * Same day-and-total shape as dailySessionIncome, here summing the total_amount of paid sales.
   */
  public fun <T : Any> dailySaleIncome(created_at: String, mapper: (day: String, total: Double) -> T):
      Query<T> = DailySaleIncomeQuery(created_at) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getDouble(1)!!
    )
  }

  public fun dailySaleIncome(created_at: String): Query<DailySaleIncome> = dailySaleIncome(created_at,
      ::DailySaleIncome)

  /**
   * Same day-and-total shape, summing sale_refunds.total_amount per day. Session refunds are not
   * included.
   */
  public fun <T : Any> dailyRefunds(created_at: String, mapper: (day: String, total: Double) -> T):
      Query<T> = DailyRefundsQuery(created_at) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getDouble(1)!!
    )
  }

  public fun dailyRefunds(created_at: String): Query<DailyRefunds> = dailyRefunds(created_at,
      ::DailyRefunds)

  /**
   * Same day-and-total shape, summing expense amounts per day from the given lower bound.
   */
  public fun <T : Any> dailyExpenses(created_at: String, mapper: (day: String, total: Double) -> T):
      Query<T> = DailyExpensesQuery(created_at) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getDouble(1)!!
    )
  }

  public fun dailyExpenses(created_at: String): Query<DailyExpenses> = dailyExpenses(created_at,
      ::DailyExpenses)

  /**
   * Returns the session count and revenue per station type, highest revenue first. Types that have
   * stations but no sessions in range still appear, with a count of 0. Types with no stations at
   * all do not appear.
   */
  public fun <T : Any> stationTypeRevenue(
    startDate: String?,
    endDate: String?,
    mapper: (
      type_name: String,
      session_count: Long,
      total_revenue: Double,
    ) -> T
  ): Query<T> = StationTypeRevenueQuery(startDate, endDate) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getDouble(2)!!
    )
  }

  public fun stationTypeRevenue(startDate: String?, endDate: String?): Query<StationTypeRevenue> =
      stationTypeRevenue(startDate, endDate, ::StationTypeRevenue)

  /**
   * Returns the paid sales quantity and revenue per product category, highest revenue first.
   * Categories with no matching sold quantity are left out by the SQL's HAVING clause.
   */
  public fun <T : Any> categorySalesReport(
    startDate: String,
    endDate: String,
    mapper: (
      category_name: String,
      total_quantity: Double,
      total_revenue: Double,
    ) -> T
  ): Query<T> = CategorySalesReportQuery(startDate, endDate) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getDouble(1)!!,
      cursor.getDouble(2)!!
    )
  }

  public fun categorySalesReport(startDate: String, endDate: String): Query<CategorySalesReport> =
      categorySalesReport(startDate, endDate, ::CategorySalesReport)

  /**
   * Returns expense totals grouped by the text of the category column, largest first, for expenses
   * created within the range.
   */
  public fun <T : Any> expenseCategoryReport(
    startDate: String,
    endDate: String,
    mapper: (category: String, total_amount: Double) -> T,
  ): Query<T> = ExpenseCategoryReportQuery(startDate, endDate) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getDouble(1)!!
    )
  }

  public fun expenseCategoryReport(startDate: String, endDate: String): Query<ExpenseCategoryReport>
      = expenseCategoryReport(startDate, endDate, ::ExpenseCategoryReport)

  /**
   * Always produces exactly one row of eight totals for the range, each defaulting to 0.0 when
   * nothing matches. This method returns the components only; any profit figure is left to the
   * caller to compute from them.
   */
  public fun <T : Any> profitLossReport(
    startDate: String,
    endDate: String,
    mapper: (
      product_sales: Double,
      product_cost: Double,
      session_income: Double,
      sale_refund_total: Double,
      refund_cost: Double,
      session_refund_total: Double,
      total_expenses: Double,
      total_session_discount: Double,
    ) -> T
  ): Query<T> = ProfitLossReportQuery(startDate, endDate) { cursor ->
    mapper(
      cursor.getDouble(0)!!,
      cursor.getDouble(1)!!,
      cursor.getDouble(2)!!,
      cursor.getDouble(3)!!,
      cursor.getDouble(4)!!,
      cursor.getDouble(5)!!,
      cursor.getDouble(6)!!,
      cursor.getDouble(7)!!
    )
  }

  /**
   * Builds a ProfitLossReport from the single row. Its fields come in the same order as the
   * SELECT's scalar subqueries.
   */
  public fun profitLossReport(startDate: String, endDate: String): Query<ProfitLossReport> =
      profitLossReport(startDate, endDate) { product_sales, product_cost, session_income,
      sale_refund_total, refund_cost, session_refund_total, total_expenses,
      total_session_discount ->
    ProfitLossReport(
      product_sales,
      product_cost,
      session_income,
      sale_refund_total,
      refund_cost,
      session_refund_total,
      total_expenses,
      total_session_discount
    )
  }

  /**
   * Returns up to 100 of the newest checks tied to one client. These are paid sales whose game
   * session belongs to the client, plus the client's ended sessions. Sale rows have NULL
   * station_name, duration_minutes and game_session_id and a discount of 0.0. Session rows have
   * item_count 0 and a cashback total taken from redeem transactions.
   */
  public fun <T : Any> clientCheckHistory(
    clientId: Long?,
    mapper: (
      check_id: Long,
      check_type: String,
      cashier_name: String?,
      payment_method: String,
      total_amount: Double,
      created_at: String,
      item_count: Long,
      station_name: String?,
      duration_minutes: Long?,
      cashback_used: Double,
      discount_amount: Double,
      game_session_id: Long?,
      pay_naqd: Double,
      pay_karta: Double,
      pay_online: Double,
    ) -> T
  ): Query<T> = ClientCheckHistoryQuery(clientId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3)!!,
      cursor.getDouble(4)!!,
      cursor.getString(5)!!,
      cursor.getLong(6)!!,
      cursor.getString(7),
      cursor.getLong(8),
      cursor.getDouble(9)!!,
      cursor.getDouble(10)!!,
      cursor.getLong(11),
      cursor.getDouble(12)!!,
      cursor.getDouble(13)!!,
      cursor.getDouble(14)!!
    )
  }

  /**
   * ClientCheckHistory is built by constructor reference, so its fifteen parameters must line up
   * with the mapper.
   */
  public fun clientCheckHistory(clientId: Long?): Query<ClientCheckHistory> =
      clientCheckHistory(clientId, ::ClientCheckHistory)

  /**
   * Holds the filter values for stationReport. The mapper handed to Query converts one cursor row
   * into T each time a result is read.
   */
  private inner class StationReportQuery<out T : Any>(
    public val startDate: String?,
    public val endDate: String?,
    public val paymentMethod: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    // Listens on every table the SQL reads, so any write to stations, station_types or
    // game_sessions notifies observers that this report is stale.
    override fun addListener(listener: Query.Listener) {
      driver.addListener("stations", "station_types", "game_sessions", listener = listener)
    }

    // Must name the same tables as addListener, or the listener would stay attached to a table it
    // was never detached from.
    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("stations", "station_types", "game_sessions", listener = listener)
    }

    // The identifier is null because the SQL text changes with paymentMethod, so no single cached
    // statement fits; queries with fixed text pass a constant instead. When paymentMethod is null
    // the filter reads '? IS NULL OR gs.payment_method IS ?' and its first part is true, so every
    // method passes. When it is set, the first part is false and only payment_method = value
    // passes. The filters sit in the LEFT JOIN's ON clause, so stations without matching sessions
    // still produce a row.
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null,
        """
        |SELECT
        |    s.name AS station_name,
        |    st.name AS type_name,
        |    COUNT(gs.id) AS session_count,
        |    COALESCE(SUM(gs.duration_minutes), 0) AS total_minutes,
        |    COALESCE(SUM(gs.pay_naqd + gs.pay_karta + gs.pay_online), 0) AS total_revenue,
        |    COALESCE(SUM(gs.pay_naqd), 0) AS total_naqd,
        |    COALESCE(SUM(gs.pay_karta), 0) AS total_karta,
        |    COALESCE(SUM(gs.pay_online), 0) AS total_online,
        |    COALESCE(SUM(gs.discount_amount), 0) AS total_discount
        |FROM stations s
        |JOIN station_types st ON s.station_type_id = st.id
        |LEFT JOIN game_sessions gs ON gs.station_id = s.id
        |    AND gs.ended_at IS NOT NULL
        |    AND gs.ended_at >= ? AND gs.ended_at <= ?
        |    AND (? IS NULL OR gs.payment_method ${ if (paymentMethod == null) "IS" else "=" } ?)
        |GROUP BY s.id
        |ORDER BY total_revenue DESC
        """.trimMargin(), mapper, 4) {
          // Binds follow placeholder order: start, end, then paymentMethod twice, once for the IS
          // NULL test and once for the comparison. The 4 passed above must equal this bind count.
          bindString(0, startDate)
          bindString(1, endDate)
          bindString(2, paymentMethod)
          bindString(3, paymentMethod)
        }

    // Identifies the query by its source file and label.
    override fun toString(): String = "ReportQueries.sq:stationReport"
  }

  /**
   * Holds the date range and optional payment method for salesReport.
   */
  private inner class SalesReportQuery<out T : Any>(
    public val startDate: String,
    public val endDate: String,
    public val paymentMethod: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Watches products, categories, sale items and sales, since a change to any of them can change
     * a product's totals.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("products", "product_categories", "sale_items", "sales", listener =
          listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("products", "product_categories", "sale_items", "sales", listener =
          listener)
    }

    /**
     * The sale filters sit in the ON clause of an inner JOIN that follows the LEFT JOIN to
     * sale_items, so only items whose sale is paid, in range and of the chosen method are summed.
     * profit is revenue minus quantity times unit_cost. For example, 3 units sold for 15000 in
     * total at unit_cost 3000 gives 15000 − 9000 = 6000. The null-or-equal payment filter works as
     * described for stationReport.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null,
        """
        |SELECT
        |    p.name AS product_name,
        |    pc.name AS category_name,
        |    COALESCE(SUM(si.quantity), 0) AS total_quantity,
        |    COALESCE(SUM(si.total_price), 0) AS total_revenue,
        |    COALESCE(SUM(si.quantity * si.unit_cost), 0) AS total_cost,
        |    COALESCE(SUM(si.total_price) - SUM(si.quantity * si.unit_cost), 0) AS profit
        |FROM products p
        |JOIN product_categories pc ON p.category_id = pc.id
        |LEFT JOIN sale_items si ON si.product_id = p.id
        |JOIN sales s ON si.sale_id = s.id
        |    AND s.is_paid = 1
        |    AND s.created_at >= ? AND s.created_at <= ?
        |    AND (? IS NULL OR s.payment_method ${ if (paymentMethod == null) "IS" else "=" } ?)
        |GROUP BY p.id
        |HAVING total_quantity > 0
        |ORDER BY total_revenue DESC
        """.trimMargin(), mapper, 4) {
          // The order is start, end, then paymentMethod for the IS NULL test and again for the
          // comparison.
          bindString(0, startDate)
          bindString(1, endDate)
          bindString(2, paymentMethod)
          bindString(3, paymentMethod)
        }

    override fun toString(): String = "ReportQueries.sq:salesReport"
  }

  /**
   * Holds the date range for cashierReport. The range applies only to each shift's open_date.
   */
  private inner class CashierReportQuery<out T : Any>(
    public val startDate: String,
    public val endDate: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Includes sale_refunds because the total_refunds subquery reads it, so a new refund updates
     * the shift list.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("cashiers", "users", "sale_refunds", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("cashiers", "users", "sale_refunds", listener = listener)
    }

    /**
     * The SQL text is fixed, so a constant identifier is passed. total_refunds sums the sale
     * refunds created between the shift's open_date and its close_date. For an open shift, whose
     * close_date is NULL, the local current time is the end, so that total keeps growing until the
     * shift closes. The three combined totals add the cash, card and online columns; for example,
     * incomes of 100000, 50000 and 20000 give total_income 170000.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-2_045_059_233,
        """
        |SELECT
        |    c.id,
        |    u1.name AS opened_by_name,
        |    u2.name AS closed_by_name,
        |    c.open_date,
        |    c.close_date,
        |    c.is_closed,
        |    c.initial_cash, c.initial_card, c.initial_online,
        |    (c.cash_income + c.card_income + c.online_income) AS total_income,
        |    (c.cash_expense + c.card_expense + c.online_expense) AS total_expense,
        |    (c.cash_diff + c.card_diff + c.online_diff) AS total_diff,
        |    c.cash_income, c.card_income, c.online_income,
        |    c.cash_expense, c.card_expense, c.online_expense,
        |    c.cash_expected, c.card_expected, c.online_expected,
        |    c.cash_actual, c.card_actual, c.online_actual,
        |    c.cash_left,
        |    c.close_note,
        |    COALESCE((
        |        SELECT SUM(sr.total_amount)
        |        FROM sale_refunds sr
        |        WHERE sr.created_at >= c.open_date
        |          AND sr.created_at <= COALESCE(c.close_date, datetime('now','localtime'))
        |    ), 0.0) AS total_refunds
        |FROM cashiers c
        |JOIN users u1 ON c.opened_by = u1.id
        |LEFT JOIN users u2 ON c.closed_by = u2.id
        |WHERE c.open_date >= ? AND c.open_date <= ?
        |ORDER BY c.open_date DESC
        """.trimMargin(), mapper, 2) {
          // Binds the open_date range as lower and upper bound.
          bindString(0, startDate)
          bindString(1, endDate)
        }

    override fun toString(): String = "ReportQueries.sq:cashierReport"
  }

  /**
   * Holds the filters for checkReport. The same three values serve both branches of the union.
   */
  private inner class CheckReportQuery<out T : Any>(
    public val startDate: String,
    public val endDate: String,
    public val paymentMethod: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Watches sales, users, sale_items and game_sessions. The session branch's item count also
     * reads sales and sale_items.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("sales", "users", "sale_items", "game_sessions", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("sales", "users", "sale_items", "game_sessions", listener = listener)
    }

    /**
     * This has eight placeholders, because each UNION ALL branch repeats the range and the payment
     * method pair. The sale branch takes only sales with no game session. Items of session-linked
     * sales are counted in the session branch through a subquery on sales.game_session_id. A
     * session's total_amount is pay_naqd + pay_karta + pay_online. Its created_at is ended_at when
     * present; here ended_at is never NULL, because the WHERE requires it. check_id mixes sale ids
     * and session ids in one column, so game_session_id is what tells the two apart.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null,
        """
        |SELECT check_id, cashier_name, payment_method, total_amount, pay_naqd, pay_karta, pay_online, game_session_id, created_at, item_count FROM (
        |    SELECT
        |        s.id AS check_id,
        |        u.name AS cashier_name,
        |        s.payment_method AS payment_method,
        |        s.total_amount AS total_amount,
        |        s.pay_naqd AS pay_naqd,
        |        s.pay_karta AS pay_karta,
        |        s.pay_online AS pay_online,
        |        s.game_session_id AS game_session_id,
        |        s.created_at AS created_at,
        |        COUNT(si.id) AS item_count
        |    FROM sales s
        |    LEFT JOIN users u ON s.cashier_id = u.id
        |    LEFT JOIN sale_items si ON si.sale_id = s.id
        |    WHERE s.is_paid = 1
        |        AND s.game_session_id IS NULL
        |        AND s.created_at >= ? AND s.created_at <= ?
        |        AND (? IS NULL OR s.payment_method ${ if (paymentMethod == null) "IS" else "=" } ?)
        |    GROUP BY s.id
        |
        |    UNION ALL
        |
        |    SELECT
        |        gs.id AS check_id,
        |        u.name AS cashier_name,
        |        gs.payment_method AS payment_method,
        |        (gs.pay_naqd + gs.pay_karta + gs.pay_online) AS total_amount,
        |        gs.pay_naqd AS pay_naqd,
        |        gs.pay_karta AS pay_karta,
        |        gs.pay_online AS pay_online,
        |        gs.id AS game_session_id,
        |        COALESCE(gs.ended_at, gs.created_at) AS created_at,
        |        (SELECT COUNT(*) FROM sale_items si2 JOIN sales s2 ON si2.sale_id = s2.id WHERE s2.game_session_id = gs.id) AS item_count
        |    FROM game_sessions gs
        |    LEFT JOIN users u ON gs.cashier_id = u.id
        |    WHERE gs.ended_at IS NOT NULL
        |        AND gs.ended_at >= ? AND gs.ended_at <= ?
        |        AND (? IS NULL OR gs.payment_method ${ if (paymentMethod == null) "IS" else "=" } ?)
        |) ORDER BY created_at DESC
        """.trimMargin(), mapper, 8) {
          // Indexes 0 to 3 feed the sale branch and 4 to 7 the session branch, with the same
          // values in the same order.
          bindString(0, startDate)
          bindString(1, endDate)
          bindString(2, paymentMethod)
          bindString(3, paymentMethod)
          bindString(4, startDate)
          bindString(5, endDate)
          bindString(6, paymentMethod)
          bindString(7, paymentMethod)
        }

    override fun toString(): String = "ReportQueries.sq:checkReport"
  }

  /**
   * Holds the two optional ids for checkDetailItems.
   */
  private inner class CheckDetailItemsQuery<out T : Any>(
    public val saleId: Long?,
    public val sessionId: Long?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Includes sales because the WHERE filters on sales.id and sales.game_session_id.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("sale_items", "products", "sales", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("sale_items", "products", "sales", listener = listener)
    }

    /**
     * Each OR branch starts with '? IS NOT NULL', so a null id turns its branch false whatever the
     * comparison text becomes. For example, saleId 42 with sessionId null evaluates as s.id = 42
     * OR false. The SQL text varies with both ids, hence the null identifier.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null,
        """
        |SELECT
        |    si.id,
        |    si.quantity,
        |    si.unit_price,
        |    si.total_price,
        |    p.name AS product_name
        |FROM sale_items si
        |JOIN products p ON si.product_id = p.id
        |JOIN sales s ON si.sale_id = s.id
        |WHERE (? IS NOT NULL AND s.id ${ if (saleId == null) "IS" else "=" } ?)
        |   OR (? IS NOT NULL AND s.game_session_id ${ if (sessionId == null) "IS" else "=" } ?)
        |ORDER BY si.id
    """.trimMargin(), mapper, 4) {
          // Each id is bound twice: first for its IS NOT NULL guard, then for its comparison.
          bindLong(0, saleId)
          bindLong(1, saleId)
          bindLong(2, sessionId)
          bindLong(3, sessionId)
        }

    override fun toString(): String = "ReportQueries.sq:checkDetailItems"
  }

  /**
   * Holds the single session id for checkDetailSession.
   */
  private inner class CheckDetailSessionQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("game_sessions", "clients", "stations", "station_types", listener =
          listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("game_sessions", "clients", "stations", "station_types", listener =
          listener)
    }

    /**
     * The station and its type are inner-joined, so a session without a matching station returns
     * no row. The client is LEFT JOINed, so sessions without a client still return a row with NULL
     * client fields.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1_475_416_149,
        """
        |SELECT
        |    gs.id,
        |    gs.started_at,
        |    gs.ended_at,
        |    gs.duration_minutes,
        |    gs.total_price,
        |    gs.total_paused_minutes,
        |    gs.pay_naqd,
        |    gs.pay_karta,
        |    gs.pay_online,
        |    gs.original_price,
        |    gs.discount_percent,
        |    gs.discount_amount,
        |    gs.client_id,
        |    c.first_name AS client_first_name,
        |    c.last_name AS client_last_name,
        |    s.name AS station_name,
        |    st.name AS type_name,
        |    COALESCE(s.hourly_rate, st.hourly_rate) AS effective_rate
        |FROM game_sessions gs
        |JOIN stations s ON gs.station_id = s.id
        |JOIN station_types st ON s.station_type_id = st.id
        |LEFT JOIN clients c ON gs.client_id = c.id
        |WHERE gs.id = ?
        """.trimMargin(), mapper, 1) {
          bindLong(0, id)
        }

    override fun toString(): String = "ReportQueries.sq:checkDetailSession"
  }

  /**
   * Holds the date range for refundReport. The range is applied to created_at in both branches.
   */
  private inner class RefundReportQuery<out T : Any>(
    public val startDate: String,
    public val endDate: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Watches both refund tables, users, and sale_refund_items for the item count.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("sale_refunds", "users", "sale_refund_items", "session_refunds", listener =
          listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("sale_refunds", "users", "sale_refund_items", "session_refunds",
          listener = listener)
    }

    /**
     * The result column names come from the sale branch, which is why the session branch aliases
     * each column to the same names in the same order. Session refunds have no payment split, so
     * their whole total_amount is reported as pay_naqd, with 0.0 card and online and
     * payment_method 'naqd'. Both branches inner-join users on refunded_by, so a refund without a
     * matching user row is not listed.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-627_588_028,
        """
        |SELECT refund_id, refund_type, reference_info, total_amount, pay_naqd, pay_karta, pay_online, reason, payment_method, refunded_by_name, created_at, item_count, product_name, product_qty FROM (
        |    SELECT
        |        sr.id AS refund_id,
        |        'sale' AS refund_type,
        |        ('#' || sr.sale_id) AS reference_info,
        |        sr.total_amount AS total_amount,
        |        sr.pay_naqd AS pay_naqd,
        |        sr.pay_karta AS pay_karta,
        |        sr.pay_online AS pay_online,
        |        sr.reason AS reason,
        |        sr.payment_method AS payment_method,
        |        u.name AS refunded_by_name,
        |        sr.created_at AS created_at,
        |        (SELECT COUNT(*) FROM sale_refund_items WHERE sale_refund_id = sr.id) AS item_count,
        |        '' AS product_name,
        |        0 AS product_qty
        |    FROM sale_refunds sr
        |    JOIN users u ON sr.refunded_by = u.id
        |    WHERE sr.created_at >= ? AND sr.created_at <= ?
        |
        |    UNION ALL
        |
        |    SELECT
        |        sr.id AS refund_id,
        |        'session' AS refund_type,
        |        sr.station_name AS reference_info,
        |        sr.total_amount AS total_amount,
        |        sr.total_amount AS pay_naqd,
        |        0.0 AS pay_karta,
        |        0.0 AS pay_online,
        |        sr.reason AS reason,
        |        'naqd' AS payment_method,
        |        u.name AS refunded_by_name,
        |        sr.created_at AS created_at,
        |        1 AS item_count,
        |        sr.product_name AS product_name,
        |        CAST(sr.quantity AS INTEGER) AS product_qty
        |    FROM session_refunds sr
        |    JOIN users u ON sr.refunded_by = u.id
        |    WHERE sr.created_at >= ? AND sr.created_at <= ?
        |) ORDER BY created_at DESC
        """.trimMargin(), mapper, 4) {
          // Binds the start and end once for the sale branch and again for the session branch.
          bindString(0, startDate)
          bindString(1, endDate)
          bindString(2, startDate)
          bindString(3, endDate)
        }

    override fun toString(): String = "ReportQueries.sq:refundReport"
  }

  /**
   * Holds the sale refund id whose items are listed.
   */
  private inner class RefundDetailItemsQuery<out T : Any>(
    public val sale_refund_id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("sale_refund_items", "products", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("sale_refund_items", "products", listener = listener)
    }

    /**
     * This is an inner join to products, so refund items whose product row is missing are not
     * returned.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_368_922_913,
        """
        |SELECT
        |    sri.id,
        |    p.name AS product_name,
        |    sri.quantity,
        |    sri.unit_price,
        |    sri.total_price
        |FROM sale_refund_items sri
        |JOIN products p ON sri.product_id = p.id
        |WHERE sri.sale_refund_id = ?
        |ORDER BY sri.id
        """.trimMargin(), mapper, 1) {
          // The only placeholder is the sale refund id.
          bindLong(0, sale_refund_id)
        }

    override fun toString(): String = "ReportQueries.sq:refundDetailItems"
  }

  /**
   * Holds the lower bound for dailySessionIncome.
   */
  private inner class DailySessionIncomeQuery<out T : Any>(
    public val ended_at: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("game_sessions", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("game_sessions", listener = listener)
    }

    /**
     * date() reduces each ended_at to its day, so every session ending on the same day adds into
     * one row. Session income is the sum of the three pay columns. Rows come out in ascending day
     * order.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(516_304_318,
        """
        |SELECT
        |    date(gs.ended_at) AS day,
        |    COALESCE(SUM(gs.pay_naqd + gs.pay_karta + gs.pay_online), 0.0) AS total
        |FROM game_sessions gs
        |WHERE gs.ended_at IS NOT NULL AND gs.ended_at >= ?
        |GROUP BY date(gs.ended_at)
        |ORDER BY day
        """.trimMargin(), mapper, 1) {
          // Binds the lower bound on ended_at; there is no upper bound.
          bindString(0, ended_at)
        }

    override fun toString(): String = "ReportQueries.sq:dailySessionIncome"
  }

  /**
   * Holds the lower bound for dailySaleIncome.
   */
  private inner class DailySaleIncomeQuery<out T : Any>(
    public val created_at: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("sales", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("sales", listener = listener)
    }

    /**
     * Only paid sales count, grouped by the day part of created_at and returned oldest day first.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(624_343_889,
        """
        |SELECT
        |    date(s.created_at) AS day,
        |    COALESCE(SUM(s.total_amount), 0.0) AS total
        |FROM sales s
        |WHERE s.is_paid = 1 AND s.created_at >= ?
        |GROUP BY date(s.created_at)
        |ORDER BY day
        """.trimMargin(), mapper, 1) {
          bindString(0, created_at)
        }

    override fun toString(): String = "ReportQueries.sq:dailySaleIncome"
  }

  /**
   * Holds the lower bound for dailyRefunds.
   */
  private inner class DailyRefundsQuery<out T : Any>(
    public val created_at: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("sale_refunds", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("sale_refunds", listener = listener)
    }

    /**
     * Sums sale refund totals per day from the bound onward. Session refunds live in another table
     * and are not read here.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_598_322_406,
        """
        |SELECT
        |    date(sr.created_at) AS day,
        |    COALESCE(SUM(sr.total_amount), 0.0) AS total
        |FROM sale_refunds sr
        |WHERE sr.created_at >= ?
        |GROUP BY date(sr.created_at)
        |ORDER BY day
        """.trimMargin(), mapper, 1) {
          bindString(0, created_at)
        }

    override fun toString(): String = "ReportQueries.sq:dailyRefunds"
  }

  /**
   * Holds the lower bound for dailyExpenses.
   */
  private inner class DailyExpensesQuery<out T : Any>(
    public val created_at: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("expenses", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("expenses", listener = listener)
    }

    /**
     * Sums expense amounts per day from the bound onward, in ascending day order.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(764_145_116,
        """
        |SELECT
        |    date(e.created_at) AS day,
        |    COALESCE(SUM(e.amount), 0.0) AS total
        |FROM expenses e
        |WHERE e.created_at >= ?
        |GROUP BY date(e.created_at)
        |ORDER BY day
        """.trimMargin(), mapper, 1) {
          bindString(0, created_at)
        }

    override fun toString(): String = "ReportQueries.sq:dailyExpenses"
  }

  /**
   * Holds the optional date range for stationTypeRevenue.
   */
  private inner class StationTypeRevenueQuery<out T : Any>(
    public val startDate: String?,
    public val endDate: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("station_types", "game_sessions", "stations", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("station_types", "game_sessions", "stations", listener = listener)
    }

    /**
     * The range sits in the LEFT JOIN's ON clause, so a type whose stations had no ended sessions
     * in range still appears with session_count 0 and revenue 0.0. The inner join from types to
     * stations drops types that have no stations.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_206_494_938,
        """
        |SELECT
        |    st.name AS type_name,
        |    COUNT(gs.id) AS session_count,
        |    COALESCE(SUM(gs.pay_naqd + gs.pay_karta + gs.pay_online), 0.0) AS total_revenue
        |FROM station_types st
        |JOIN stations s ON s.station_type_id = st.id
        |LEFT JOIN game_sessions gs ON gs.station_id = s.id
        |    AND gs.ended_at IS NOT NULL
        |    AND gs.ended_at >= ? AND gs.ended_at <= ?
        |GROUP BY st.id
        |ORDER BY total_revenue DESC
        """.trimMargin(), mapper, 2) {
          bindString(0, startDate)
          bindString(1, endDate)
        }

    override fun toString(): String = "ReportQueries.sq:stationTypeRevenue"
  }

  /**
   * Holds the date range for categorySalesReport.
   */
  private inner class CategorySalesReportQuery<out T : Any>(
    public val startDate: String,
    public val endDate: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("product_categories", "sale_items", "products", "sales", listener =
          listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("product_categories", "sale_items", "products", "sales", listener =
          listener)
    }

    /**
     * As in salesReport, the paid-and-in-range sale filters sit in the inner JOIN after the LEFT
     * JOIN to sale_items, so only matching items add to a category. Results are grouped by
     * category id and sorted by revenue.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_043_636_982,
        """
        |SELECT
        |    pc.name AS category_name,
        |    COALESCE(SUM(si.quantity), 0) AS total_quantity,
        |    COALESCE(SUM(si.total_price), 0.0) AS total_revenue
        |FROM product_categories pc
        |JOIN products p ON p.category_id = pc.id
        |LEFT JOIN sale_items si ON si.product_id = p.id
        |JOIN sales s ON si.sale_id = s.id
        |    AND s.is_paid = 1
        |    AND s.created_at >= ? AND s.created_at <= ?
        |GROUP BY pc.id
        |HAVING total_quantity > 0
        |ORDER BY total_revenue DESC
        """.trimMargin(), mapper, 2) {
          bindString(0, startDate)
          bindString(1, endDate)
        }

    override fun toString(): String = "ReportQueries.sq:categorySalesReport"
  }

  /**
   * Holds the date range for expenseCategoryReport.
   */
  private inner class ExpenseCategoryReportQuery<out T : Any>(
    public val startDate: String,
    public val endDate: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("expenses", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("expenses", listener = listener)
    }

    /**
     * Expenses are grouped by the category text, so two spellings of one category form separate
     * rows.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_049_138_222,
        """
        |SELECT
        |    e.category,
        |    COALESCE(SUM(e.amount), 0.0) AS total_amount
        |FROM expenses e
        |WHERE e.created_at >= ? AND e.created_at <= ?
        |GROUP BY e.category
        |ORDER BY total_amount DESC
        """.trimMargin(), mapper, 2) {
          bindString(0, startDate)
          bindString(1, endDate)
        }

    override fun toString(): String = "ReportQueries.sq:expenseCategoryReport"
  }

  /**
   * Holds the date range that every subquery of profitLossReport uses.
   */
  private inner class ProfitLossReportQuery<out T : Any>(
    public val startDate: String,
    public val endDate: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Lists all seven tables the eight subqueries read, so a change to any of them refreshes the
     * profit and loss figures.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("sale_items", "sales", "game_sessions", "sale_refunds",
          "sale_refund_items", "session_refunds", "expenses", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("sale_items", "sales", "game_sessions", "sale_refunds",
          "sale_refund_items", "session_refunds", "expenses", listener = listener)
    }

    /**
     * With no FROM clause the SELECT always returns one row, and each scalar subquery is evaluated
     * on its own. sale_refund_total adds the three pay columns of sale_refunds, while
     * session_refund_total sums total_amount. refund_cost multiplies the refunded quantity by the
     * unit_cost stored on the original sale item; for example, 2 returned units at unit_cost 4000
     * give 8000. Session income and discount count only ended sessions by ended_at.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1_438_423_315,
        """
        |SELECT
        |    -- Mahsulot sotuvlari (savdo narxi)
        |    COALESCE((
        |        SELECT SUM(si.total_price)
        |        FROM sale_items si
        |        JOIN sales s ON si.sale_id = s.id
        |        WHERE s.is_paid = 1
        |          AND s.created_at >= ? AND s.created_at <= ?
        |    ), 0.0) AS product_sales,
        |
        |    -- Mahsulot tan narxi
        |    COALESCE((
        |        SELECT SUM(si.quantity * si.unit_cost)
        |        FROM sale_items si
        |        JOIN sales s ON si.sale_id = s.id
        |        WHERE s.is_paid = 1
        |          AND s.created_at >= ? AND s.created_at <= ?
        |    ), 0.0) AS product_cost,
        |
        |    -- Stansiya daromadi (sessiya to'lovlari)
        |    COALESCE((
        |        SELECT SUM(gs.pay_naqd + gs.pay_karta + gs.pay_online)
        |        FROM game_sessions gs
        |        WHERE gs.ended_at IS NOT NULL
        |          AND gs.ended_at >= ? AND gs.ended_at <= ?
        |    ), 0.0) AS session_income,
        |
        |    -- Sotuv qaytarishlari (faqat haqiqiy pul qaytarilgan)
        |    COALESCE((
        |        SELECT SUM(sr.pay_naqd + sr.pay_karta + sr.pay_online)
        |        FROM sale_refunds sr
        |        WHERE sr.created_at >= ? AND sr.created_at <= ?
        |    ), 0.0) AS sale_refund_total,
        |
        |    -- Qaytarilgan mahsulotlar tan narxi
        |    COALESCE((
        |        SELECT SUM(sri.quantity * si.unit_cost)
        |        FROM sale_refund_items sri
        |        JOIN sale_items si ON sri.sale_item_id = si.id
        |        JOIN sale_refunds sr ON sri.sale_refund_id = sr.id
        |        WHERE sr.created_at >= ? AND sr.created_at <= ?
        |    ), 0.0) AS refund_cost,
        |
        |    -- Sessiya qaytarishlari
        |    COALESCE((
        |        SELECT SUM(sr.total_amount)
        |        FROM session_refunds sr
        |        WHERE sr.created_at >= ? AND sr.created_at <= ?
        |    ), 0.0) AS session_refund_total,
        |
        |    -- Xarajatlar
        |    COALESCE((
        |        SELECT SUM(e.amount)
        |        FROM expenses e
        |        WHERE e.created_at >= ? AND e.created_at <= ?
        |    ), 0.0) AS total_expenses,
        |
        |    -- Sessiya chegirmalari jami
        |    COALESCE((
        |        SELECT SUM(gs.discount_amount)
        |        FROM game_sessions gs
        |        WHERE gs.ended_at IS NOT NULL
        |          AND gs.discount_amount > 0
        |          AND gs.ended_at >= ? AND gs.ended_at <= ?
        |    ), 0.0) AS total_session_discount
        """.trimMargin(), mapper, 16) {
          // There are sixteen binds, start and end alternating, one pair per subquery in SELECT
          // order. Adding a subquery means adding a pair here and raising the 16 above.
          bindString(0, startDate)
          bindString(1, endDate)
          bindString(2, startDate)
          bindString(3, endDate)
          bindString(4, startDate)
          bindString(5, endDate)
          bindString(6, startDate)
          bindString(7, endDate)
          bindString(8, startDate)
          bindString(9, endDate)
          bindString(10, startDate)
          bindString(11, endDate)
          bindString(12, startDate)
          bindString(13, endDate)
          bindString(14, startDate)
          bindString(15, endDate)
        }

    override fun toString(): String = "ReportQueries.sq:profitLossReport"
  }

  /**
   * Holds the client id for clientCheckHistory.
   */
  private inner class ClientCheckHistoryQuery<out T : Any>(
    public val clientId: Long?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Includes stations for the station name and cashback_transactions for the cashback used on
     * session rows.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("sales", "users", "sale_items", "game_sessions", "stations",
          "cashback_transactions", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("sales", "users", "sale_items", "game_sessions", "stations",
          "cashback_transactions", listener = listener)
    }

    /**
     * A sale is tied to the client only through its game session. The LEFT JOIN to game_sessions
     * followed by the client test in WHERE keeps only sales whose session matches. For a session,
     * cashback_used sums ABS(amount) over that client's 'redeem' transactions whose reference_id
     * is the session id, so the stored sign does not matter. LIMIT 100 applies after the combined
     * rows are sorted by created_at, so the 100 newest checks are kept.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null,
        """
        |SELECT combined.check_id, combined.check_type, combined.cashier_name, combined.payment_method, combined.total_amount, combined.created_at, combined.item_count, combined.station_name, combined.duration_minutes, combined.cashback_used, combined.discount_amount, combined.game_session_id, combined.pay_naqd, combined.pay_karta, combined.pay_online FROM (
        |    SELECT
        |        s.id AS check_id,
        |        'sale' AS check_type,
        |        u.name AS cashier_name,
        |        s.payment_method AS payment_method,
        |        s.total_amount AS total_amount,
        |        s.created_at AS created_at,
        |        COUNT(si.id) AS item_count,
        |        NULL AS station_name,
        |        NULL AS duration_minutes,
        |        s.cashback_used AS cashback_used,
        |        0.0 AS discount_amount,
        |        NULL AS game_session_id,
        |        s.pay_naqd AS pay_naqd,
        |        s.pay_karta AS pay_karta,
        |        s.pay_online AS pay_online
        |    FROM sales s
        |    LEFT JOIN users u ON s.cashier_id = u.id
        |    LEFT JOIN sale_items si ON si.sale_id = s.id
        |    LEFT JOIN game_sessions gs ON s.game_session_id = gs.id
        |    WHERE s.is_paid = 1
        |        AND gs.client_id ${ if (clientId == null) "IS" else "=" } ?
        |    GROUP BY s.id
        |
        |    UNION ALL
        |
        |    SELECT
        |        gs.id AS check_id,
        |        'session' AS check_type,
        |        u.name AS cashier_name,
        |        gs.payment_method AS payment_method,
        |        (gs.pay_naqd + gs.pay_karta + gs.pay_online) AS total_amount,
        |        gs.ended_at AS created_at,
        |        0 AS item_count,
        |        stn.name AS station_name,
        |        gs.duration_minutes AS duration_minutes,
        |        COALESCE((SELECT SUM(ABS(ct.amount)) FROM cashback_transactions ct WHERE ct.client_id = gs.client_id AND ct.type = 'redeem' AND ct.reference_id = gs.id), 0.0) AS cashback_used,
        |        gs.discount_amount AS discount_amount,
        |        gs.id AS game_session_id,
        |        gs.pay_naqd AS pay_naqd,
        |        gs.pay_karta AS pay_karta,
        |        gs.pay_online AS pay_online
        |    FROM game_sessions gs
        |    LEFT JOIN users u ON gs.cashier_id = u.id
        |    LEFT JOIN stations stn ON gs.station_id = stn.id
        |    WHERE gs.client_id ${ if (clientId == null) "IS" else "=" } ?
        |        AND gs.ended_at IS NOT NULL
        |) AS combined
        |ORDER BY created_at DESC
        |LIMIT 100
        """.trimMargin(), mapper, 2) {
          // Both placeholders take clientId: index 0 for the sale branch, index 1 for the session
          // branch.
          bindLong(0, clientId)
          bindLong(1, clientId)
        }

    /**
     * Identifies the query by its source file and label.
     */
    override fun toString(): String = "ReportQueries.sq:clientCheckHistory"
  }
}
