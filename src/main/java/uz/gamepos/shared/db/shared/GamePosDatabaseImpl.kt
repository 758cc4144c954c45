/*
 * Sets up a SQLite database for the point-of-sale app and the object that runs queries against it.
 * GamePosDatabaseImpl wraps one SqlDriver and passes that same driver to a query object for each
 * table group. It inherits transaction handling from TransacterImpl, so work spread across several
 * query objects can share one transaction on that driver. The internal schema extension returns
 * Schema, whose create builds every table and index on an empty database. The internal newInstance
 * extension wraps a driver for querying, and statements against these tables can only succeed once
 * create has run on that database.
 */
package uz.gamepos.shared.db.shared

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import kotlin.Unit
import kotlin.reflect.KClass
import uz.gamepos.shared.db.ActivityLogsQueries
import uz.gamepos.shared.db.CashbackTransactionsQueries
import uz.gamepos.shared.db.CashierDebtsQueries
import uz.gamepos.shared.db.CashiersQueries
import uz.gamepos.shared.db.ClientsQueries
import uz.gamepos.shared.db.ExpensesQueries
import uz.gamepos.shared.db.FloorMapLabelsQueries
import uz.gamepos.shared.db.FloorsQueries
import uz.gamepos.shared.db.GamePosDatabase
import uz.gamepos.shared.db.GameSessionsQueries
import uz.gamepos.shared.db.MobileUsersQueries
import uz.gamepos.shared.db.ProductCategoriesQueries
import uz.gamepos.shared.db.ProductsQueries
import uz.gamepos.shared.db.ReportQueriesQueries
import uz.gamepos.shared.db.RoomsQueries
import uz.gamepos.shared.db.SafeTransactionsQueries
import uz.gamepos.shared.db.SaleItemsQueries
import uz.gamepos.shared.db.SaleRefundItemsQueries
import uz.gamepos.shared.db.SaleRefundsQueries
import uz.gamepos.shared.db.SalesQueries
import uz.gamepos.shared.db.SessionRefundsQueries
import uz.gamepos.shared.db.SettingsQueries
import uz.gamepos.shared.db.StationBookingsQueries
import uz.gamepos.shared.db.StationProductsQueries
import uz.gamepos.shared.db.StationTypesQueries
import uz.gamepos.shared.db.StationsQueries
import uz.gamepos.shared.db.UsersQueries

/**
 * Lets callers write GamePosDatabase::class.schema to reach the Schema singleton without naming
 * the private implementation class. The value is typed as a synchronous QueryResult.Value, so
 * create returns only after every statement has run.
 */
internal val KClass<GamePosDatabase>.schema: SqlSchema<QueryResult.Value<Unit>>
  get() = GamePosDatabaseImpl.Schema

/**
 * Lets callers write GamePosDatabase::class.newInstance(driver). Each call builds a new wrapper
 * with its own set of query objects, all bound to the driver passed in. The caller keeps ownership
 * of that driver, including closing it.
 */
internal fun KClass<GamePosDatabase>.newInstance(driver: SqlDriver): GamePosDatabase =
    GamePosDatabaseImpl(driver)

/**
 * Every query property below is built eagerly, once, in declaration order during construction.
 * Each one is handed the same driver that goes to TransacterImpl, so a transaction opened through
 * this object covers statements run through any of them.
 */
