/*
 * Reads and writes rows of station_bookings through an SQLite driver, joining each booking to its
 * station and station type so reads also return station_name and station_type_name. Most reads
 * come as a pair: a generic form takes a 15-argument mapper and wraps the statement in a Query,
 * and a typed form passes a mapper that builds the matching row class. Queries with parameters are
 * private inner classes that keep the bound values and bind them again on every execution. Each
 * write runs its statement and then calls notifyQueries with station_bookings, so live Query
 * objects registered on that table re-run.
 */
package uz.gamepos.shared.db

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import uz.gamepos.shared.db.stationBookings.GetAll
import uz.gamepos.shared.db.stationBookings.GetById
import uz.gamepos.shared.db.stationBookings.GetByStation

/**
 * Extends TransacterImpl so callers can group these statements in transactions. Every statement
 * below runs on the driver passed in here.
 */
class StationBookingsQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Lists bookings of every status, ordered by date and then time. The order is textual, so it
   * follows the calendar only when dates are 'YYYY-MM-DD' and times are zero-padded. The inner
   * joins drop any booking whose station or station type row is missing. Columns are read by
   * position 0 to 14 in SELECT order. Reads marked !! throw if the column is NULL; client_id,
   * client_phone, note and created_by may be null. Adding or reordering a column means changing
   * the SELECT, every mapper and every positional read together.
   */
  public fun <T : Any> getAll(mapper: (
    id: Long,
    station_id: Long,
    client_id: Long?,
    client_name: String,
    client_phone: String?,
    booked_date: String,
    booked_time: String,
    planned_minutes: Long,
    status: String,
    note: String?,
    created_by: Long?,
    created_at: String,
    updated_at: String,
    station_name: String,
    station_type_name: String,
  ) -> T): Query<T> = Query(-1676450337, arrayOf("station_bookings", "stations", "station_types"),
      driver, "StationBookings.sq", "getAll",
      """
  |SELECT sb.id, sb.station_id, sb.client_id, sb.client_name, sb.client_phone, sb.booked_date, sb.booked_time, sb.planned_minutes, sb.status, sb.note, sb.created_by, sb.created_at, sb.updated_at, s.name AS station_name, st.name AS station_type_name
  |FROM station_bookings sb
  |JOIN stations s ON sb.station_id = s.id
  |JOIN station_types st ON s.station_type_id = st.id
  |ORDER BY sb.booked_date, sb.booked_time
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2),
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getLong(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9),
      cursor.getLong(10),
      cursor.getString(11)!!,
      cursor.getString(12)!!,
      cursor.getString(13)!!,
      cursor.getString(14)!!
    )
  }

  /**
   * Typed form: the mapper copies the 15 columns, in order, into a GetAll row.
   */
  public fun getAll(): Query<GetAll> = getAll { id, station_id, client_id, client_name,
      client_phone, booked_date, booked_time, planned_minutes, status, note, created_by,
      created_at, updated_at, station_name, station_type_name ->
    GetAll(
      id,
      station_id,
      client_id,
      client_name,
      client_phone,
      booked_date,
      booked_time,
      planned_minutes,
      status,
      note,
      created_by,
      created_at,
      updated_at,
      station_name,
      station_type_name
    )
  }

  /**
   * Returns bookings of any status on one date, ordered by time and then station name. A date with
   * no bookings gives an empty result. The date must match stored rows exactly as text, so it has
   * to use the same format.
   */
  public fun <T : Any> getByDate(booked_date: String, mapper: (
    id: Long,
    station_id: Long,
    client_id: Long?,
    client_name: String,
    client_phone: String?,
    booked_date: String,
    booked_time: String,
    planned_minutes: Long,
    status: String,
    note: String?,
    created_by: Long?,
    created_at: String,
    updated_at: String,
    station_name: String,
    station_type_name: String,
  ) -> T): Query<T> = GetByDateQuery(booked_date) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2),
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getLong(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9),
      cursor.getLong(10),
      cursor.getString(11)!!,
      cursor.getString(12)!!,
      cursor.getString(13)!!,
      cursor.getString(14)!!
    )
  }

  /**
   * The mapper calls its date argument booked_date_ because booked_date already names the method
   * parameter. Both hold the same value, since the query filters on it.
   */
  public fun getByDate(booked_date: String): Query<GetByDate> = getByDate(booked_date) { id,
      station_id, client_id, client_name, client_phone, booked_date_, booked_time,
      planned_minutes, status, note, created_by, created_at, updated_at, station_name,
      station_type_name ->
    GetByDate(
      id,
      station_id,
      client_id,
      client_name,
      client_phone,
      booked_date_,
      booked_time,
      planned_minutes,
      status,
      note,
      created_by,
      created_at,
      updated_at,
      station_name,
      station_type_name
    )
  }

  /**
   * Works like getByDate but keeps only rows whose status is exactly 'active'. Rows that
   * cancelExpired sets to 'expired', or that updateStatus sets to any other text, drop out.
   */
  public fun <T : Any> getActiveByDate(booked_date: String, mapper: (
    id: Long,
    station_id: Long,
    client_id: Long?,
    client_name: String,
    client_phone: String?,
    booked_date: String,
    booked_time: String,
    planned_minutes: Long,
    status: String,
    note: String?,
    created_by: Long?,
    created_at: String,
    updated_at: String,
    station_name: String,
    station_type_name: String,
  ) -> T): Query<T> = GetActiveByDateQuery(booked_date) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2),
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getLong(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9),
      cursor.getLong(10),
      cursor.getString(11)!!,
      cursor.getString(12)!!,
      cursor.getString(13)!!,
      cursor.getString(14)!!
    )
  }

  /**
   * Typed form building GetActiveByDate rows; booked_date_ avoids a clash with the method
   * parameter.
   */
  public fun getActiveByDate(booked_date: String): Query<GetActiveByDate> =
      getActiveByDate(booked_date) { id, station_id, client_id, client_name, client_phone,
      booked_date_, booked_time, planned_minutes, status, note, created_by, created_at, updated_at,
      station_name, station_type_name ->
    GetActiveByDate(
      id,
      station_id,
      client_id,
      client_name,
      client_phone,
      booked_date_,
      booked_time,
      planned_minutes,
      status,
      note,
      created_by,
      created_at,
      updated_at,
      station_name,
      station_type_name
    )
  }

  /**
   * Returns only the station's rows with status 'active', across all dates, with the earliest date
   * and time first. The mapper's second argument is station_id_ so that it stays apart from the
   * filter parameter.
   */
  public fun <T : Any> getByStation(station_id: Long, mapper: (
    id: Long,
    station_id_: Long,
    client_id: Long?,
    client_name: String,
    client_phone: String?,
    booked_date: String,
    booked_time: String,
    planned_minutes: Long,
    status: String,
    note: String?,
    created_by: Long?,
    created_at: String,
    updated_at: String,
    station_name: String,
    station_type_name: String,
  ) -> T): Query<T> = GetByStationQuery(station_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2),
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getLong(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9),
      cursor.getLong(10),
      cursor.getString(11)!!,
      cursor.getString(12)!!,
      cursor.getString(13)!!,
      cursor.getString(14)!!
    )
  }

  /**
   * Typed form; each row's station_id_ equals the station_id passed in.
   */
  public fun getByStation(station_id: Long): Query<GetByStation> = getByStation(station_id) { id,
      station_id_, client_id, client_name, client_phone, booked_date, booked_time,
      planned_minutes, status, note, created_by, created_at, updated_at, station_name,
      station_type_name ->
    GetByStation(
      id,
      station_id_,
      client_id,
      client_name,
      client_phone,
      booked_date,
      booked_time,
      planned_minutes,
      status,
      note,
      created_by,
      created_at,
      updated_at,
      station_name,
      station_type_name
    )
  }

  /**
   * Returns a station's active bookings on one date, ordered by time. These are the same rows that
   * countActiveByStationAndDate counts, except that rows missing a station or station type are
   * dropped here.
   */
  public fun <T : Any> getByStationAndDate(station_id: Long, booked_date: String, mapper: (
    id: Long,
    station_id_: Long,
    client_id: Long?,
    client_name: String,
    client_phone: String?,
    booked_date_: String,
    booked_time: String,
    planned_minutes: Long,
    status: String,
    note: String?,
    created_by: Long?,
    created_at: String,
    updated_at: String,
    station_name: String,
    station_type_name: String,
  ) -> T): Query<T> = GetByStationAndDateQuery(station_id, booked_date) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2),
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getLong(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9),
      cursor.getLong(10),
      cursor.getString(11)!!,
      cursor.getString(12)!!,
      cursor.getString(13)!!,
      cursor.getString(14)!!
    )
  }

  /**
   * Typed form building GetByStationAndDate rows.
   */
  public fun getByStationAndDate(station_id: Long, booked_date: String):
      Query<GetByStationAndDate> = getByStationAndDate(station_id, booked_date) { id, station_id_,
      client_id, client_name, client_phone, booked_date_, booked_time, planned_minutes, status,
      note, created_by, created_at, updated_at, station_name, station_type_name ->
    GetByStationAndDate(
      id,
      station_id_,
      client_id,
      client_name,
      client_phone,
      booked_date_,
      booked_time,
      planned_minutes,
      status,
      note,
      created_by,
      created_at,
      updated_at,
      station_name,
      station_type_name
    )
  }

  /**
   * Looks up a booking by id, along with its station and type names. Nothing comes back if no
   * booking has that id, or if the booking's station or station type is missing from the joins.
   * Callers that expect a single result must handle the empty case.
   */
  public fun <T : Any> getById(id: Long, mapper: (
    id: Long,
    station_id: Long,
    client_id: Long?,
    client_name: String,
    client_phone: String?,
    booked_date: String,
    booked_time: String,
    planned_minutes: Long,
    status: String,
    note: String?,
    created_by: Long?,
    created_at: String,
    updated_at: String,
    station_name: String,
    station_type_name: String,
  ) -> T): Query<T> = GetByIdQuery(id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2),
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getLong(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9),
      cursor.getLong(10),
      cursor.getString(11)!!,
      cursor.getString(12)!!,
      cursor.getString(13)!!,
      cursor.getString(14)!!
    )
  }

  /**
   * The mapper's first argument is id_ because id already names the lookup parameter.
   */
  public fun getById(id: Long): Query<GetById> = getById(id) { id_, station_id, client_id,
      client_name, client_phone, booked_date, booked_time, planned_minutes, status, note,
      created_by, created_at, updated_at, station_name, station_type_name ->
    GetById(
      id_,
      station_id,
      client_id,
      client_name,
      client_phone,
      booked_date,
      booked_time,
      planned_minutes,
      status,
      note,
      created_by,
      created_at,
      updated_at,
      station_name,
      station_type_name
    )
  }

  /**
   * Lists today's active bookings whose start time has not yet passed, using the database's local
   * clock. The time test compares text: at local 15:10:00, a booking at '15:10:00' is kept and one
   * at '15:09:59' is not. Rows are ordered by start time, then station name. Because 'now' is read
   * when the query runs, the result can change as time passes without any write, and no
   * notification fires for that.
   */
  public fun <T : Any> getTodayUpcoming(mapper: (
    id: Long,
    station_id: Long,
    client_id: Long?,
    client_name: String,
    client_phone: String?,
    booked_date: String,
    booked_time: String,
    planned_minutes: Long,
    status: String,
    note: String?,
    created_by: Long?,
    created_at: String,
    updated_at: String,
    station_name: String,
    station_type_name: String,
  ) -> T): Query<T> = Query(-408751557, arrayOf("station_bookings", "stations", "station_types"),
      driver, "StationBookings.sq", "getTodayUpcoming",
      """
  |SELECT sb.id, sb.station_id, sb.client_id, sb.client_name, sb.client_phone, sb.booked_date, sb.booked_time, sb.planned_minutes, sb.status, sb.note, sb.created_by, sb.created_at, sb.updated_at, s.name AS station_name, st.name AS station_type_name
  |FROM station_bookings sb
  |JOIN stations s ON sb.station_id = s.id
  |JOIN station_types st ON s.station_type_id = st.id
  |WHERE sb.booked_date = date('now','localtime')
  |  AND sb.status = 'active'
  |  AND sb.booked_time >= time('now','localtime')
  |ORDER BY sb.booked_time, s.name
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2),
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getLong(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9),
      cursor.getLong(10),
      cursor.getString(11)!!,
      cursor.getString(12)!!,
      cursor.getString(13)!!,
      cursor.getString(14)!!
    )
  }

  /**
   * Typed form building GetTodayUpcoming rows.
   */
  public fun getTodayUpcoming(): Query<GetTodayUpcoming> = getTodayUpcoming { id, station_id,
      client_id, client_name, client_phone, booked_date, booked_time, planned_minutes, status,
      note, created_by, created_at, updated_at, station_name, station_type_name ->
    GetTodayUpcoming(
      id,
      station_id,
      client_id,
      client_name,
      client_phone,
      booked_date,
      booked_time,
      planned_minutes,
      status,
      note,
      created_by,
      created_at,
      updated_at,
      station_name,
      station_type_name
    )
  }

  /**
   * Counts the station's active bookings on a date. COUNT(*) always yields exactly one row, so the
   * result is 0 rather than empty when nothing matches, and the !! read cannot fail.
   */
  public fun countActiveByStationAndDate(station_id: Long, booked_date: String): Query<Long> =
      CountActiveByStationAndDateQuery(station_id, booked_date) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Finds the station's earliest active booking that is later today or on a future day. A slot
   * today counts if its time is at or after the local time, so at 15:10:00 a 15:10:00 slot
   * qualifies. Because of LIMIT 1, the result holds zero or one row.
   */
  public fun <T : Any> getNextBookingForStation(station_id: Long, mapper: (
    id: Long,
    station_id_: Long,
    client_id: Long?,
    client_name: String,
    client_phone: String?,
    booked_date: String,
    booked_time: String,
    planned_minutes: Long,
    status: String,
    note: String?,
    created_by: Long?,
    created_at: String,
    updated_at: String,
    station_name: String,
    station_type_name: String,
  ) -> T): Query<T> = GetNextBookingForStationQuery(station_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2),
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getLong(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9),
      cursor.getLong(10),
      cursor.getString(11)!!,
      cursor.getString(12)!!,
      cursor.getString(13)!!,
      cursor.getString(14)!!
    )
  }

  /**
   * Typed form building GetNextBookingForStation rows.
   */
  public fun getNextBookingForStation(station_id: Long): Query<GetNextBookingForStation> =
      getNextBookingForStation(station_id) { id, station_id_, client_id, client_name, client_phone,
      booked_date, booked_time, planned_minutes, status, note, created_by, created_at, updated_at,
      station_name, station_type_name ->
    GetNextBookingForStation(
      id,
      station_id_,
      client_id,
      client_name,
      client_phone,
      booked_date,
      booked_time,
      planned_minutes,
      status,
      note,
      created_by,
      created_at,
      updated_at,
      station_name,
      station_type_name
    )
  }

  /**
   * Reads SQLite's last inserted rowid. That value belongs to the connection, so it gives the new
   * id from insert only when run on the same connection right after it, for instance inside one
   * transaction with it. It registers no table listeners, so it suits one-off execution.
   */
  public fun lastInsertId(): ExecutableQuery<Long> = Query(1409603294, driver, "StationBookings.sq",
      "lastInsertId", "SELECT last_insert_rowid()") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Adds a booking. status, created_at and updated_at are not written here, so they take whatever
   * the table definition supplies. The reads in this class expect status and both timestamps to be
   * non-null. Call lastInsertId afterwards to learn the new row's id.
   */
  public fun insert(
    station_id: Long,
    client_id: Long?,
    client_name: String,
    client_phone: String?,
    booked_date: String,
    booked_time: String,
    planned_minutes: Long,
    note: String?,
    created_by: Long?,
  ) {
    driver.execute(-1610875347, """
        |INSERT INTO station_bookings (station_id, client_id, client_name, client_phone, booked_date, booked_time, planned_minutes, note, created_by)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 9) {
          // Bind indexes are zero-based and follow the column list. A null client_id,
          // client_phone, note or created_by is bound as SQL NULL.
          bindLong(0, station_id)
          bindLong(1, client_id)
          bindString(2, client_name)
          bindString(3, client_phone)
          bindString(4, booked_date)
          bindString(5, booked_time)
          bindLong(6, planned_minutes)
          bindString(7, note)
          bindLong(8, created_by)
        }
    // Runs after the insert so that Query objects listening on station_bookings re-execute and see
    // the new row. That includes the joined reads.
    notifyQueries(-1610875347) { emit ->
      emit("station_bookings")
    }
  }

  /**
   * Sets status to any given text and stamps updated_at with local time. The reads here treat only
   * the exact text 'active' as active, so any other spelling or case removes the booking from
   * them. An id with no row changes nothing, but listeners are still notified.
   */
  public fun updateStatus(status: String, id: Long) {
    driver.execute(1647529615, """
        |UPDATE station_bookings SET
        |    status = ?,
        |    updated_at = datetime('now','localtime')
        |WHERE id = ?
        """.trimMargin(), 2) {
          bindString(0, status)
          bindLong(1, id)
        }
    notifyQueries(1647529615) { emit ->
      emit("station_bookings")
    }
  }

  /**
   * Rewrites every editable field of a booking and stamps updated_at. status, created_by and
   * created_at are left as they are.
   */
  public fun update(
    station_id: Long,
    client_id: Long?,
    client_name: String,
    client_phone: String?,
    booked_date: String,
    booked_time: String,
    planned_minutes: Long,
    note: String?,
    id: Long,
  ) {
    driver.execute(-1265929155, """
        |UPDATE station_bookings SET
        |    station_id = ?,
        |    client_id = ?,
        |    client_name = ?,
        |    client_phone = ?,
        |    booked_date = ?,
        |    booked_time = ?,
        |    planned_minutes = ?,
        |    note = ?,
        |    updated_at = datetime('now','localtime')
        |WHERE id = ?
        """.trimMargin(), 9) {
          bindLong(0, station_id)
          bindLong(1, client_id)
          bindString(2, client_name)
          bindString(3, client_phone)
          bindString(4, booked_date)
          bindString(5, booked_time)
          bindLong(6, planned_minutes)
          bindString(7, note)
          // id is bound last, at index 8, because its ? sits in the WHERE clause after the eight
          // SET placeholders; the count of 9 passed above must match.
          bindLong(8, id)
        }
    notifyQueries(-1265929155) { emit ->
      emit("station_bookings")
    }
  }

  /**
   * Removes the booking with this id. An unknown id deletes nothing, and listeners are still
   * notified.
   */
  public fun delete(id: Long) {
    driver.execute(-1762541281, """DELETE FROM station_bookings WHERE id = ?""", 1) {
          bindLong(0, id)
        }
    notifyQueries(-1762541281) { emit ->
      emit("station_bookings")
    }
  }

  /**
   * Reads that filter on 'active' apply no time limit, so a booking past its cutoff keeps
   * appearing in them until this method has run.
   */
  public fun cancelExpired() {
    // Rows change from 'active' to 'expired' once their slot falls on a past day, or falls today
    // and started more than 30 minutes ago. For example, at local 15:10:00 the cutoff is
    // '14:40:00', so a booking at '14:39:59' expires and one at '14:45:00' stays active. The
    // cutoff keeps its date, so at 00:10 it is yesterday's 23:40 and no booking of today expires.
    // Both tests compare text, so booked_date must be 'YYYY-MM-DD' and booked_time must sort
    // correctly against 'HH:MM:SS'.
    driver.execute(-1354142377, """
        |UPDATE station_bookings SET
        |    status = 'expired',
        |    updated_at = datetime('now','localtime')
        |WHERE status = 'active'
        |  AND (booked_date < date('now','localtime')
        |       OR (booked_date = date('now','localtime')
        |           AND booked_date || ' ' || booked_time < datetime('now','localtime','-30 minutes')))
        """.trimMargin(), 0)
    // Fires even when no row changed, so listening queries re-run after every call.
    notifyQueries(-1354142377) { emit ->
      emit("station_bookings")
    }
  }

  /**
   * Empties station_bookings completely. Stations and station types are not touched.
   */
  public fun deleteAll() {
    driver.execute(-1892042750, """DELETE FROM station_bookings""", 0)
    notifyQueries(-1892042750) { emit ->
      emit("station_bookings")
    }
  }

  /**
   * Holds the date so that every execution, including re-runs after a notification, binds the same
   * filter. Listeners are registered on all three joined tables, so a notification for stations or
   * station_types also re-runs this query, while the writes in this class emit only
   * station_bookings.
   */
  private inner class GetByDateQuery<out T : Any>(
    public val booked_date: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("station_bookings", "stations", "station_types", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("station_bookings", "stations", "station_types", listener = listener)
    }

    /**
     * Binds the date at index 0 on every run; the 1 passed to executeQuery is the number of
     * placeholders.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1212731481, """
    |SELECT sb.id, sb.station_id, sb.client_id, sb.client_name, sb.client_phone, sb.booked_date, sb.booked_time, sb.planned_minutes, sb.status, sb.note, sb.created_by, sb.created_at, sb.updated_at, s.name AS station_name, st.name AS station_type_name
    |FROM station_bookings sb
    |JOIN stations s ON sb.station_id = s.id
    |JOIN station_types st ON s.station_type_id = st.id
    |WHERE sb.booked_date = ?
    |ORDER BY sb.booked_time, s.name
    """.trimMargin(), mapper, 1) {
      bindString(0, booked_date)
    }

    /**
     * Identifies the statement by its source file and query name.
     */
    override fun toString(): String = "StationBookings.sq:getByDate"
  }

  /**
   * Same shape as GetByDateQuery, plus a status = 'active' filter. The date is still compared as
   * exact text.
   */
  private inner class GetActiveByDateQuery<out T : Any>(
    public val booked_date: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("station_bookings", "stations", "station_types", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("station_bookings", "stations", "station_types", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(2101605581, """
    |SELECT sb.id, sb.station_id, sb.client_id, sb.client_name, sb.client_phone, sb.booked_date, sb.booked_time, sb.planned_minutes, sb.status, sb.note, sb.created_by, sb.created_at, sb.updated_at, s.name AS station_name, st.name AS station_type_name
    |FROM station_bookings sb
    |JOIN stations s ON sb.station_id = s.id
    |JOIN station_types st ON s.station_type_id = st.id
    |WHERE sb.booked_date = ? AND sb.status = 'active'
    |ORDER BY sb.booked_time, s.name
    """.trimMargin(), mapper, 1) {
      bindString(0, booked_date)
    }

    override fun toString(): String = "StationBookings.sq:getActiveByDate"
  }

  /**
   * Keeps the station id for binding. The statement returns active rows only, ordered by date and
   * then time.
   */
  private inner class GetByStationQuery<out T : Any>(
    public val station_id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("station_bookings", "stations", "station_types", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("station_bookings", "stations", "station_types", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1735955099, """
    |SELECT sb.id, sb.station_id, sb.client_id, sb.client_name, sb.client_phone, sb.booked_date, sb.booked_time, sb.planned_minutes, sb.status, sb.note, sb.created_by, sb.created_at, sb.updated_at, s.name AS station_name, st.name AS station_type_name
    |FROM station_bookings sb
    |JOIN stations s ON sb.station_id = s.id
    |JOIN station_types st ON s.station_type_id = st.id
    |WHERE sb.station_id = ? AND sb.status = 'active'
    |ORDER BY sb.booked_date, sb.booked_time
    """.trimMargin(), mapper, 1) {
      bindLong(0, station_id)
    }

    override fun toString(): String = "StationBookings.sq:getByStation"
  }

  /**
   * Binds station_id at index 0 and booked_date at index 1, in the order their ? marks appear in
   * the WHERE clause.
   */
  private inner class GetByStationAndDateQuery<out T : Any>(
    public val station_id: Long,
    public val booked_date: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("station_bookings", "stations", "station_types", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("station_bookings", "stations", "station_types", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1111558922, """
    |SELECT sb.id, sb.station_id, sb.client_id, sb.client_name, sb.client_phone, sb.booked_date, sb.booked_time, sb.planned_minutes, sb.status, sb.note, sb.created_by, sb.created_at, sb.updated_at, s.name AS station_name, st.name AS station_type_name
    |FROM station_bookings sb
    |JOIN stations s ON sb.station_id = s.id
    |JOIN station_types st ON s.station_type_id = st.id
    |WHERE sb.station_id = ? AND sb.booked_date = ? AND sb.status = 'active'
    |ORDER BY sb.booked_time
    """.trimMargin(), mapper, 2) {
      bindLong(0, station_id)
      bindString(1, booked_date)
    }

    override fun toString(): String = "StationBookings.sq:getByStationAndDate"
  }

  /**
   * Keeps the id for binding. Because it listens on all three tables, a notification for stations
   * or station_types also refreshes an observed booking. The statement has no ORDER BY.
   */
  private inner class GetByIdQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("station_bookings", "stations", "station_types", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("station_bookings", "stations", "station_types", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-430311596, """
    |SELECT sb.id, sb.station_id, sb.client_id, sb.client_name, sb.client_phone, sb.booked_date, sb.booked_time, sb.planned_minutes, sb.status, sb.note, sb.created_by, sb.created_at, sb.updated_at, s.name AS station_name, st.name AS station_type_name
    |FROM station_bookings sb
    |JOIN stations s ON sb.station_id = s.id
    |JOIN station_types st ON s.station_type_id = st.id
    |WHERE sb.id = ?
    """.trimMargin(), mapper, 1) {
      bindLong(0, id)
    }

    override fun toString(): String = "StationBookings.sq:getById"
  }

  /**
   * Listens only on station_bookings because the count reads no other table, so notifications for
   * stations or station types do not re-run it. Without joins, it also counts bookings whose
   * station row is missing.
   */
  private inner class CountActiveByStationAndDateQuery<out T : Any>(
    public val station_id: Long,
    public val booked_date: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("station_bookings", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("station_bookings", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1573714263, """
    |SELECT COUNT(*) AS cnt
    |FROM station_bookings
    |WHERE station_id = ? AND booked_date = ? AND status = 'active'
    """.trimMargin(), mapper, 2) {
      bindLong(0, station_id)
      bindString(1, booked_date)
    }

    override fun toString(): String = "StationBookings.sq:countActiveByStationAndDate"
  }

  /**
   * Keeps the station id. The two date tests are checked against the local clock on each run, so
   * the next booking can change as time passes without a notification.
   */
  private inner class GetNextBookingForStationQuery<out T : Any>(
    public val station_id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("station_bookings", "stations", "station_types", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("station_bookings", "stations", "station_types", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1914633361, """
    |SELECT sb.id, sb.station_id, sb.client_id, sb.client_name, sb.client_phone, sb.booked_date, sb.booked_time, sb.planned_minutes, sb.status, sb.note, sb.created_by, sb.created_at, sb.updated_at, s.name AS station_name, st.name AS station_type_name
    |FROM station_bookings sb
    |JOIN stations s ON sb.station_id = s.id
    |JOIN station_types st ON s.station_type_id = st.id
    |WHERE sb.station_id = ?
    |  AND sb.status = 'active'
    |  AND (sb.booked_date > date('now','localtime')
    |       OR (sb.booked_date = date('now','localtime') AND sb.booked_time >= time('now','localtime')))
    |ORDER BY sb.booked_date, sb.booked_time
    |LIMIT 1
    """.trimMargin(), mapper, 1) {
      bindLong(0, station_id)
    }

    override fun toString(): String = "StationBookings.sq:getNextBookingForStation"
  }
}
