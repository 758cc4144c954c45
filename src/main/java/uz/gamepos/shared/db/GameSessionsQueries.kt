/*
 * Wraps every read and write of the game_sessions table in typed Kotlin calls over a SqlDriver.
 * Each read comes in two forms: a generic one that takes a mapper lambda, which receives the row's
 * columns in SELECT order, and a plain one that passes a row-class constructor to that mapper.
 * Reads return SQLDelight Query objects, which run their SQL only when executed and notify their
 * listeners when any table they watch is notified. Each write runs through driver.execute and then
 * calls notifyQueries for "game_sessions", which is how open queries learn of inserts, pauses,
 * stops and deletes. Times written here are local-time text from SQLite datetime(), and elapsed
 * minutes are derived with julianday arithmetic.
 */
package uz.gamepos.shared.db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * Its only state is the driver handed to TransacterImpl, and every read, write and notification
 * below goes through it.
 */
public class GameSessionsQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Cursor positions 0 to 22 must match the column order of the SELECT in GetActiveByStationQuery.
   * Columns read with !! throw NullPointerException on a NULL value, while client_id,
   * planned_minutes, ended_at, duration_minutes, cashier_id, note and paused_at may be null. LIMIT
   * 1 means at most one open session comes back per station.
   */
  public fun <T : Any> getActiveByStation(station_id: Long, mapper: (
    id: Long,
    station_id: Long,
    client_id: Long?,
    started_at: String,
    planned_minutes: Long?,
    ended_at: String?,
    duration_minutes: Long?,
    total_price: Double,
    discount_percent: Double,
    discount_amount: Double,
    original_price: Double,
    pay_naqd: Double,
    pay_karta: Double,
    pay_online: Double,
    payment_method: String,
    cashier_id: Long?,
    note: String?,
    paused_at: String?,
    total_paused_minutes: Long,
    is_prepaid: Long,
    cashback_earn: Double,
    created_at: String,
    updated_at: String,
  ) -> T): Query<T> = GetActiveByStationQuery(station_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2),
      cursor.getString(3)!!,
      cursor.getLong(4),
      cursor.getString(5),
      cursor.getLong(6),
      cursor.getDouble(7)!!,
      cursor.getDouble(8)!!,
      cursor.getDouble(9)!!,
      cursor.getDouble(10)!!,
      cursor.getDouble(11)!!,
      cursor.getDouble(12)!!,
      cursor.getDouble(13)!!,
      cursor.getString(14)!!,
      cursor.getLong(15),
      cursor.getString(16),
      cursor.getString(17),
      cursor.getLong(18)!!,
      cursor.getLong(19)!!,
      cursor.getDouble(20)!!,
      cursor.getString(21)!!,
      cursor.getString(22)!!
    )
  }

  /**
   * Passes the columns straight into Game_sessions in the same order. station_id_ is renamed only
   * so it does not shadow the method parameter station_id.
   */
  public fun getActiveByStation(station_id: Long): Query<Game_sessions> = getActiveByStation(station_id) { id, station_id_, client_id, started_at, planned_minutes, ended_at, duration_minutes, total_price, discount_percent, discount_amount, original_price, pay_naqd, pay_karta, pay_online, payment_method, cashier_id, note, paused_at, total_paused_minutes, is_prepaid, cashback_earn, created_at, updated_at ->
    Game_sessions(
      id,
      station_id_,
      client_id,
      started_at,
      planned_minutes,
      ended_at,
      duration_minutes,
      total_price,
      discount_percent,
      discount_amount,
      original_price,
      pay_naqd,
      pay_karta,
      pay_online,
      payment_method,
      cashier_id,
      note,
      paused_at,
      total_paused_minutes,
      is_prepaid,
      cashback_earn,
      created_at,
      updated_at
    )
  }

  /**
   * Returns every open session (ended_at IS NULL) with its station name, station type name and
   * cashier name. The inner joins drop any session whose station or station type row is absent.
   * The LEFT JOIN keeps sessions without a matching user and leaves cashier_name null for them.
   * Rows sort by started_at as text; because startSession writes that column with datetime(), the
   * 'YYYY-MM-DD HH:MM:SS' form sorts in time order. The query watches four tables, so renaming a
   * station or a user also notifies it.
   */
  public fun <T : Any> getAllActive(mapper: (
    id: Long,
    station_id: Long,
    client_id: Long?,
    started_at: String,
    planned_minutes: Long?,
    ended_at: String?,
    duration_minutes: Long?,
    total_price: Double,
    discount_percent: Double,
    discount_amount: Double,
    original_price: Double,
    pay_naqd: Double,
    pay_karta: Double,
    pay_online: Double,
    payment_method: String,
    cashier_id: Long?,
    note: String?,
    paused_at: String?,
    total_paused_minutes: Long,
    is_prepaid: Long,
    cashback_earn: Double,
    created_at: String,
    updated_at: String,
    station_name: String,
    type_name: String,
    cashier_name: String?,
  ) -> T): Query<T> = Query(1_869_306_998, arrayOf("game_sessions", "stations", "station_types",
      "users"), driver, "GameSessions.sq", "getAllActive", """
  |SELECT
  |    gs.id, gs.station_id, gs.client_id, gs.started_at, gs.planned_minutes, gs.ended_at, gs.duration_minutes, gs.total_price, gs.discount_percent, gs.discount_amount, gs.original_price, gs.pay_naqd, gs.pay_karta, gs.pay_online, gs.payment_method, gs.cashier_id, gs.note, gs.paused_at, gs.total_paused_minutes, gs.is_prepaid, gs.cashback_earn, gs.created_at, gs.updated_at,
  |    s.name AS station_name,
  |    st.name AS type_name,
  |    u.name AS cashier_name
  |FROM game_sessions gs
  |JOIN stations s ON gs.station_id = s.id
  |JOIN station_types st ON s.station_type_id = st.id
  |LEFT JOIN users u ON gs.cashier_id = u.id
  |WHERE gs.ended_at IS NULL
  |ORDER BY gs.started_at
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2),
      cursor.getString(3)!!,
      cursor.getLong(4),
      cursor.getString(5),
      cursor.getLong(6),
      cursor.getDouble(7)!!,
      cursor.getDouble(8)!!,
      cursor.getDouble(9)!!,
      cursor.getDouble(10)!!,
      cursor.getDouble(11)!!,
      cursor.getDouble(12)!!,
      cursor.getDouble(13)!!,
      cursor.getString(14)!!,
      cursor.getLong(15),
      cursor.getString(16),
      cursor.getString(17),
      cursor.getLong(18)!!,
      cursor.getLong(19)!!,
      cursor.getDouble(20)!!,
      cursor.getString(21)!!,
      cursor.getString(22)!!,
      cursor.getString(23)!!,
      cursor.getString(24)!!,
      cursor.getString(25)
    )
  }

  /**
   * Uses the same column order as the generic overload and packs the values into GetAllActive.
   * station_name and type_name are non-null because both come from inner joins.
   */
  public fun getAllActive(): Query<GetAllActive> = getAllActive { id, station_id, client_id,
      started_at, planned_minutes, ended_at, duration_minutes, total_price, discount_percent,
      discount_amount, original_price, pay_naqd, pay_karta, pay_online, payment_method, cashier_id,
      note, paused_at, total_paused_minutes, is_prepaid, cashback_earn, created_at, updated_at,
      station_name, type_name, cashier_name ->
    GetAllActive(
      id,
      station_id,
      client_id,
      started_at,
      planned_minutes,
      ended_at,
      duration_minutes,
      total_price,
      discount_percent,
      discount_amount,
      original_price,
      pay_naqd,
      pay_karta,
      pay_online,
      payment_method,
      cashier_id,
      note,
      paused_at,
      total_paused_minutes,
      is_prepaid,
      cashback_earn,
      created_at,
      updated_at,
      station_name,
      type_name,
      cashier_name
    )
  }

  /**
   * Finds open, unpaused sessions that have a planned length and have run past it. Running time is
   * now minus started_at in minutes (the julianday difference times 1440), less
   * total_paused_minutes. over_minutes truncates elapsed time with CAST before subtracting, while
   * the WHERE compares the untruncated value. Example: started at 10:00:00, now 11:10:30, 5 paused
   * minutes, 60 planned. Then 70.5 - 5 = 65.5 > 60, so the row is included, with over_minutes = 70
   * - 5 - 60 = 5. At 60.5 elapsed minutes with no pause, the row appears with over_minutes 0.
   */
  public fun <T : Any> getExpired(mapper: (
    id: Long,
    station_id: Long,
    client_id: Long?,
    started_at: String,
    planned_minutes: Long,
    ended_at: String?,
    duration_minutes: Long?,
    total_price: Double,
    discount_percent: Double,
    discount_amount: Double,
    original_price: Double,
    pay_naqd: Double,
    pay_karta: Double,
    pay_online: Double,
    payment_method: String,
    cashier_id: Long?,
    note: String?,
    paused_at: String?,
    total_paused_minutes: Long,
    is_prepaid: Long,
    cashback_earn: Double,
    created_at: String,
    updated_at: String,
    station_name: String,
    type_name: String,
    over_minutes: Long?,
  ) -> T): Query<T> = Query(-1_207_964_844, arrayOf("game_sessions", "stations", "station_types"),
      driver, "GameSessions.sq", "getExpired", """
  |SELECT
  |    gs.id, gs.station_id, gs.client_id, gs.started_at, gs.planned_minutes, gs.ended_at, gs.duration_minutes, gs.total_price, gs.discount_percent, gs.discount_amount, gs.original_price, gs.pay_naqd, gs.pay_karta, gs.pay_online, gs.payment_method, gs.cashier_id, gs.note, gs.paused_at, gs.total_paused_minutes, gs.is_prepaid, gs.cashback_earn, gs.created_at, gs.updated_at,
  |    s.name AS station_name,
  |    st.name AS type_name,
  |    CAST((julianday('now','localtime') - julianday(gs.started_at)) * 1440 AS INTEGER) - gs.total_paused_minutes - gs.planned_minutes AS over_minutes
  |FROM game_sessions gs
  |JOIN stations s ON gs.station_id = s.id
  |JOIN station_types st ON s.station_type_id = st.id
  |WHERE gs.ended_at IS NULL
  |  AND gs.paused_at IS NULL
  |  AND gs.planned_minutes IS NOT NULL
  |  AND (julianday('now','localtime') - julianday(gs.started_at)) * 1440 - gs.total_paused_minutes > gs.planned_minutes
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2),
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5),
      cursor.getLong(6),
      cursor.getDouble(7)!!,
      cursor.getDouble(8)!!,
      cursor.getDouble(9)!!,
      cursor.getDouble(10)!!,
      cursor.getDouble(11)!!,
      cursor.getDouble(12)!!,
      cursor.getDouble(13)!!,
      cursor.getString(14)!!,
      cursor.getLong(15),
      cursor.getString(16),
      cursor.getString(17),
      cursor.getLong(18)!!,
      cursor.getLong(19)!!,
      cursor.getDouble(20)!!,
      cursor.getString(21)!!,
      cursor.getString(22)!!,
      cursor.getString(23)!!,
      cursor.getString(24)!!,
      cursor.getLong(25)
    )
  }

  /**
   * planned_minutes is non-null here, unlike in the other row shapes, because the WHERE drops NULL
   * plans. A paused session never appears, however late it is. The query watches game_sessions,
   * stations and station_types but not users.
   */
  public fun getExpired(): Query<GetExpired> = getExpired { id, station_id, client_id, started_at,
      planned_minutes, ended_at, duration_minutes, total_price, discount_percent, discount_amount,
      original_price, pay_naqd, pay_karta, pay_online, payment_method, cashier_id, note, paused_at,
      total_paused_minutes, is_prepaid, cashback_earn, created_at, updated_at, station_name,
      type_name, over_minutes ->
    GetExpired(
      id,
      station_id,
      client_id,
      started_at,
      planned_minutes,
      ended_at,
      duration_minutes,
      total_price,
      discount_percent,
      discount_amount,
      original_price,
      pay_naqd,
      pay_karta,
      pay_online,
      payment_method,
      cashier_id,
      note,
      paused_at,
      total_paused_minutes,
      is_prepaid,
      cashback_earn,
      created_at,
      updated_at,
      station_name,
      type_name,
      over_minutes
    )
  }

  /**
   * Reads every row of game_sessions, open and ended, ordered by id, with no joins, and watches
   * only game_sessions. It selects the same 23 columns in the same order as getActiveByStation, so
   * both map into Game_sessions.
   */
  public fun <T : Any> getAllForSync(mapper: (
    id: Long,
    station_id: Long,
    client_id: Long?,
    started_at: String,
    planned_minutes: Long?,
    ended_at: String?,
    duration_minutes: Long?,
    total_price: Double,
    discount_percent: Double,
    discount_amount: Double,
    original_price: Double,
    pay_naqd: Double,
    pay_karta: Double,
    pay_online: Double,
    payment_method: String,
    cashier_id: Long?,
    note: String?,
    paused_at: String?,
    total_paused_minutes: Long,
    is_prepaid: Long,
    cashback_earn: Double,
    created_at: String,
    updated_at: String,
  ) -> T): Query<T> = Query(-1_697_423_468, arrayOf("game_sessions"), driver, "GameSessions.sq",
      "getAllForSync",
      "SELECT game_sessions.id, game_sessions.station_id, game_sessions.client_id, game_sessions.started_at, game_sessions.planned_minutes, game_sessions.ended_at, game_sessions.duration_minutes, game_sessions.total_price, game_sessions.discount_percent, game_sessions.discount_amount, game_sessions.original_price, game_sessions.pay_naqd, game_sessions.pay_karta, game_sessions.pay_online, game_sessions.payment_method, game_sessions.cashier_id, game_sessions.note, game_sessions.paused_at, game_sessions.total_paused_minutes, game_sessions.is_prepaid, game_sessions.cashback_earn, game_sessions.created_at, game_sessions.updated_at FROM game_sessions ORDER BY id") {
      cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2),
      cursor.getString(3)!!,
      cursor.getLong(4),
      cursor.getString(5),
      cursor.getLong(6),
      cursor.getDouble(7)!!,
      cursor.getDouble(8)!!,
      cursor.getDouble(9)!!,
      cursor.getDouble(10)!!,
      cursor.getDouble(11)!!,
      cursor.getDouble(12)!!,
      cursor.getDouble(13)!!,
      cursor.getString(14)!!,
      cursor.getLong(15),
      cursor.getString(16),
      cursor.getString(17),
      cursor.getLong(18)!!,
      cursor.getLong(19)!!,
      cursor.getDouble(20)!!,
      cursor.getString(21)!!,
      cursor.getString(22)!!
    )
  }

  /**
   * Uses the same mapping as getActiveByStation's plain overload. It takes no parameters, so
   * executing it returns the whole table in one list.
   */
  public fun getAllForSync(): Query<Game_sessions> = getAllForSync { id, station_id, client_id,
      started_at, planned_minutes, ended_at, duration_minutes, total_price, discount_percent,
      discount_amount, original_price, pay_naqd, pay_karta, pay_online, payment_method, cashier_id,
      note, paused_at, total_paused_minutes, is_prepaid, cashback_earn, created_at, updated_at ->
    Game_sessions(
      id,
      station_id,
      client_id,
      started_at,
      planned_minutes,
      ended_at,
      duration_minutes,
      total_price,
      discount_percent,
      discount_amount,
      original_price,
      pay_naqd,
      pay_karta,
      pay_online,
      payment_method,
      cashier_id,
      note,
      paused_at,
      total_paused_minutes,
      is_prepaid,
      cashback_earn,
      created_at,
      updated_at
    )
  }

  /**
   * Looks up one session by id, together with its station, type, rate and cashier data.
   * effective_rate is COALESCE(s.hourly_rate, st.hourly_rate): the station's own rate when set,
   * otherwise its type's rate. For example, a station rate of NULL and a type rate of 20000.0
   * gives 20000.0. The rate is read with !!, so mapping throws if both rates are NULL. An unknown
   * id, or a session whose station or type row is missing, gives an empty result because of the
   * inner joins.
   */
  public fun <T : Any> getSessionDetail(id: Long, mapper: (
    id: Long,
    station_id: Long,
    client_id: Long?,
    started_at: String,
    planned_minutes: Long?,
    ended_at: String?,
    duration_minutes: Long?,
    total_price: Double,
    discount_percent: Double,
    discount_amount: Double,
    original_price: Double,
    pay_naqd: Double,
    pay_karta: Double,
    pay_online: Double,
    payment_method: String,
    cashier_id: Long?,
    note: String?,
    paused_at: String?,
    total_paused_minutes: Long,
    is_prepaid: Long,
    cashback_earn: Double,
    created_at: String,
    updated_at: String,
    station_name: String,
    type_name: String,
    effective_rate: Double,
    cashier_name: String?,
  ) -> T): Query<T> = GetSessionDetailQuery(id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2),
      cursor.getString(3)!!,
      cursor.getLong(4),
      cursor.getString(5),
      cursor.getLong(6),
      cursor.getDouble(7)!!,
      cursor.getDouble(8)!!,
      cursor.getDouble(9)!!,
      cursor.getDouble(10)!!,
      cursor.getDouble(11)!!,
      cursor.getDouble(12)!!,
      cursor.getDouble(13)!!,
      cursor.getString(14)!!,
      cursor.getLong(15),
      cursor.getString(16),
      cursor.getString(17),
      cursor.getLong(18)!!,
      cursor.getLong(19)!!,
      cursor.getDouble(20)!!,
      cursor.getString(21)!!,
      cursor.getString(22)!!,
      cursor.getString(23)!!,
      cursor.getString(24)!!,
      cursor.getDouble(25)!!,
      cursor.getString(26)
    )
  }

  /**
   * id_ avoids shadowing the id parameter. The values go into GetSessionDetail in SELECT order.
   */
  public fun getSessionDetail(id: Long): Query<GetSessionDetail> = getSessionDetail(id) { id_,
      station_id, client_id, started_at, planned_minutes, ended_at, duration_minutes, total_price,
      discount_percent, discount_amount, original_price, pay_naqd, pay_karta, pay_online,
      payment_method, cashier_id, note, paused_at, total_paused_minutes, is_prepaid, cashback_earn,
      created_at, updated_at, station_name, type_name, effective_rate, cashier_name ->
    GetSessionDetail(
      id_,
      station_id,
      client_id,
      started_at,
      planned_minutes,
      ended_at,
      duration_minutes,
      total_price,
      discount_percent,
      discount_amount,
      original_price,
      pay_naqd,
      pay_karta,
      pay_online,
      payment_method,
      cashier_id,
      note,
      paused_at,
      total_paused_minutes,
      is_prepaid,
      cashback_earn,
      created_at,
      updated_at,
      station_name,
      type_name,
      effective_rate,
      cashier_name
    )
  }

  /**
   * Opens a session with started_at set by SQLite to the current local time, so the caller's clock
   * is not used. Columns not listed, such as prices, pause fields and is_prepaid, take whatever
   * the table definition supplies. Null arguments are bound as SQL NULL. A null planned_minutes
   * leaves the session open-ended and keeps it out of getExpired.
   */
  public fun startSession(
    station_id: Long,
    client_id: Long?,
    planned_minutes: Long?,
    cashier_id: Long?,
  ) {
    // The trailing 4 is the number of bound parameters and must equal the count of ? markers. Bind
    // indexes are zero-based.
    driver.execute(396_920_569,
        """
    |INSERT INTO game_sessions (station_id, client_id, started_at, planned_minutes, cashier_id)
    |VALUES (?, ?, datetime('now','localtime'), ?, ?)
    """.trimMargin(), 4) {
          bindLong(0, station_id)
          bindLong(1, client_id)
          bindLong(2, planned_minutes)
          bindLong(3, cashier_id)
        }
    // Emitting "game_sessions" notifies every Query listening on that table, including the joined
    // reads. Without it, observers would keep showing stale sessions.
    notifyQueries(396_920_569) { emit ->
      emit("game_sessions")
    }
  }

  /**
   * Opens a paid-in-advance session. is_prepaid is written as the literal 1, and the payment split
   * and method are stored at start rather than at stop. planned_minutes may still be null here.
   */
  public fun startSessionPrepaid(
    station_id: Long,
    client_id: Long?,
    planned_minutes: Long?,
    cashier_id: Long?,
    pay_naqd: Double,
    pay_karta: Double,
    pay_online: Double,
    payment_method: String,
  ) {
    // The literal 1 for is_prepaid is not a bound value, so the count is eight parameters for
    // eight ? markers.
    driver.execute(-1_290_272_074,
        """
    |INSERT INTO game_sessions (station_id, client_id, started_at, planned_minutes, cashier_id,
    |    is_prepaid, pay_naqd, pay_karta, pay_online, payment_method)
    |VALUES (?, ?, datetime('now','localtime'), ?, ?, 1, ?, ?, ?, ?)
    """.trimMargin(), 8) {
          bindLong(0, station_id)
          bindLong(1, client_id)
          bindLong(2, planned_minutes)
          bindLong(3, cashier_id)
          bindDouble(4, pay_naqd)
          bindDouble(5, pay_karta)
          bindDouble(6, pay_online)
          bindString(7, payment_method)
        }
    notifyQueries(-1_290_272_074) { emit ->
      emit("game_sessions")
    }
  }

  /**
   * Closes a session: it stamps ended_at and updated_at with local time and stores the prices and
   * payment split the caller computed. This code derives neither duration nor price. There is no
   * ended_at IS NULL condition, so calling it on an ended session overwrites its end time and
   * totals. paused_at and total_paused_minutes are left unchanged, so a session stopped while
   * paused keeps its paused_at.
   */
  public fun stopSession(
    duration_minutes: Long?,
    original_price: Double,
    discount_percent: Double,
    discount_amount: Double,
    total_price: Double,
    pay_naqd: Double,
    pay_karta: Double,
    pay_online: Double,
    payment_method: String,
    id: Long,
  ) {
    // Parameters bind in the order of the SET list, with id last at index 9 for the WHERE clause.
    // The function's argument order mirrors this binding order, not the table's column order.
    driver.execute(1_761_701_999,
        """
    |UPDATE game_sessions SET
    |    ended_at = datetime('now','localtime'),
    |    duration_minutes = ?,
    |    original_price = ?,
    |    discount_percent = ?,
    |    discount_amount = ?,
    |    total_price = ?,
    |    pay_naqd = ?,
    |    pay_karta = ?,
    |    pay_online = ?,
    |    payment_method = ?,
    |    updated_at = datetime('now','localtime')
    |WHERE id = ?
    """.trimMargin(), 10) {
          bindLong(0, duration_minutes)
          bindDouble(1, original_price)
          bindDouble(2, discount_percent)
          bindDouble(3, discount_amount)
          bindDouble(4, total_price)
          bindDouble(5, pay_naqd)
          bindDouble(6, pay_karta)
          bindDouble(7, pay_online)
          bindString(8, payment_method)
          bindLong(9, id)
        }
    notifyQueries(1_761_701_999) { emit ->
      emit("game_sessions")
    }
  }

  /**
   * Marks a running session as paused from now. Because of the WHERE, a repeat call or a call on
   * an ended session matches no row. Nothing signals that case, and the notification below is
   * still sent.
   */
  public fun pauseSession(id: Long) {
    driver.execute(-2_023_098_651,
        """
    |UPDATE game_sessions SET
    |    paused_at = datetime('now','localtime'),
    |    updated_at = datetime('now','localtime')
    |WHERE id = ? AND paused_at IS NULL AND ended_at IS NULL
    """.trimMargin(), 1) {
          bindLong(0, id)
        }
    notifyQueries(-2_023_098_651) { emit ->
      emit("game_sessions")
    }
  }

  /**
   * Ends a pause by adding its length in whole minutes to total_paused_minutes and clearing
   * paused_at. Doing both in one UPDATE means the pause start is read before it is erased.
   */
  public fun resumeSession(id: Long) {
    // ROUND rounds to the nearest minute: paused at 10:00:00 and resumed at 10:07:40 adds 8, while
    // resuming at 10:07:20 adds 7. getExpired subtracts this total from elapsed time, so each
    // pause moves the expiry point by its rounded length. Only rows with paused_at set and
    // ended_at unset are touched, so resuming an unpaused session changes nothing.
    driver.execute(1_079_252_772,
        """
    |UPDATE game_sessions SET
    |    total_paused_minutes = total_paused_minutes + CAST(ROUND((julianday('now','localtime') - julianday(paused_at)) * 1440) AS INTEGER),
    |    paused_at = NULL,
    |    updated_at = datetime('now','localtime')
    |WHERE id = ? AND paused_at IS NOT NULL AND ended_at IS NULL
    """.trimMargin(), 1) {
          bindLong(0, id)
        }
    notifyQueries(1_079_252_772) { emit ->
      emit("game_sessions")
    }
  }

  /**
   * Changes the planned length of an open session only; ended sessions are untouched. Passing null
   * clears the plan, which leaves the session without a limit and removes it from getExpired.
   */
  public fun updatePlannedMinutes(planned_minutes: Long?, id: Long) {
    driver.execute(837_881_289,
        """
    |UPDATE game_sessions SET
    |    planned_minutes = ?,
    |    updated_at = datetime('now','localtime')
    |WHERE id = ? AND ended_at IS NULL
    """.trimMargin(), 2) {
          bindLong(0, planned_minutes)
          bindLong(1, id)
        }
    notifyQueries(837_881_289) { emit ->
      emit("game_sessions")
    }
  }

  /**
   * Removes every session row without a condition and notifies listeners, so all queries over
   * game_sessions come back empty when re-executed.
   */
  public fun deleteAll() {
    driver.execute(-1_774_391_567, """DELETE FROM game_sessions""", 0)
    notifyQueries(-1_774_391_567) { emit ->
      emit("game_sessions")
    }
  }

  /**
   * Backs getActiveByStation and keeps station_id so each execution binds the same value. It
   * listens only to game_sessions because its SELECT touches no other table.
   */
  private inner class GetActiveByStationQuery<out T : Any>(
    public val station_id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("game_sessions", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("game_sessions", listener = listener)
    }

    /**
     * Runs the SQL each time the Query is executed; the mapper passed here wraps the row lambda
     * given to the constructor. The trailing 1 is the number of bound parameters.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(987_044_262,
        """
    |SELECT gs.id, gs.station_id, gs.client_id, gs.started_at, gs.planned_minutes, gs.ended_at, gs.duration_minutes, gs.total_price, gs.discount_percent, gs.discount_amount, gs.original_price, gs.pay_naqd, gs.pay_karta, gs.pay_online, gs.payment_method, gs.cashier_id, gs.note, gs.paused_at, gs.total_paused_minutes, gs.is_prepaid, gs.cashback_earn, gs.created_at, gs.updated_at
    |FROM game_sessions gs
    |WHERE gs.station_id = ? AND gs.ended_at IS NULL
    |LIMIT 1
    """.trimMargin(), mapper, 1) {
      bindLong(0, station_id)
    }

    /**
     * Label shown when the Query is printed or logged.
     */
    override fun toString(): String = "GameSessions.sq:getActiveByStation"
  }

  /**
   * Backs getSessionDetail and watches all four joined tables, so a change to a station's rate, a
   * type name or a cashier's name notifies it.
   */
  private inner class GetSessionDetailQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("game_sessions", "stations", "station_types", "users", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("game_sessions", "stations", "station_types", "users", listener =
          listener)
    }

    /**
     * LEFT JOIN users keeps the row when cashier_id is null or matches no user. In that case
     * cashier_name, at cursor position 26, maps to null.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1_449_649_014,
        """
    |SELECT
    |    gs.id, gs.station_id, gs.client_id, gs.started_at, gs.planned_minutes, gs.ended_at, gs.duration_minutes, gs.total_price, gs.discount_percent, gs.discount_amount, gs.original_price, gs.pay_naqd, gs.pay_karta, gs.pay_online, gs.payment_method, gs.cashier_id, gs.note, gs.paused_at, gs.total_paused_minutes, gs.is_prepaid, gs.cashback_earn, gs.created_at, gs.updated_at,
    |    s.name AS station_name,
    |    st.name AS type_name,
    |    COALESCE(s.hourly_rate, st.hourly_rate) AS effective_rate,
    |    u.name AS cashier_name
    |FROM game_sessions gs
    |JOIN stations s ON gs.station_id = s.id
    |JOIN station_types st ON s.station_type_id = st.id
    |LEFT JOIN users u ON gs.cashier_id = u.id
    |WHERE gs.id = ?
    """.trimMargin(), mapper, 1) {
      bindLong(0, id)
    }

    override fun toString(): String = "GameSessions.sq:getSessionDetail"
  }
}