@OptIn(ExperimentalStdlibApi::class)
private class GamePosDatabaseImpl(
    driver: SqlDriver,
) : TransacterImpl(driver), GamePosDatabase {
  // Like every property in this class, this is a val assigned once, so repeated reads return the
  // same query instance for the lifetime of this database object.
  public override val activityLogsQueries: ActivityLogsQueries = ActivityLogsQueries(driver)

  public override val cashbackTransactionsQueries: CashbackTransactionsQueries =
      CashbackTransactionsQueries(driver)

  public override val cashierDebtsQueries: CashierDebtsQueries = CashierDebtsQueries(driver)

  public override val cashiersQueries: CashiersQueries = CashiersQueries(driver)

  public override val clientsQueries: ClientsQueries = ClientsQueries(driver)

  public override val expensesQueries: ExpensesQueries = ExpensesQueries(driver)

  public override val floorMapLabelsQueries: FloorMapLabelsQueries = FloorMapLabelsQueries(driver)

  public override val floorsQueries: FloorsQueries = FloorsQueries(driver)

  public override val gameSessionsQueries: GameSessionsQueries = GameSessionsQueries(driver)

  public override val mobileUsersQueries: MobileUsersQueries = MobileUsersQueries(driver)

  public override val productCategoriesQueries: ProductCategoriesQueries =
      ProductCategoriesQueries(driver)

  public override val productsQueries: ProductsQueries = ProductsQueries(driver)

  // The doubled name is kept as it stands, because it must match the property declared on
  // GamePosDatabase that this overrides.
  public override val reportQueriesQueries: ReportQueriesQueries = ReportQueriesQueries(driver)

  public override val roomsQueries: RoomsQueries = RoomsQueries(driver)

  public override val safeTransactionsQueries: SafeTransactionsQueries =
      SafeTransactionsQueries(driver)

  public override val saleItemsQueries: SaleItemsQueries = SaleItemsQueries(driver)

  public override val saleRefundItemsQueries: SaleRefundItemsQueries =
      SaleRefundItemsQueries(driver)

  public override val saleRefundsQueries: SaleRefundsQueries = SaleRefundsQueries(driver)

  public override val salesQueries: SalesQueries = SalesQueries(driver)

  public override val sessionRefundsQueries: SessionRefundsQueries = SessionRefundsQueries(driver)

  public override val settingsQueries: SettingsQueries = SettingsQueries(driver)

  public override val stationBookingsQueries: StationBookingsQueries =
      StationBookingsQueries(driver)

  public override val stationProductsQueries: StationProductsQueries =
      StationProductsQueries(driver)

  public override val stationTypesQueries: StationTypesQueries = StationTypesQueries(driver)

  public override val stationsQueries: StationsQueries = StationsQueries(driver)

  public override val usersQueries: UsersQueries = UsersQueries(driver)

  // A singleton holding the version number and the DDL. Version 1 is the number the driver layer
  // compares against a stored version to decide whether migrate is needed.
  public object Schema : SqlSchema<QueryResult.Value<Unit>> {
    // AUTOINCREMENT on every id means SQLite records the highest id used in sqlite_sequence and
    // never reuses ids of deleted rows, until DatabaseSeeder.wipeAll empties it.
    public override val version: Long
      get() = 1

    // Runs each CREATE statement one at a time with no IF NOT EXISTS. On a database that already
    // holds these tables, the first statement throws. A failure partway leaves the earlier tables
    // in place unless the caller wraps create in a transaction. Each call passes a null
    // identifier, so the driver does not cache the statement, and 0 parameters, since nothing is
    // bound.
    public override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
      // trimMargin removes everything up to and including the leading '|' on each line, plus the
      // blank first and last lines. For example, "           |    id INTEGER" reaches SQLite as "
      // id INTEGER". Every default timestamp here uses datetime('now','localtime'), giving local
      // text in the form YYYY-MM-DD HH:MM:SS, which sorts in time order.
      driver.execute(null, """
          |CREATE TABLE users (
          |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |    name TEXT NOT NULL,
          |    email TEXT NOT NULL UNIQUE,
          |    password TEXT NOT NULL,
          |    pin_code TEXT,
          |    role TEXT NOT NULL DEFAULT 'operator',
          |    is_active INTEGER NOT NULL DEFAULT 1,
          |    created_at TEXT NOT NULL DEFAULT (datetime('now','localtime')),
          |    updated_at TEXT NOT NULL DEFAULT (datetime('now','localtime'))
          |)
          """.trimMargin(), 0)
      // Floors have no foreign keys, so they can be created and deleted independently. Deleting
      // one removes its rooms and map labels through the cascades declared on those tables.
      driver.execute(null, """
          |CREATE TABLE floors (
          |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |    name TEXT NOT NULL,
          |    floor_number INTEGER NOT NULL,
          |    sort_order INTEGER NOT NULL DEFAULT 0,
          |    floor_plan_image TEXT,
          |    created_at TEXT NOT NULL DEFAULT (datetime('now','localtime')),
          |    updated_at TEXT NOT NULL DEFAULT (datetime('now','localtime'))
          |)
          """.trimMargin(), 0)
      // Deleting a floor cascades to its rooms. Stations in those rooms are not deleted; their
      // room_id is set to NULL instead, as declared on stations.
      driver.execute(null, """
          |CREATE TABLE rooms (
          |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |    floor_id INTEGER NOT NULL REFERENCES floors(id) ON DELETE CASCADE,
          |    name TEXT NOT NULL,
          |    room_type TEXT NOT NULL DEFAULT 'general',
          |    sort_order INTEGER NOT NULL DEFAULT 0,
          |    is_active INTEGER NOT NULL DEFAULT 1,
          |    created_at TEXT NOT NULL DEFAULT (datetime('now','localtime')),
          |    updated_at TEXT NOT NULL DEFAULT (datetime('now','localtime'))
          |)
          """.trimMargin(), 0)
      // slug is UNIQUE, so inserting a second type with the same slug fails with a constraint
      // error. hourly_rate here is NOT NULL and defaults to 0.
      driver.execute(null, """
          |CREATE TABLE station_types (
          |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |    name TEXT NOT NULL,
          |    slug TEXT NOT NULL UNIQUE,
          |    icon TEXT,
          |    hourly_rate REAL NOT NULL DEFAULT 0,
          |    is_active INTEGER NOT NULL DEFAULT 1,
          |    sort_order INTEGER NOT NULL DEFAULT 0,
          |    created_at TEXT NOT NULL DEFAULT (datetime('now','localtime')),
          |    updated_at TEXT NOT NULL DEFAULT (datetime('now','localtime'))
          |)
          """.trimMargin(), 0)
      // station_type_id cascades, so deleting a type deletes its stations and, through
      // game_sessions, their sessions. room_id is nullable and set to NULL when its room is
      // deleted. Unlike on station_types, hourly_rate here may be NULL. A new row gets status
      // 'free' when none is given.
      driver.execute(null, """
          |CREATE TABLE stations (
          |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |    station_type_id INTEGER NOT NULL REFERENCES station_types(id) ON DELETE CASCADE,
          |    room_id INTEGER REFERENCES rooms(id) ON DELETE SET NULL,
          |    name TEXT NOT NULL,
          |    image TEXT,
          |    status TEXT NOT NULL DEFAULT 'free',
          |    hourly_rate REAL,
          |    mac_address TEXT,
          |    ip_address TEXT,
          |    map_x REAL,
          |    map_y REAL,
          |    map_scale_x REAL,
          |    map_scale_y REAL,
          |    map_rotation REAL,
          |    created_at TEXT NOT NULL DEFAULT (datetime('now','localtime')),
          |    updated_at TEXT NOT NULL DEFAULT (datetime('now','localtime'))
          |)
          """.trimMargin(), 0)
      // clients is created further down, but SQLite accepts a reference to a table that does not
      // exist yet and only checks it when rows change. All cascade and SET NULL rules in this
      // schema take effect only on connections where SQLite foreign key enforcement is switched
      // on.
      driver.execute(null, """
          |CREATE TABLE game_sessions (
          |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |    station_id INTEGER NOT NULL REFERENCES stations(id) ON DELETE CASCADE,
          |    client_id INTEGER REFERENCES clients(id),
          |    started_at TEXT NOT NULL,
          |    planned_minutes INTEGER,
          |    ended_at TEXT,
          |    duration_minutes INTEGER,
          |    total_price REAL NOT NULL DEFAULT 0,
          |    discount_percent REAL NOT NULL DEFAULT 0,
          |    discount_amount REAL NOT NULL DEFAULT 0,
          |    original_price REAL NOT NULL DEFAULT 0,
          |    pay_naqd REAL NOT NULL DEFAULT 0,
          |    pay_karta REAL NOT NULL DEFAULT 0,
          |    pay_online REAL NOT NULL DEFAULT 0,
          |    payment_method TEXT NOT NULL DEFAULT 'naqd',
          |    cashier_id INTEGER REFERENCES users(id),
          |    note TEXT,
          |    paused_at TEXT,
          |    total_paused_minutes INTEGER NOT NULL DEFAULT 0,
          |    is_prepaid INTEGER NOT NULL DEFAULT 0,
          |    cashback_earn REAL NOT NULL DEFAULT 0,
          |    created_at TEXT NOT NULL DEFAULT (datetime('now','localtime')),
          |    updated_at TEXT NOT NULL DEFAULT (datetime('now','localtime'))
          |)
          """.trimMargin(), 0)
      // Deleting a category cascades to every product in it, as declared on products.
      driver.execute(null, """
          |CREATE TABLE product_categories (
          |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |    name TEXT NOT NULL,
          |    sort_order INTEGER NOT NULL DEFAULT 0,
          |    created_at TEXT NOT NULL DEFAULT (datetime('now','localtime')),
          |    updated_at TEXT NOT NULL DEFAULT (datetime('now','localtime'))
          |)
          """.trimMargin(), 0)
      // barcode is UNIQUE but nullable. SQLite treats NULLs as distinct, so any number of products
      // may have no barcode, while two equal non-null barcodes are rejected. A product inserted
      // without low_stock_threshold gets 5.
      driver.execute(null, """
          |CREATE TABLE products (
          |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |    category_id INTEGER NOT NULL REFERENCES product_categories(id) ON DELETE CASCADE,
          |    name TEXT NOT NULL,
          |    image TEXT,
          |    price REAL NOT NULL DEFAULT 0,
          |    cost_price REAL NOT NULL DEFAULT 0,
          |    stock INTEGER NOT NULL DEFAULT 0,
          |    low_stock_threshold INTEGER NOT NULL DEFAULT 5,
          |    is_active INTEGER NOT NULL DEFAULT 1,
          |    barcode TEXT UNIQUE,
          |    created_at TEXT NOT NULL DEFAULT (datetime('now','localtime')),
          |    updated_at TEXT NOT NULL DEFAULT (datetime('now','localtime'))
          |)
          """.trimMargin(), 0)
      // game_session_id has no ON DELETE action. With enforcement on, deleting a session that
      // still has sales fails, and so does the station delete that would cascade to that session.
      // is_paid defaults to 1.
      driver.execute(null, """
          |CREATE TABLE sales (
          |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |    cashier_id INTEGER REFERENCES users(id),
          |    game_session_id INTEGER REFERENCES game_sessions(id),
          |    payment_method TEXT NOT NULL DEFAULT 'naqd',
          |    total_amount REAL NOT NULL DEFAULT 0,
          |    pay_naqd REAL NOT NULL DEFAULT 0,
          |    pay_karta REAL NOT NULL DEFAULT 0,
          |    pay_online REAL NOT NULL DEFAULT 0,
          |    cashback_used REAL NOT NULL DEFAULT 0,
          |    is_paid INTEGER NOT NULL DEFAULT 1,
          |    created_at TEXT NOT NULL DEFAULT (datetime('now','localtime')),
          |    updated_at TEXT NOT NULL DEFAULT (datetime('now','localtime'))
          |)
          """.trimMargin(), 0)
      // sale_items rows go away with their sale. product_id has no ON DELETE action, so deleting a
      // product that appears in any sale item fails under enforcement, even though its
      // station_products rows would cascade.
      driver.execute(null, """
          |CREATE TABLE sale_items (
          |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |    sale_id INTEGER NOT NULL REFERENCES sales(id) ON DELETE CASCADE,
          |    product_id INTEGER NOT NULL REFERENCES products(id),
          |    quantity INTEGER NOT NULL DEFAULT 1,
          |    unit_price REAL NOT NULL DEFAULT 0,
          |    unit_cost REAL NOT NULL DEFAULT 0,
          |    total_price REAL NOT NULL DEFAULT 0,
          |    cashback_earn REAL NOT NULL DEFAULT 0,
          |    created_at TEXT NOT NULL DEFAULT (datetime('now','localtime')),
          |    updated_at TEXT NOT NULL DEFAULT (datetime('now','localtime'))
          |)
          """.trimMargin(), 0)
      // Each money figure is stored separately for cash, card and online, and all default to 0.
      // Nothing in the schema ties expected, actual and diff together, so any relation between
      // them has to be kept by whatever code writes these rows. opened_by is required; closed_by
      // and close_date stay NULL until set.
      driver.execute(null, """
          |CREATE TABLE cashiers (
          |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |    open_date TEXT NOT NULL,
          |    initial_cash REAL NOT NULL DEFAULT 0,
          |    initial_card REAL NOT NULL DEFAULT 0,
          |    initial_online REAL NOT NULL DEFAULT 0,
          |    cash_income REAL NOT NULL DEFAULT 0,
          |    card_income REAL NOT NULL DEFAULT 0,
          |    online_income REAL NOT NULL DEFAULT 0,
          |    cash_expense REAL NOT NULL DEFAULT 0,
          |    card_expense REAL NOT NULL DEFAULT 0,
          |    online_expense REAL NOT NULL DEFAULT 0,
          |    cash_expected REAL NOT NULL DEFAULT 0,
          |    card_expected REAL NOT NULL DEFAULT 0,
          |    online_expected REAL NOT NULL DEFAULT 0,
          |    cash_actual REAL NOT NULL DEFAULT 0,
          |    card_actual REAL NOT NULL DEFAULT 0,
          |    online_actual REAL NOT NULL DEFAULT 0,
          |    cash_diff REAL NOT NULL DEFAULT 0,
          |    card_diff REAL NOT NULL DEFAULT 0,
          |    online_diff REAL NOT NULL DEFAULT 0,
          |    cash_left REAL NOT NULL DEFAULT 0,
          |    is_closed INTEGER NOT NULL DEFAULT 0,
          |    close_date TEXT,
          |    close_note TEXT,
          |    opened_by INTEGER NOT NULL REFERENCES users(id),
          |    closed_by INTEGER REFERENCES users(id),
          |    created_at TEXT NOT NULL DEFAULT (datetime('now','localtime')),
          |    updated_at TEXT NOT NULL DEFAULT (datetime('now','localtime'))
          |)
          """.trimMargin(), 0)
      // cashier_id is nullable, so an expense need not belong to a cashier row. created_by must
      // reference a user.
      driver.execute(null, """
          |CREATE TABLE expenses (
          |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |    cashier_id INTEGER REFERENCES cashiers(id),
          |    category TEXT NOT NULL,
          |    payment_method TEXT NOT NULL DEFAULT 'naqd',
          |    amount REAL NOT NULL DEFAULT 0,
          |    note TEXT,
          |    created_by INTEGER NOT NULL REFERENCES users(id),
          |    created_at TEXT NOT NULL DEFAULT (datetime('now','localtime')),
          |    updated_at TEXT NOT NULL DEFAULT (datetime('now','localtime'))
          |)
          """.trimMargin(), 0)
      // Every column except note is required. amount has no default, so an insert must supply it.
      driver.execute(null, """
          |CREATE TABLE cashier_debts (
          |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |    user_id INTEGER NOT NULL REFERENCES users(id),
          |    cashier_id INTEGER NOT NULL REFERENCES cashiers(id),
          |    amount REAL NOT NULL,
          |    note TEXT,
          |    date TEXT NOT NULL,
          |    created_by INTEGER NOT NULL REFERENCES users(id),
          |    created_at TEXT NOT NULL DEFAULT (datetime('now','localtime')),
          |    updated_at TEXT NOT NULL DEFAULT (datetime('now','localtime'))
          |)
          """.trimMargin(), 0)
      // expense_id is declared last and cascades, so deleting an expense also deletes any safe
      // transaction that points to it. Rows without an expense_id are unaffected.
      driver.execute(null, """
          |CREATE TABLE safe_transactions (
          |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |    type TEXT NOT NULL,
          |    cash_amount REAL NOT NULL DEFAULT 0,
          |    card_amount REAL NOT NULL DEFAULT 0,
          |    online_amount REAL NOT NULL DEFAULT 0,
          |    source TEXT NOT NULL,
          |    cashier_id INTEGER REFERENCES cashiers(id),
          |    note TEXT,
          |    created_by INTEGER NOT NULL REFERENCES users(id),
          |    created_at TEXT NOT NULL DEFAULT (datetime('now','localtime')),
          |    updated_at TEXT NOT NULL DEFAULT (datetime('now','localtime')),
          |    expense_id INTEGER REFERENCES expenses(id) ON DELETE CASCADE
          |)
          """.trimMargin(), 0)
      // sale_id has no cascade. With enforcement on, a sale that has refunds cannot be deleted,
      // even though deleting it would otherwise cascade to its sale_items.
      driver.execute(null, """
          |CREATE TABLE sale_refunds (
          |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |    sale_id INTEGER NOT NULL REFERENCES sales(id),
          |    total_amount REAL NOT NULL DEFAULT 0,
          |    reason TEXT,
          |    payment_method TEXT NOT NULL DEFAULT 'naqd',
          |    pay_naqd REAL NOT NULL DEFAULT 0,
          |    pay_karta REAL NOT NULL DEFAULT 0,
          |    pay_online REAL NOT NULL DEFAULT 0,
          |    refunded_by INTEGER NOT NULL REFERENCES users(id),
          |    created_at TEXT NOT NULL DEFAULT (datetime('now','localtime')),
          |    updated_at TEXT NOT NULL DEFAULT (datetime('now','localtime'))
          |)
          """.trimMargin(), 0)
      // Items go away with their refund. They also point at the original sale_items row with no ON
      // DELETE action, which blocks deleting a refunded sale item under enforcement.
      driver.execute(null, """
          |CREATE TABLE sale_refund_items (
          |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |    sale_refund_id INTEGER NOT NULL REFERENCES sale_refunds(id) ON DELETE CASCADE,
          |    sale_item_id INTEGER NOT NULL REFERENCES sale_items(id),
          |    product_id INTEGER NOT NULL REFERENCES products(id),
          |    quantity INTEGER NOT NULL,
          |    unit_price REAL NOT NULL DEFAULT 0,
          |    total_price REAL NOT NULL DEFAULT 0,
          |    created_at TEXT NOT NULL DEFAULT (datetime('now','localtime')),
          |    updated_at TEXT NOT NULL DEFAULT (datetime('now','localtime'))
          |)
          """.trimMargin(), 0)
      // station_name and product_name are required text copies, while game_session_id and
      // product_id are nullable. A refund row therefore stays readable even when those links are
      // NULL.
      driver.execute(null, """
          |CREATE TABLE session_refunds (
          |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |    game_session_id INTEGER REFERENCES game_sessions(id),
          |    station_name TEXT NOT NULL,
          |    product_name TEXT NOT NULL,
          |    product_id INTEGER REFERENCES products(id),
          |    quantity INTEGER NOT NULL,
          |    unit_price REAL NOT NULL DEFAULT 0,
          |    total_amount REAL NOT NULL DEFAULT 0,
          |    reason TEXT,
          |    refunded_by INTEGER NOT NULL REFERENCES users(id),
          |    created_at TEXT NOT NULL DEFAULT (datetime('now','localtime')),
          |    updated_at TEXT NOT NULL DEFAULT (datetime('now','localtime'))
          |)
          """.trimMargin(), 0)
      // model_type and model_id have no foreign key, so they may name any table and id, including
      // rows that no longer exist. This table has no updated_at column.
      driver.execute(null, """
          |CREATE TABLE activity_logs (
          |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |    user_id INTEGER REFERENCES users(id),
          |    action TEXT NOT NULL,
          |    description TEXT NOT NULL,
          |    model_type TEXT,
          |    model_id INTEGER,
          |    created_at TEXT NOT NULL DEFAULT (datetime('now','localtime'))
          |)
          """.trimMargin(), 0)
      // key is UNIQUE, so each setting occurs at most once. A plain insert of an existing key
      // fails unless the statement handles the conflict. value may be NULL.
      driver.execute(null, """
          |CREATE TABLE settings (
          |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |    key TEXT NOT NULL UNIQUE,
          |    value TEXT,
          |    updated_at TEXT NOT NULL DEFAULT (datetime('now','localtime'))
          |)
          """.trimMargin(), 0)
      // No foreign keys and no query object in this class use this table; the only other reference
      // here is idx_sync_pending. New rows start with is_sent 0 and retry_count 0, and sent_at
      // stays NULL until set.
      driver.execute(null, """
          |CREATE TABLE sync_queue (
          |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |    data_type TEXT NOT NULL,
          |    payload TEXT NOT NULL,
          |    is_sent INTEGER NOT NULL DEFAULT 0,
          |    retry_count INTEGER NOT NULL DEFAULT 0,
          |    created_at TEXT NOT NULL DEFAULT (datetime('now','localtime')),
          |    sent_at TEXT
          |)
          """.trimMargin(), 0)
      // Booleans throughout this schema are INTEGER 0 and 1 because SQLite has no boolean type.
      // Here a new client gets is_default 0 and is_active 1. balance, discount_percent and
      // cashback_balance all start at 0.
      driver.execute(null, """
          |CREATE TABLE clients (
          |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |    first_name TEXT NOT NULL,
          |    last_name TEXT NOT NULL,
          |    phone TEXT,
          |    image TEXT,
          |    is_default INTEGER NOT NULL DEFAULT 0,
          |    balance REAL NOT NULL DEFAULT 0,
          |    discount_percent REAL NOT NULL DEFAULT 0,
          |    cashback_balance REAL NOT NULL DEFAULT 0,
          |    is_active INTEGER NOT NULL DEFAULT 1,
          |    created_at TEXT NOT NULL DEFAULT (datetime('now','localtime')),
          |    updated_at TEXT NOT NULL DEFAULT (datetime('now','localtime'))
          |)
          """.trimMargin(), 0)
      // A plain link between a station and a product. It cascades from both sides, so deleting
      // either one removes the link. Duplicate pairs are rejected by idx_sp_station_product below.
      driver.execute(null, """
          |CREATE TABLE station_products (
          |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |    station_id INTEGER NOT NULL REFERENCES stations(id) ON DELETE CASCADE,
          |    product_id INTEGER NOT NULL REFERENCES products(id) ON DELETE CASCADE,
          |    created_at TEXT NOT NULL DEFAULT (datetime('now','localtime'))
          |)
          """.trimMargin(), 0)
      // A label inserted with only floor_id and text gets map_x 0.5, map_y 0.5, font_size 14.0,
      // rotation 0 and color '#FFFFFF'.
      driver.execute(null, """
          |CREATE TABLE floor_map_labels (
          |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |    floor_id INTEGER NOT NULL REFERENCES floors(id) ON DELETE CASCADE,
          |    text TEXT NOT NULL,
          |    map_x REAL NOT NULL DEFAULT 0.5,
          |    map_y REAL NOT NULL DEFAULT 0.5,
          |    font_size REAL NOT NULL DEFAULT 14.0,
          |    rotation REAL NOT NULL DEFAULT 0,
          |    color TEXT NOT NULL DEFAULT '#FFFFFF',
          |    created_at TEXT NOT NULL DEFAULT (datetime('now','localtime')),
          |    updated_at TEXT NOT NULL DEFAULT (datetime('now','localtime'))
          |)
          """.trimMargin(), 0)
      // client_id is optional, while client_name is required, so a booking can be made for someone
      // with no clients row. planned_minutes defaults to 60 and status to 'active'.
      driver.execute(null, """
          |CREATE TABLE station_bookings (
          |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |    station_id INTEGER NOT NULL REFERENCES stations(id) ON DELETE CASCADE,
          |    client_id INTEGER REFERENCES clients(id),
          |    client_name TEXT NOT NULL,
          |    client_phone TEXT,
          |    booked_date TEXT NOT NULL,
          |    booked_time TEXT NOT NULL,
          |    planned_minutes INTEGER NOT NULL DEFAULT 60,
          |    status TEXT NOT NULL DEFAULT 'active',
          |    note TEXT,
          |    created_by INTEGER REFERENCES users(id),
          |    created_at TEXT NOT NULL DEFAULT (datetime('now','localtime')),
          |    updated_at TEXT NOT NULL DEFAULT (datetime('now','localtime'))
          |)
          """.trimMargin(), 0)
      // amount, type and balance_after have no defaults and must be supplied on every insert.
      // reference_id has no foreign key, so any table's id can be stored there. Rows have no
      // updated_at column.
      driver.execute(null, """
          |CREATE TABLE cashback_transactions (
          |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |    client_id INTEGER NOT NULL REFERENCES clients(id),
          |    amount REAL NOT NULL,
          |    type TEXT NOT NULL,
          |    reference_id INTEGER,
          |    balance_after REAL NOT NULL,
          |    note TEXT,
          |    created_at TEXT NOT NULL DEFAULT (datetime('now','localtime'))
          |)
          """.trimMargin(), 0)
      // pin_code is NOT NULL here, unlike users.pin_code. phone carries no UNIQUE constraint, so
      // two rows may share one.
      driver.execute(null, """
          |CREATE TABLE mobile_users (
          |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |    name TEXT NOT NULL,
          |    phone TEXT NOT NULL,
          |    pin_code TEXT NOT NULL,
          |    is_active INTEGER NOT NULL DEFAULT 1,
          |    created_at TEXT NOT NULL DEFAULT (datetime('now','localtime')),
          |    updated_at TEXT NOT NULL DEFAULT (datetime('now','localtime'))
          |)
          """.trimMargin(), 0)
      // Indexes are created after all tables because each one names a table that must already
      // exist. A composite index also serves lookups on its leading columns alone, so this one
      // covers both floor_id and floor_id plus sort_order.
      driver.execute(null, "CREATE INDEX idx_rooms_floor ON rooms(floor_id, sort_order)", 0)
      // Leads with station_type_id, so a lookup by status alone cannot seek on this index.
      driver.execute(null, "CREATE INDEX idx_stations_type_status ON stations(station_type_id, status)", 0)
      driver.execute(null, "CREATE INDEX idx_stations_room ON stations(room_id)", 0)
      // Fits lookups of one station's sessions narrowed by ended_at, including ended_at IS NULL,
      // which SQLite can match in an index.
      driver.execute(null, "CREATE INDEX idx_gs_station_active ON game_sessions(station_id, ended_at)", 0)
      // Because created_at is text in YYYY-MM-DD HH:MM:SS form, range conditions such as
      // created_at >= '2024-01-01 00:00:00' compare correctly against this index.
      driver.execute(null, "CREATE INDEX idx_gs_created ON game_sessions(created_at, ended_at)", 0)
      // Column order lets a lookup on is_active, or on is_active plus category_id, read rows
      // already sorted by name.
      driver.execute(null, "CREATE INDEX idx_products_active ON products(is_active, category_id, name)", 0)
      // Leads with game_session_id, so it serves finding a session's sales, optionally narrowed by
      // is_paid.
      driver.execute(null, "CREATE INDEX idx_sales_session ON sales(game_session_id, is_paid)", 0)
      driver.execute(null, "CREATE INDEX idx_sales_created ON sales(created_at, is_paid)", 0)
      driver.execute(null, "CREATE INDEX idx_si_sale ON sale_items(sale_id, product_id)", 0)
      driver.execute(null, "CREATE INDEX idx_expenses_cat ON expenses(category, created_at)", 0)
      driver.execute(null, "CREATE INDEX idx_cd_user ON cashier_debts(user_id, created_at)", 0)
      driver.execute(null, "CREATE INDEX idx_safe_type ON safe_transactions(type, created_at)", 0)
      driver.execute(null, "CREATE INDEX idx_logs_user ON activity_logs(user_id, created_at)", 0)
      driver.execute(null, "CREATE INDEX idx_logs_action ON activity_logs(action, created_at)", 0)
      // Lets lookups by is_sent, such as unsent rows, read them in created_at order without a
      // separate sort.
      driver.execute(null, "CREATE INDEX idx_sync_pending ON sync_queue(is_sent, created_at)", 0)
      // UNIQUE, so a second insert of the same station_id and product_id pair fails with a
      // constraint error.
      driver.execute(null,
          "CREATE UNIQUE INDEX idx_sp_station_product ON station_products(station_id, product_id)", 0)
      driver.execute(null, "CREATE INDEX idx_fml_floor ON floor_map_labels(floor_id)", 0)
      // Serves lookups that start from a station. Because it leads with station_id, queries by
      // date alone use the next index instead.
      driver.execute(null, "CREATE INDEX idx_bookings_station_date ON station_bookings(station_id, booked_date, status)", 0)
      // Leads with booked_date, for lookups by date across all stations, optionally narrowed by
      // status.
      driver.execute(null, "CREATE INDEX idx_bookings_date_status ON station_bookings(booked_date, status)", 0)
      // cashback_transactions has two single-column indexes rather than one composite. A lookup by
      // client_id and one by created_at can each seek directly.
      driver.execute(null,
          "CREATE INDEX idx_cashback_tx_client ON cashback_transactions(client_id)", 0)
      driver.execute(null,
          "CREATE INDEX idx_cashback_tx_date ON cashback_transactions(created_at)", 0)
      // Returns the synchronous Unit result only after every statement above has completed without
      // throwing.
      return QueryResult.Unit
    }

    public override fun migrate(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
      vararg callbacks: AfterVersion,
    ): QueryResult.Value<Unit> = QueryResult.Unit
  }
}
