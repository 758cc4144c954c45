/*
 * Reads and writes rows of the clients table through an SqlDelight SqlDriver. Each read returns a
 * Query whose row mapper turns the twelve cursor columns, in select order, into either a
 * caller-supplied type or a Clients value. The overloads without a mapper just pass the Clients
 * constructor to the generic ones. Every write runs one SQL statement and then calls notifyQueries
 * with "clients", which reaches listeners that the Query objects registered under that same table
 * name, so live results re-run after inserts, updates and deletes. Reads that take parameters use
 * private inner Query subclasses that keep their arguments and bind them on every execution.
 */
package uz.gamepos.shared.db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement

/**
 * Inherits transaction support from TransacterImpl; the driver given here is used by every query
 * and statement below.
 */
public class ClientsQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Returns every client, the default one first (is_default DESC puts 1 before 0), then sorted by
   * first and last name. Columns 3 and 4 (phone, image) are read as nullable; the others are
   * forced non-null with !!, so a NULL in one of them throws when the row is mapped.
   */
  public fun <T : Any> getAll(mapper: (id: Long, first_name: String, last_name: String, phone: String?, image: String?, is_default: Long, balance: Double, discount_percent: Double, cashback_balance: Double, is_active: Long, created_at: String, updated_at: String) -> T): Query<T> = Query(-1_544_773_927, arrayOf("clients"), driver, "Clients.sq", "getAll", """
  |SELECT clients.id, clients.first_name, clients.last_name, clients.phone, clients.image, clients.is_default, clients.balance, clients.discount_percent, clients.cashback_balance, clients.is_active, clients.created_at, clients.updated_at FROM clients
  |ORDER BY is_default DESC, first_name, last_name
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getDouble(6)!!,
      cursor.getDouble(7)!!,
      cursor.getDouble(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10)!!,
      cursor.getString(11)!!
    )
  }

  /**
   * Same query as the generic getAll, mapping each row straight into Clients in column order.
   */
  public fun getAll(): Query<Clients> = getAll { id, first_name, last_name, phone, image, is_default, balance, discount_percent, cashback_balance, is_active, created_at, updated_at ->
    Clients(
      id,
      first_name,
      last_name,
      phone,
      image,
      is_default,
      balance,
      discount_percent,
      cashback_balance,
      is_active,
      created_at,
      updated_at
    )
  }

  /**
   * Same columns and ordering as getAll, but keeps only rows whose is_active equals 1; any other
   * value, such as 0, is left out.
   */
  public fun <T : Any> getActive(mapper: (id: Long, first_name: String, last_name: String, phone: String?, image: String?, is_default: Long, balance: Double, discount_percent: Double, cashback_balance: Double, is_active: Long, created_at: String, updated_at: String) -> T): Query<T> = Query(206_548_686, arrayOf("clients"), driver, "Clients.sq", "getActive", """
  |SELECT clients.id, clients.first_name, clients.last_name, clients.phone, clients.image, clients.is_default, clients.balance, clients.discount_percent, clients.cashback_balance, clients.is_active, clients.created_at, clients.updated_at FROM clients
  |WHERE is_active = 1
  |ORDER BY is_default DESC, first_name, last_name
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getDouble(6)!!,
      cursor.getDouble(7)!!,
      cursor.getDouble(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10)!!,
      cursor.getString(11)!!
    )
  }

  /**
   * Clients-typed form of getActive.
   */
  public fun getActive(): Query<Clients> = getActive { id, first_name, last_name, phone, image, is_default, balance, discount_percent, cashback_balance, is_active, created_at, updated_at ->
    Clients(
      id,
      first_name,
      last_name,
      phone,
      image,
      is_default,
      balance,
      discount_percent,
      cashback_balance,
      is_active,
      created_at,
      updated_at
    )
  }

  /**
   * Looks up one client by primary key. The id is kept by GetByIdQuery and bound when the query
   * runs, so the result has zero rows for an unknown id and at most one otherwise.
   */
  public fun <T : Any> getById(id: Long, mapper: (id: Long, first_name: String, last_name: String, phone: String?, image: String?, is_default: Long, balance: Double, discount_percent: Double, cashback_balance: Double, is_active: Long, created_at: String, updated_at: String) -> T): Query<T> = GetByIdQuery(id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getDouble(6)!!,
      cursor.getDouble(7)!!,
      cursor.getDouble(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10)!!,
      cursor.getString(11)!!
    )
  }

  /**
   * The mapper's first parameter is named id_ so it does not shadow the id argument; the row's
   * value, not the argument, goes into Clients.
   */
  public fun getById(id: Long): Query<Clients> = getById(id) { id_, first_name, last_name, phone, image, is_default, balance, discount_percent, cashback_balance, is_active, created_at, updated_at ->
    Clients(
      id_,
      first_name,
      last_name,
      phone,
      image,
      is_default,
      balance,
      discount_percent,
      cashback_balance,
      is_active,
      created_at,
      updated_at
    )
  }

  /**
   * Returns the row flagged is_default = 1. LIMIT 1 keeps the result to a single row even if
   * several rows carry the flag, and the result is empty when none does. There is no ORDER BY, so
   * this query does not fix which flagged row is returned.
   */
  public fun <T : Any> getDefault(mapper: (id: Long, first_name: String, last_name: String, phone: String?, image: String?, is_default: Long, balance: Double, discount_percent: Double, cashback_balance: Double, is_active: Long, created_at: String, updated_at: String) -> T): Query<T> = Query(519_675_769, arrayOf("clients"), driver, "Clients.sq", "getDefault", """
  |SELECT clients.id, clients.first_name, clients.last_name, clients.phone, clients.image, clients.is_default, clients.balance, clients.discount_percent, clients.cashback_balance, clients.is_active, clients.created_at, clients.updated_at FROM clients
  |WHERE is_default = 1
  |LIMIT 1
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getDouble(6)!!,
      cursor.getDouble(7)!!,
      cursor.getDouble(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10)!!,
      cursor.getString(11)!!
    )
  }

  /**
   * Clients-typed form of getDefault.
   */
  public fun getDefault(): Query<Clients> = getDefault { id, first_name, last_name, phone, image, is_default, balance, discount_percent, cashback_balance, is_active, created_at, updated_at ->
    Clients(
      id,
      first_name,
      last_name,
      phone,
      image,
      is_default,
      balance,
      discount_percent,
      cashback_balance,
      is_active,
      created_at,
      updated_at
    )
  }

  /**
   * Substring search where value is matched against the full name (first_name, a space, last_name)
   * and value_ against phone. The two arguments are bound separately, so passing the same text
   * twice lets one string match either the name or the phone.
   */
  public fun <T : Any> search(
    value: String,
    value_: String,
    mapper: (id: Long, first_name: String, last_name: String, phone: String?, image: String?, is_default: Long, balance: Double, discount_percent: Double, cashback_balance: Double, is_active: Long, created_at: String, updated_at: String) -> T,
  ): Query<T> = SearchQuery(value, value_) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getDouble(6)!!,
      cursor.getDouble(7)!!,
      cursor.getDouble(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10)!!,
      cursor.getString(11)!!
    )
  }

  /**
   * Clients-typed form of search; value_ and value__ go to the generic value and value_ in that
   * order.
   */
  public fun search(value_: String, value__: String): Query<Clients> = search(value_, value__) { id, first_name, last_name, phone, image, is_default, balance, discount_percent, cashback_balance, is_active, created_at, updated_at ->
    Clients(
      id,
      first_name,
      last_name,
      phone,
      image,
      is_default,
      balance,
      discount_percent,
      cashback_balance,
      is_active,
      created_at,
      updated_at
    )
  }

  /**
   * Reads only the cashback_balance column for one id. The mapper forces column 0 non-null, and an
   * unknown id yields no rows.
   */
  public fun getCashbackBalance(id: Long): Query<Double> = GetCashbackBalanceQuery(id) { cursor ->
    cursor.getDouble(0)!!
  }

  /**
   * Adds a client. id, created_at and updated_at are not in the column list, so their values are
   * left to the table definition.
   */
  public fun insert(
    first_name: String,
    last_name: String,
    phone: String?,
    image: String?,
    is_default: Long,
    balance: Double,
    discount_percent: Double,
    cashback_balance: Double,
    is_active: Long,
  ) {
    // Nine placeholders, matching the parameter count 9 and the nine bind calls below.
    driver.execute(-1_479_198_937, """
        |INSERT INTO clients (first_name, last_name, phone, image, is_default, balance, discount_percent, cashback_balance, is_active)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 9) {
          // Bind indexes are zero-based and follow the order of the ? placeholders; phone and
          // image may be null.
          bindString(0, first_name)
          bindString(1, last_name)
          bindString(2, phone)
          bindString(3, image)
          bindLong(4, is_default)
          bindDouble(5, balance)
          bindDouble(6, discount_percent)
          bindDouble(7, cashback_balance)
          bindLong(8, is_active)
        }
    // Tells every Query listening on "clients" that the table changed, so it can re-run.
    notifyQueries(-1_479_198_937) { emit ->
      emit("clients")
    }
  }

  /**
   * Edits the profile fields of one client and stamps updated_at. balance and cashback_balance are
   * left untouched here and change only through their own statements below, and no statement in
   * this class changes is_default after insert.
   */
  public fun update(
    first_name: String,
    last_name: String,
    phone: String?,
    image: String?,
    discount_percent: Double,
    is_active: Long,
    id: Long,
  ) {
    // datetime('now','localtime') is evaluated by SQLite, so the stored text timestamp uses the
    // database side's clock and local time zone. An id that matches no row updates nothing and
    // raises no error.
    driver.execute(-1_134_252_745, """
        |UPDATE clients SET
        |    first_name = ?,
        |    last_name = ?,
        |    phone = ?,
        |    image = ?,
        |    discount_percent = ?,
        |    is_active = ?,
        |    updated_at = datetime('now','localtime')
        |WHERE id = ?
        """.trimMargin(), 7) {
          bindString(0, first_name)
          bindString(1, last_name)
          bindString(2, phone)
          bindString(3, image)
          bindDouble(4, discount_percent)
          bindLong(5, is_active)
          // id is bound last because the WHERE placeholder comes after the six SET placeholders.
          bindLong(6, id)
        }
    notifyQueries(-1_134_252_745) { emit ->
      emit("clients")
    }
  }

  /**
   * Replaces discount_percent with the given value. No range check is made here, so a value
   * outside 0..100 is stored as given.
   */
  public fun updateDiscount(discount_percent: Double, id: Long) {
    driver.execute(1_178_492_824, """
        |UPDATE clients SET
        |    discount_percent = ?,
        |    updated_at = datetime('now','localtime')
        |WHERE id = ?
        """.trimMargin(), 2) {
          bindDouble(0, discount_percent)
          bindLong(1, id)
        }
    notifyQueries(1_178_492_824) { emit ->
      emit("clients")
    }
  }

  /**
   * Overwrites balance with an absolute amount, unlike adjustBalance, which adds to it.
   */
  public fun updateBalance(balance: Double, id: Long) {
    driver.execute(382_754_213, """
        |UPDATE clients SET
        |    balance = ?,
        |    updated_at = datetime('now','localtime')
        |WHERE id = ?
        """.trimMargin(), 2) {
          bindDouble(0, balance)
          bindLong(1, id)
        }
    notifyQueries(382_754_213) { emit ->
      emit("clients")
    }
  }

  /**
   * Adds a signed amount to the stored balance inside one UPDATE, so no separate read is needed.
   * For example, a stored 100.0 with adjustBalance(-25.0, id) becomes 75.0, and a further 40.0
   * makes it 115.0. The parameter named balance is the delta, not the new total.
   */
  public fun adjustBalance(balance: Double, id: Long) {
    driver.execute(759_583_775, """
        |UPDATE clients SET
        |    balance = balance + ?,
        |    updated_at = datetime('now','localtime')
        |WHERE id = ?
        """.trimMargin(), 2) {
          bindDouble(0, balance)
          bindLong(1, id)
        }
    notifyQueries(759_583_775) { emit ->
      emit("clients")
    }
  }

  /**
   * Overwrites cashback_balance with the given value.
   */
  public fun updateCashbackBalance(cashback_balance: Double, id: Long) {
    driver.execute(1_993_714_859, """
        |UPDATE clients SET
        |    cashback_balance = ?,
        |    updated_at = datetime('now','localtime')
        |WHERE id = ?
        """.trimMargin(), 2) {
          bindDouble(0, cashback_balance)
          bindLong(1, id)
        }
    notifyQueries(1_993_714_859) { emit ->
      emit("clients")
    }
  }

  /**
   * Adds a signed delta to cashback_balance inside the database, the same way adjustBalance does
   * for balance. For example, a stored 12.5 plus -2.5 leaves 10.0.
   */
  public fun adjustCashbackBalance(cashback_balance: Double, id: Long) {
    driver.execute(-1_282_242_267, """
        |UPDATE clients SET
        |    cashback_balance = cashback_balance + ?,
        |    updated_at = datetime('now','localtime')
        |WHERE id = ?
        """.trimMargin(), 2) {
          bindDouble(0, cashback_balance)
          bindLong(1, id)
        }
    notifyQueries(-1_282_242_267) { emit ->
      emit("clients")
    }
  }

  public fun delete(id: Long) {
    // The is_default = 0 condition makes a delete of the default client's id match no row, so that
    // row silently stays; listeners are still notified afterwards.
    driver.execute(-1_630_864_871, """DELETE FROM clients WHERE id = ? AND is_default = 0""", 1) {
          bindLong(0, id)
        }
    notifyQueries(-1_630_864_871) { emit ->
      emit("clients")
    }
  }

  /**
   * Removes every row, the default client included, since no is_default condition applies here.
   */
  public fun deleteAll() {
    // The statement has zero parameters, so no binder lambda is passed.
    driver.execute(-425_253_688, """DELETE FROM clients""", 0)
    notifyQueries(-425_253_688) { emit ->
      emit("clients")
    }
  }

  /**
   * Holds the id so that each execution, including re-runs after a change notification, binds the
   * same value.
   */
  private inner class GetByIdQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registers under the table name that notifyQueries emits, which is what links the writes in
     * this class to re-execution of this query.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("clients", listener = listener)
    }

    /**
     * Must use the same table name as addListener, or the listener stays attached to the driver.
     */
    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("clients", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-643_310_182, """
    |SELECT clients.id, clients.first_name, clients.last_name, clients.phone, clients.image, clients.is_default, clients.balance, clients.discount_percent, clients.cashback_balance, clients.is_active, clients.created_at, clients.updated_at FROM clients
    |WHERE id = ?
    """.trimMargin(), mapper, 1) {
      bindLong(0, id)
    }

    /**
     * Text shown when the query object is printed.
     */
    override fun toString(): String = "Clients.sq:getById"
  }

  /**
   * Keeps both search strings; value goes to the name pattern and value_ to the phone pattern.
   */
  private inner class SearchQuery<out T : Any>(
    public val value: String,
    public val value_: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("clients", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("clients", listener = listener)
    }

    /**
     * Each argument is wrapped in % on both sides. A client with first_name "Ab" and last_name
     * "Cd" has the full name "Ab Cd", so the text "b C" matches across the space. A row with a
     * NULL phone can still match through its name, because the phone test then yields NULL rather
     * than true. % and _ typed in the input act as LIKE wildcards because they are not escaped.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_201_743_338, """
    |SELECT clients.id, clients.first_name, clients.last_name, clients.phone, clients.image, clients.is_default, clients.balance, clients.discount_percent, clients.cashback_balance, clients.is_active, clients.created_at, clients.updated_at FROM clients
    |WHERE (first_name || ' ' || last_name) LIKE '%' || ? || '%'
    |   OR phone LIKE '%' || ? || '%'
    |ORDER BY is_default DESC, first_name, last_name
    """.trimMargin(), mapper, 2) {
      // The binding order matches the two ? placeholders: the name pattern first, then the phone
      // pattern.
      bindString(0, value)
      bindString(1, value_)
    }

    override fun toString(): String = "Clients.sq:search"
  }

  /**
   * Holds the id for the single-column cashback lookup.
   */
  private inner class GetCashbackBalanceQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("clients", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("clients", listener = listener)
    }

    /**
     * Only one column is selected, which is why the mapper in getCashbackBalance reads index 0.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1_910_876_186, """SELECT cashback_balance FROM clients WHERE id = ?""",
        mapper, 1) {
      bindLong(0, id)
    }

    override fun toString(): String = "Clients.sq:getCashbackBalance"
  }
}
