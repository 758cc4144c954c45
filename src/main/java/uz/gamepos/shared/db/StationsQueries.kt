/*
 * Reads and writes the stations table through a SQLDelight driver. Each read joins a station to
 * its type, and some also join its room, floor, open game session and that session's client. Each
 * read comes in two forms: a generic one that passes the raw columns to a caller's mapper, and a
 * plain one that packs them into a row class of the same name. Parameterized reads are private
 * inner Query subclasses that keep their argument, bind it each time the query runs and listen on
 * the tables their SQL joins. Each write runs one statement and then notifies listeners by table
 * name, so live queries over those tables re-run.
 */
package uz.gamepos.shared.db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import uz.gamepos.shared.db.stations.GetAll
import uz.gamepos.shared.db.stations.GetById

/**
 * The only state is the driver handed to TransacterImpl. Every method and every inner query class
 * reaches the database through it, and the inner classes can use it because they are inner.
 */
public class StationsQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Lists every station with its type, room and floor, and listens on those four tables. The inner
   * JOIN on station_types drops any station whose type row is missing. The LEFT JOINs keep
   * stations without a room or floor and give NULL for room_name, room_type, floor_name and
   * floor_number. SQLite sorts NULL first in ascending order, so roomless stations come before any
   * floor. The mapper reads columns by position, so the cursor indexes must follow the SELECT list
   * exactly, and each !! throws if that column comes back NULL, for example st.hourly_rate at
   * index 19.
   */
  public fun <T : Any> getAll(mapper: (
    id: Long,
    station_type_id: Long,
    room_id: Long?,
    name: String,
    image: String?,
    status: String,
    hourly_rate: Double?,
    mac_address: String?,
    ip_address: String?,
    map_x: Double?,
    map_y: Double?,
    map_scale_x: Double?,
    map_scale_y: Double?,
    map_rotation: Double?,
    created_at: String,
    updated_at: String,
    type_name: String,
    type_slug: String,
    type_icon: String?,
    type_hourly_rate: Double,
    room_name: String?,
    room_type: String?,
    floor_name: String?,
    floor_number: Long?,
  ) -> T): Query<T> = Query(553_317_472, arrayOf("stations", "station_types", "rooms", "floors"),
      driver, "Stations.sq", "getAll", """
      |SELECT
      |    s.id, s.station_type_id, s.room_id, s.name, s.image, s.status, s.hourly_rate, s.mac_address, s.ip_address, s.map_x, s.map_y, s.map_scale_x, s.map_scale_y, s.map_rotation, s.created_at, s.updated_at,
      |    st.name AS type_name,
      |    st.slug AS type_slug,
      |    st.icon AS type_icon,
      |    st.hourly_rate AS type_hourly_rate,
      |    r.name AS room_name,
      |    r.room_type AS room_type,
      |    f.name AS floor_name,
      |    f.floor_number AS floor_number
      |FROM stations s
      |JOIN station_types st ON s.station_type_id = st.id
      |LEFT JOIN rooms r ON s.room_id = r.id
      |LEFT JOIN floors f ON r.floor_id = f.id
      |ORDER BY f.sort_order, r.sort_order, st.sort_order, s.name
      """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2),
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getString(5)!!,
      cursor.getDouble(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getDouble(9),
      cursor.getDouble(10),
      cursor.getDouble(11),
      cursor.getDouble(12),
      cursor.getDouble(13),
      cursor.getString(14)!!,
      cursor.getString(15)!!,
      cursor.getString(16)!!,
      cursor.getString(17)!!,
      cursor.getString(18),
      cursor.getDouble(19)!!,
      cursor.getString(20),
      cursor.getString(21),
      cursor.getString(22),
      cursor.getLong(23)
    )
  }

  /**
   * Packs each row into GetAll in the mapper's parameter order. Adding a column means changing the
   * SQL, the index list, this lambda and GetAll together, or later values shift into the wrong
   * fields.
   */
  public fun getAll(): Query<GetAll> = getAll { id, station_type_id, room_id, name, image, status,
      hourly_rate, mac_address, ip_address, map_x, map_y, map_scale_x, map_scale_y, map_rotation,
      created_at, updated_at, type_name, type_slug, type_icon, type_hourly_rate, room_name,
      room_type, floor_name, floor_number ->
    GetAll(
      id,
      station_type_id,
      room_id,
      name,
      image,
      status,
      hourly_rate,
      mac_address,
      ip_address,
      map_x,
      map_y,
      map_scale_x,
      map_scale_y,
      map_rotation,
      created_at,
      updated_at,
      type_name,
      type_slug,
      type_icon,
      type_hourly_rate,
      room_name,
      room_type,
      floor_name,
      floor_number
    )
  }

  /**
   * Returns the getAll columns minus room_type and floor_number, so room_name and floor_name sit
   * at indexes 20 and 21 and each row has 22 values. The WHERE clause lives in GetByTypeQuery,
   * which binds station_type_id when the query runs rather than when this method is called.
   */
  public fun <T : Any> getByType(station_type_id: Long, mapper: (
    id: Long,
    station_type_id: Long,
    room_id: Long?,
    name: String,
    image: String?,
    status: String,
    hourly_rate: Double?,
    mac_address: String?,
    ip_address: String?,
    map_x: Double?,
    map_y: Double?,
    map_scale_x: Double?,
    map_scale_y: Double?,
    map_rotation: Double?,
    created_at: String,
    updated_at: String,
    type_name: String,
    type_slug: String,
    type_icon: String?,
    type_hourly_rate: Double,
    room_name: String?,
    floor_name: String?,
  ) -> T): Query<T> = GetByTypeQuery(station_type_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2),
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getString(5)!!,
      cursor.getDouble(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getDouble(9),
      cursor.getDouble(10),
      cursor.getDouble(11),
      cursor.getDouble(12),
      cursor.getDouble(13),
      cursor.getString(14)!!,
      cursor.getString(15)!!,
      cursor.getString(16)!!,
      cursor.getString(17)!!,
      cursor.getString(18),
      cursor.getDouble(19)!!,
      cursor.getString(20),
      cursor.getString(21)
    )
  }

  /**
   * The lambda names its second parameter station_type_id_ so it does not shadow the method
   * argument. The value it forwards is the row's own column, which equals the argument for every
   * row the WHERE clause lets through.
   */
  public fun getByType(station_type_id: Long): Query<GetByType> = getByType(station_type_id) { id,
      station_type_id_, room_id, name, image, status, hourly_rate, mac_address, ip_address, map_x,
      map_y, map_scale_x, map_scale_y, map_rotation, created_at, updated_at, type_name, type_slug,
      type_icon, type_hourly_rate, room_name, floor_name ->
    GetByType(
      id,
      station_type_id_,
      room_id,
      name,
      image,
      status,
      hourly_rate,
      mac_address,
      ip_address,
      map_x,
      map_y,
      map_scale_x,
      map_scale_y,
      map_rotation,
      created_at,
      updated_at,
      type_name,
      type_slug,
      type_icon,
      type_hourly_rate,
      room_name,
      floor_name
    )
  }

  /**
   * A null room_id is accepted. GetByRoomQuery then switches the SQL to IS ?, so getByRoom(null)
   * returns the stations that have no room, whereas = NULL would match nothing at all.
   */
  public fun <T : Any> getByRoom(room_id: Long?, mapper: (
    id: Long,
    station_type_id: Long,
    room_id: Long?,
    name: String,
    image: String?,
    status: String,
    hourly_rate: Double?,
    mac_address: String?,
    ip_address: String?,
    map_x: Double?,
    map_y: Double?,
    map_scale_x: Double?,
    map_scale_y: Double?,
    map_rotation: Double?,
    created_at: String,
    updated_at: String,
    type_name: String,
    type_slug: String,
    type_icon: String?,
    type_hourly_rate: Double,
    room_name: String?,
    floor_name: String?,
  ) -> T): Query<T> = GetByRoomQuery(room_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2),
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getString(5)!!,
      cursor.getDouble(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getDouble(9),
      cursor.getDouble(10),
      cursor.getDouble(11),
      cursor.getDouble(12),
      cursor.getDouble(13),
      cursor.getString(14)!!,
      cursor.getString(15)!!,
      cursor.getString(16)!!,
      cursor.getString(17)!!,
      cursor.getString(18),
      cursor.getDouble(19)!!,
      cursor.getString(20),
      cursor.getString(21)
    )
  }

  /**
   * room_id_ is the row's value. It equals the argument, or is null on every row when the argument
   * was null.
   */
  public fun getByRoom(room_id: Long?): Query<GetByRoom> = getByRoom(room_id) { id,
      station_type_id, room_id_, name, image, status, hourly_rate, mac_address, ip_address, map_x,
      map_y, map_scale_x, map_scale_y, map_rotation, created_at, updated_at, type_name, type_slug,
      type_icon, type_hourly_rate, room_name, floor_name ->
    GetByRoom(
      id,
      station_type_id,
      room_id_,
      name,
      image,
      status,
      hourly_rate,
      mac_address,
      ip_address,
      map_x,
      map_y,
      map_scale_x,
      map_scale_y,
      map_rotation,
      created_at,
      updated_at,
      type_name,
      type_slug,
      type_icon,
      type_hourly_rate,
      room_name,
      floor_name
    )
  }

  /**
   * Filters on the joined floor id, not on any stations column. With id 3, only stations whose
   * room sits on floor 3 come back. With null, the IS form matches stations whose room has no
   * floor and also stations with no room, because both LEFT JOINs then leave f.id NULL.
   */
  public fun <T : Any> getByFloor(id: Long?, mapper: (
    id: Long,
    station_type_id: Long,
    room_id: Long?,
    name: String,
    image: String?,
    status: String,
    hourly_rate: Double?,
    mac_address: String?,
    ip_address: String?,
    map_x: Double?,
    map_y: Double?,
    map_scale_x: Double?,
    map_scale_y: Double?,
    map_rotation: Double?,
    created_at: String,
    updated_at: String,
    type_name: String,
    type_slug: String,
    type_icon: String?,
    type_hourly_rate: Double,
    room_name: String?,
    floor_name: String?,
  ) -> T): Query<T> = GetByFloorQuery(id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2),
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getString(5)!!,
      cursor.getDouble(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getDouble(9),
      cursor.getDouble(10),
      cursor.getDouble(11),
      cursor.getDouble(12),
      cursor.getDouble(13),
      cursor.getString(14)!!,
      cursor.getString(15)!!,
      cursor.getString(16)!!,
      cursor.getString(17)!!,
      cursor.getString(18),
      cursor.getDouble(19)!!,
      cursor.getString(20),
      cursor.getString(21)
    )
  }

  /**
   * id_ is the station id from the row, while the outer id is the floor id used as the filter, so
   * the two usually differ.
   */
  public fun getByFloor(id: Long?): Query<GetByFloor> = getByFloor(id) { id_, station_type_id,
      room_id, name, image, status, hourly_rate, mac_address, ip_address, map_x, map_y,
      map_scale_x, map_scale_y, map_rotation, created_at, updated_at, type_name, type_slug,
      type_icon, type_hourly_rate, room_name, floor_name ->
    GetByFloor(
      id_,
      station_type_id,
      room_id,
      name,
      image,
      status,
      hourly_rate,
      mac_address,
      ip_address,
      map_x,
      map_y,
      map_scale_x,
      map_scale_y,
      map_rotation,
      created_at,
      updated_at,
      type_name,
      type_slug,
      type_icon,
      type_hourly_rate,
      room_name,
      floor_name
    )
  }

  /**
   * This SQL does not select st.icon, so from index 18 on every column sits one place earlier than
   * in the other reads. type_hourly_rate is read as a double at 18, then room_name, room_type,
   * floor_name and floor_number at 19 to 22. Copying an index list from another query here would
   * misread columns. An unknown id yields an empty result, which executeAsOneOrNull turns into
   * null and executeAsOne into an exception.
   */
  public fun <T : Any> getById(id: Long, mapper: (
    id: Long,
    station_type_id: Long,
    room_id: Long?,
    name: String,
    image: String?,
    status: String,
    hourly_rate: Double?,
    mac_address: String?,
    ip_address: String?,
    map_x: Double?,
    map_y: Double?,
    map_scale_x: Double?,
    map_scale_y: Double?,
    map_rotation: Double?,
    created_at: String,
    updated_at: String,
    type_name: String,
    type_slug: String,
    type_hourly_rate: Double,
    room_name: String?,
    room_type: String?,
    floor_name: String?,
    floor_number: Long?,
  ) -> T): Query<T> = GetByIdQuery(id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2),
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getString(5)!!,
      cursor.getDouble(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getDouble(9),
      cursor.getDouble(10),
      cursor.getDouble(11),
      cursor.getDouble(12),
      cursor.getDouble(13),
      cursor.getString(14)!!,
      cursor.getString(15)!!,
      cursor.getString(16)!!,
      cursor.getString(17)!!,
      cursor.getDouble(18)!!,
      cursor.getString(19),
      cursor.getString(20),
      cursor.getString(21),
      cursor.getLong(22)
    )
  }

  /**
   * Builds GetById from the shorter column list, so the row carries no type_icon.
   */
  public fun getById(id: Long): Query<GetById> = getById(id) { id_, station_type_id, room_id, name,
      image, status, hourly_rate, mac_address, ip_address, map_x, map_y, map_scale_x, map_scale_y,
      map_rotation, created_at, updated_at, type_name, type_slug, type_hourly_rate, room_name,
      room_type, floor_name, floor_number ->
    GetById(
      id_,
      station_type_id,
      room_id,
      name,
      image,
      status,
      hourly_rate,
      mac_address,
      ip_address,
      map_x,
      map_y,
      map_scale_x,
      map_scale_y,
      map_rotation,
      created_at,
      updated_at,
      type_name,
      type_slug,
      type_hourly_rate,
      room_name,
      room_type,
      floor_name,
      floor_number
    )
  }

  /**
   * Matches on the type's slug instead of its id and joins only station_types, so rows have no
   * room or floor fields and the query listens on just two tables. The match is plain SQL string
   * equality, so an unknown slug gives an empty list. Rows are ordered by station name alone.
   */
  public fun <T : Any> getByTypeSlug(slug: String, mapper: (
    id: Long,
    station_type_id: Long,
    room_id: Long?,
    name: String,
    image: String?,
    status: String,
    hourly_rate: Double?,
    mac_address: String?,
    ip_address: String?,
    map_x: Double?,
    map_y: Double?,
    map_scale_x: Double?,
    map_scale_y: Double?,
    map_rotation: Double?,
    created_at: String,
    updated_at: String,
    type_name: String,
    type_slug: String,
    type_icon: String?,
    type_hourly_rate: Double,
  ) -> T): Query<T> = GetByTypeSlugQuery(slug) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2),
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getString(5)!!,
      cursor.getDouble(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getDouble(9),
      cursor.getDouble(10),
      cursor.getDouble(11),
      cursor.getDouble(12),
      cursor.getDouble(13),
      cursor.getString(14)!!,
      cursor.getString(15)!!,
      cursor.getString(16)!!,
      cursor.getString(17)!!,
      cursor.getString(18),
      cursor.getDouble(19)!!
    )
  }

  /**
   * Copies the 20 columns into GetByTypeSlug in positional order. type_hourly_rate is the last
   * field.
   */
  public fun getByTypeSlug(slug: String): Query<GetByTypeSlug> = getByTypeSlug(slug) { id,
      station_type_id, room_id, name, image, status, hourly_rate, mac_address, ip_address, map_x,
      map_y, map_scale_x, map_scale_y, map_rotation, created_at, updated_at, type_name, type_slug,
      type_icon, type_hourly_rate ->
    GetByTypeSlug(
      id,
      station_type_id,
      room_id,
      name,
      image,
      status,
      hourly_rate,
      mac_address,
      ip_address,
      map_x,
      map_y,
      map_scale_x,
      map_scale_y,
      map_rotation,
      created_at,
      updated_at,
      type_name,
      type_slug,
      type_icon,
      type_hourly_rate
    )
  }

  /**
   * Extends getAll with each station's open game session and that session's client, giving 40
   * columns. The ended_at IS NULL test sits in the ON clause, so stations with no open session
   * still appear, with every session_ and client_ value NULL. Moving that test into WHERE would
   * drop idle stations. A station with two open sessions comes back as two rows. A session without
   * a client leaves only the client_ columns NULL. The query listens on all six joined tables, so
   * starting, pausing or ending a session re-runs it.
   */
  public fun <T : Any> getWithActiveSession(mapper: (
    id: Long,
    station_type_id: Long,
    room_id: Long?,
    name: String,
    image: String?,
    status: String,
    hourly_rate: Double?,
    mac_address: String?,
    ip_address: String?,
    map_x: Double?,
    map_y: Double?,
    map_scale_x: Double?,
    map_scale_y: Double?,
    map_rotation: Double?,
    created_at: String,
    updated_at: String,
    type_name: String,
    type_slug: String,
    type_icon: String?,
    type_hourly_rate: Double,
    room_name: String?,
    room_type: String?,
    floor_name: String?,
    floor_number: Long?,
    session_id: Long?,
    session_started_at: String?,
    session_planned_minutes: Long?,
    session_cashier_id: Long?,
    session_paused_at: String?,
    session_total_paused_minutes: Long?,
    session_is_prepaid: Long?,
    session_pay_naqd: Double?,
    session_pay_karta: Double?,
    session_pay_online: Double?,
    session_client_id: Long?,
    client_first_name: String?,
    client_last_name: String?,
    client_phone: String?,
    client_discount_percent: Double?,
    client_cashback_balance: Double?,
  ) -> T): Query<T> = Query(-243_041_783, arrayOf("stations", "station_types", "rooms", "floors",
      "game_sessions", "clients"), driver, "Stations.sq", "getWithActiveSession", """
      |SELECT
      |    s.id, s.station_type_id, s.room_id, s.name, s.image, s.status, s.hourly_rate, s.mac_address, s.ip_address, s.map_x, s.map_y, s.map_scale_x, s.map_scale_y, s.map_rotation, s.created_at, s.updated_at,
      |    st.name AS type_name,
      |    st.slug AS type_slug,
      |    st.icon AS type_icon,
      |    st.hourly_rate AS type_hourly_rate,
      |    r.name AS room_name,
      |    r.room_type AS room_type,
      |    f.name AS floor_name,
      |    f.floor_number AS floor_number,
      |    gs.id AS session_id,
      |    gs.started_at AS session_started_at,
      |    gs.planned_minutes AS session_planned_minutes,
      |    gs.cashier_id AS session_cashier_id,
      |    gs.paused_at AS session_paused_at,
      |    gs.total_paused_minutes AS session_total_paused_minutes,
      |    gs.is_prepaid AS session_is_prepaid,
      |    gs.pay_naqd AS session_pay_naqd,
      |    gs.pay_karta AS session_pay_karta,
      |    gs.pay_online AS session_pay_online,
      |    gs.client_id AS session_client_id,
      |    c.first_name AS client_first_name,
      |    c.last_name AS client_last_name,
      |    c.phone AS client_phone,
      |    c.discount_percent AS client_discount_percent,
      |    c.cashback_balance AS client_cashback_balance
      |FROM stations s
      |JOIN station_types st ON s.station_type_id = st.id
      |LEFT JOIN rooms r ON s.room_id = r.id
      |LEFT JOIN floors f ON r.floor_id = f.id
      |LEFT JOIN game_sessions gs ON gs.station_id = s.id AND gs.ended_at IS NULL
      |LEFT JOIN clients c ON gs.client_id = c.id
      |ORDER BY f.sort_order, r.sort_order, st.sort_order, s.name
      """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2),
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getString(5)!!,
      cursor.getDouble(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getDouble(9),
      cursor.getDouble(10),
      cursor.getDouble(11),
      cursor.getDouble(12),
      cursor.getDouble(13),
      cursor.getString(14)!!,
      cursor.getString(15)!!,
      cursor.getString(16)!!,
      cursor.getString(17)!!,
      cursor.getString(18),
      cursor.getDouble(19)!!,
      cursor.getString(20),
      cursor.getString(21),
      cursor.getString(22),
      cursor.getLong(23),
      cursor.getLong(24),
      cursor.getString(25),
      cursor.getLong(26),
      cursor.getLong(27),
      cursor.getString(28),
      cursor.getLong(29),
      cursor.getLong(30),
      cursor.getDouble(31),
      cursor.getDouble(32),
      cursor.getDouble(33),
      cursor.getLong(34),
      cursor.getString(35),
      cursor.getString(36),
      cursor.getString(37),
      cursor.getDouble(38),
      cursor.getDouble(39)
    )
  }

  /**
   * Copies all 40 values into GetWithActiveSession. The fields from session_id onward are null
   * whenever the LEFT JOIN found no open session for that station.
   */
  public fun getWithActiveSession(): Query<GetWithActiveSession> = getWithActiveSession { id,
      station_type_id, room_id, name, image, status, hourly_rate, mac_address, ip_address, map_x,
      map_y, map_scale_x, map_scale_y, map_rotation, created_at, updated_at, type_name, type_slug,
      type_icon, type_hourly_rate, room_name, room_type, floor_name, floor_number, session_id,
      session_started_at, session_planned_minutes, session_cashier_id, session_paused_at,
      session_total_paused_minutes, session_is_prepaid, session_pay_naqd, session_pay_karta,
      session_pay_online, session_client_id, client_first_name, client_last_name, client_phone,
      client_discount_percent, client_cashback_balance ->
    GetWithActiveSession(
      id,
      station_type_id,
      room_id,
      name,
      image,
      status,
      hourly_rate,
      mac_address,
      ip_address,
      map_x,
      map_y,
      map_scale_x,
      map_scale_y,
      map_rotation,
      created_at,
      updated_at,
      type_name,
      type_slug,
      type_icon,
      type_hourly_rate,
      room_name,
      room_type,
      floor_name,
      floor_number,
      session_id,
      session_started_at,
      session_planned_minutes,
      session_cashier_id,
      session_paused_at,
      session_total_paused_minutes,
      session_is_prepaid,
      session_pay_naqd,
      session_pay_karta,
      session_pay_online,
      session_client_id,
      client_first_name,
      client_last_name,
      client_phone,
      client_discount_percent,
      client_cashback_balance
    )
  }

  /**
   * Applies getByType's filter to the session join. room_type and floor_number are absent, so the
   * session block starts at index 22 instead of 24 as in getWithActiveSession. With 38 columns in
   * all, session_id is at 22 and client_cashback_balance at 37.
   */
  public fun <T : Any> getByTypeWithSession(station_type_id: Long, mapper: (
    id: Long,
    station_type_id: Long,
    room_id: Long?,
    name: String,
    image: String?,
    status: String,
    hourly_rate: Double?,
    mac_address: String?,
    ip_address: String?,
    map_x: Double?,
    map_y: Double?,
    map_scale_x: Double?,
    map_scale_y: Double?,
    map_rotation: Double?,
    created_at: String,
    updated_at: String,
    type_name: String,
    type_slug: String,
    type_icon: String?,
    type_hourly_rate: Double,
    room_name: String?,
    floor_name: String?,
    session_id: Long?,
    session_started_at: String?,
    session_planned_minutes: Long?,
    session_cashier_id: Long?,
    session_paused_at: String?,
    session_total_paused_minutes: Long?,
    session_is_prepaid: Long?,
    session_pay_naqd: Double?,
    session_pay_karta: Double?,
    session_pay_online: Double?,
    session_client_id: Long?,
    client_first_name: String?,
    client_last_name: String?,
    client_phone: String?,
    client_discount_percent: Double?,
    client_cashback_balance: Double?,
  ) -> T): Query<T> = GetByTypeWithSessionQuery(station_type_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2),
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getString(5)!!,
      cursor.getDouble(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getDouble(9),
      cursor.getDouble(10),
      cursor.getDouble(11),
      cursor.getDouble(12),
      cursor.getDouble(13),
      cursor.getString(14)!!,
      cursor.getString(15)!!,
      cursor.getString(16)!!,
      cursor.getString(17)!!,
      cursor.getString(18),
      cursor.getDouble(19)!!,
      cursor.getString(20),
      cursor.getString(21),
      cursor.getLong(22),
      cursor.getString(23),
      cursor.getLong(24),
      cursor.getLong(25),
      cursor.getString(26),
      cursor.getLong(27),
      cursor.getLong(28),
      cursor.getDouble(29),
      cursor.getDouble(30),
      cursor.getDouble(31),
      cursor.getLong(32),
      cursor.getString(33),
      cursor.getString(34),
      cursor.getString(35),
      cursor.getDouble(36),
      cursor.getDouble(37)
    )
  }

  /**
   * station_type_id_ takes the row's column so the method parameter stays unshadowed.
   */
  public fun getByTypeWithSession(station_type_id: Long): Query<GetByTypeWithSession> =
      getByTypeWithSession(station_type_id) { id, station_type_id_, room_id, name, image, status,
      hourly_rate, mac_address, ip_address, map_x, map_y, map_scale_x, map_scale_y, map_rotation,
      created_at, updated_at, type_name, type_slug, type_icon, type_hourly_rate, room_name,
      floor_name, session_id, session_started_at, session_planned_minutes, session_cashier_id,
      session_paused_at, session_total_paused_minutes, session_is_prepaid, session_pay_naqd,
      session_pay_karta, session_pay_online, session_client_id, client_first_name, client_last_name,
      client_phone, client_discount_percent, client_cashback_balance ->
    GetByTypeWithSession(
      id,
      station_type_id_,
      room_id,
      name,
      image,
      status,
      hourly_rate,
      mac_address,
      ip_address,
      map_x,
      map_y,
      map_scale_x,
      map_scale_y,
      map_rotation,
      created_at,
      updated_at,
      type_name,
      type_slug,
      type_icon,
      type_hourly_rate,
      room_name,
      floor_name,
      session_id,
      session_started_at,
      session_planned_minutes,
      session_cashier_id,
      session_paused_at,
      session_total_paused_minutes,
      session_is_prepaid,
      session_pay_naqd,
      session_pay_karta,
      session_pay_online,
      session_client_id,
      client_first_name,
      client_last_name,
      client_phone,
      client_discount_percent,
      client_cashback_balance
    )
  }

  /**
   * Returns the same 38 columns as getByTypeWithSession, filtered by room. A null room_id selects
   * roomless stations through IS ?, and rows are ordered by station name only.
   */
  public fun <T : Any> getByRoomWithSession(room_id: Long?, mapper: (
    id: Long,
    station_type_id: Long,
    room_id: Long?,
    name: String,
    image: String?,
    status: String,
    hourly_rate: Double?,
    mac_address: String?,
    ip_address: String?,
    map_x: Double?,
    map_y: Double?,
    map_scale_x: Double?,
    map_scale_y: Double?,
    map_rotation: Double?,
    created_at: String,
    updated_at: String,
    type_name: String,
    type_slug: String,
    type_icon: String?,
    type_hourly_rate: Double,
    room_name: String?,
    floor_name: String?,
    session_id: Long?,
    session_started_at: String?,
    session_planned_minutes: Long?,
    session_cashier_id: Long?,
    session_paused_at: String?,
    session_total_paused_minutes: Long?,
    session_is_prepaid: Long?,
    session_pay_naqd: Double?,
    session_pay_karta: Double?,
    session_pay_online: Double?,
    session_client_id: Long?,
    client_first_name: String?,
    client_last_name: String?,
    client_phone: String?,
    client_discount_percent: Double?,
    client_cashback_balance: Double?,
  ) -> T): Query<T> = GetByRoomWithSessionQuery(room_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2),
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getString(5)!!,
      cursor.getDouble(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getDouble(9),
      cursor.getDouble(10),
      cursor.getDouble(11),
      cursor.getDouble(12),
      cursor.getDouble(13),
      cursor.getString(14)!!,
      cursor.getString(15)!!,
      cursor.getString(16)!!,
      cursor.getString(17)!!,
      cursor.getString(18),
      cursor.getDouble(19)!!,
      cursor.getString(20),
      cursor.getString(21),
      cursor.getLong(22),
      cursor.getString(23),
      cursor.getLong(24),
      cursor.getLong(25),
      cursor.getString(26),
      cursor.getLong(27),
      cursor.getLong(28),
      cursor.getDouble(29),
      cursor.getDouble(30),
      cursor.getDouble(31),
      cursor.getLong(32),
      cursor.getString(33),
      cursor.getString(34),
      cursor.getString(35),
      cursor.getDouble(36),
      cursor.getDouble(37)
    )
  }

  /**
   * room_id_ carries the row's own room id into GetByRoomWithSession. It is null on every row when
   * the argument was null.
   */
  public fun getByRoomWithSession(room_id: Long?): Query<GetByRoomWithSession> =
      getByRoomWithSession(room_id) { id, station_type_id, room_id_, name, image, status,
      hourly_rate, mac_address, ip_address, map_x, map_y, map_scale_x, map_scale_y, map_rotation,
      created_at, updated_at, type_name, type_slug, type_icon, type_hourly_rate, room_name,
      floor_name, session_id, session_started_at, session_planned_minutes, session_cashier_id,
      session_paused_at, session_total_paused_minutes, session_is_prepaid, session_pay_naqd,
      session_pay_karta, session_pay_online, session_client_id, client_first_name, client_last_name,
      client_phone, client_discount_percent, client_cashback_balance ->
    GetByRoomWithSession(
      id,
      station_type_id,
      room_id_,
      name,
      image,
      status,
      hourly_rate,
      mac_address,
      ip_address,
      map_x,
      map_y,
      map_scale_x,
      map_scale_y,
      map_rotation,
      created_at,
      updated_at,
      type_name,
      type_slug,
      type_icon,
      type_hourly_rate,
      room_name,
      floor_name,
      session_id,
      session_started_at,
      session_planned_minutes,
      session_cashier_id,
      session_paused_at,
      session_total_paused_minutes,
      session_is_prepaid,
      session_pay_naqd,
      session_pay_karta,
      session_pay_online,
      session_client_id,
      client_first_name,
      client_last_name,
      client_phone,
      client_discount_percent,
      client_cashback_balance
    )
  }

  /**
   * Filters on f.id with the same IS/= switch as getByFloor. Null therefore returns stations with
   * no room, or whose room has no floor, each with any open session attached.
   */
  public fun <T : Any> getByFloorWithSession(id: Long?, mapper: (
    id: Long,
    station_type_id: Long,
    room_id: Long?,
    name: String,
    image: String?,
    status: String,
    hourly_rate: Double?,
    mac_address: String?,
    ip_address: String?,
    map_x: Double?,
    map_y: Double?,
    map_scale_x: Double?,
    map_scale_y: Double?,
    map_rotation: Double?,
    created_at: String,
    updated_at: String,
    type_name: String,
    type_slug: String,
    type_icon: String?,
    type_hourly_rate: Double,
    room_name: String?,
    floor_name: String?,
    session_id: Long?,
    session_started_at: String?,
    session_planned_minutes: Long?,
    session_cashier_id: Long?,
    session_paused_at: String?,
    session_total_paused_minutes: Long?,
    session_is_prepaid: Long?,
    session_pay_naqd: Double?,
    session_pay_karta: Double?,
    session_pay_online: Double?,
    session_client_id: Long?,
    client_first_name: String?,
    client_last_name: String?,
    client_phone: String?,
    client_discount_percent: Double?,
    client_cashback_balance: Double?,
  ) -> T): Query<T> = GetByFloorWithSessionQuery(id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2),
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getString(5)!!,
      cursor.getDouble(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getDouble(9),
      cursor.getDouble(10),
      cursor.getDouble(11),
      cursor.getDouble(12),
      cursor.getDouble(13),
      cursor.getString(14)!!,
      cursor.getString(15)!!,
      cursor.getString(16)!!,
      cursor.getString(17)!!,
      cursor.getString(18),
      cursor.getDouble(19)!!,
      cursor.getString(20),
      cursor.getString(21),
      cursor.getLong(22),
      cursor.getString(23),
      cursor.getLong(24),
      cursor.getLong(25),
      cursor.getString(26),
      cursor.getLong(27),
      cursor.getLong(28),
      cursor.getDouble(29),
      cursor.getDouble(30),
      cursor.getDouble(31),
      cursor.getLong(32),
      cursor.getString(33),
      cursor.getString(34),
      cursor.getString(35),
      cursor.getDouble(36),
      cursor.getDouble(37)
    )
  }

  /**
   * id_ is the station id read from the row, and the outer id is the floor filter.
   */
  public fun getByFloorWithSession(id: Long?): Query<GetByFloorWithSession> = getByFloorWithSession(
      id) { id_, station_type_id, room_id, name, image, status, hourly_rate, mac_address, ip_address,
      map_x, map_y, map_scale_x, map_scale_y, map_rotation, created_at, updated_at, type_name,
      type_slug, type_icon, type_hourly_rate, room_name, floor_name, session_id, session_started_at,
      session_planned_minutes, session_cashier_id, session_paused_at, session_total_paused_minutes,
      session_is_prepaid, session_pay_naqd, session_pay_karta, session_pay_online, session_client_id,
      client_first_name, client_last_name, client_phone, client_discount_percent,
      client_cashback_balance ->
    GetByFloorWithSession(
      id_,
      station_type_id,
      room_id,
      name,
      image,
      status,
      hourly_rate,
      mac_address,
      ip_address,
      map_x,
      map_y,
      map_scale_x,
      map_scale_y,
      map_rotation,
      created_at,
      updated_at,
      type_name,
      type_slug,
      type_icon,
      type_hourly_rate,
      room_name,
      floor_name,
      session_id,
      session_started_at,
      session_planned_minutes,
      session_cashier_id,
      session_paused_at,
      session_total_paused_minutes,
      session_is_prepaid,
      session_pay_naqd,
      session_pay_karta,
      session_pay_online,
      session_client_id,
      client_first_name,
      client_last_name,
      client_phone,
      client_discount_percent,
      client_cashback_balance
    )
  }

  /**
   * Adds a station from eight values. The id, created_at, updated_at and map columns are not set
   * here, so they get whatever the table supplies. Only stations listeners are notified, and that
   * reaches every read in this class because each one listens on stations.
   */
  public fun insert(
    station_type_id: Long,
    room_id: Long?,
    name: String,
    image: String?,
    status: String,
    hourly_rate: Double?,
    mac_address: String?,
    ip_address: String?,
  ) {
    // The number lets the driver reuse the prepared statement. The 8 is the parameter count and
    // must equal the number of ? marks.
    driver.execute(618_892_462, """
        |INSERT INTO stations (station_type_id, room_id, name, image, status, hourly_rate, mac_address, ip_address)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 8) {
          // Bind indexes are zero-based and follow the column list of the INSERT.
          bindLong(0, station_type_id)
          // A null room_id binds SQL NULL, which creates a station outside any room.
          bindLong(1, room_id)
          bindString(2, name)
          // A null image stores NULL, and reads return it as a null String.
          bindString(3, image)
          bindString(4, status)
          // A null hourly_rate stores NULL. The reads also return the type's own type_hourly_rate
          // beside it.
          bindDouble(5, hourly_rate)
          bindString(6, mac_address)
          // ip_address is the last bind, at index 7, matching the eighth ? in VALUES.
          bindString(7, ip_address)
        }
    // Runs after the write, so any query listening on stations re-executes and sees the new row.
    notifyQueries(618_892_462) { emit ->
      emit("stations")
    }
  }

  /**
   * Overwrites all eight editable columns at once, so callers must pass current values for fields
   * they mean to keep, and null clears room_id or hourly_rate. id comes last because its ? is last
   * in the SQL. An id that matches no row changes nothing and raises no error, but listeners are
   * still notified.
   */
  public fun update(
    station_type_id: Long,
    room_id: Long?,
    name: String,
    image: String?,
    status: String,
    hourly_rate: Double?,
    mac_address: String?,
    ip_address: String?,
    id: Long,
  ) {
    // updated_at is set by SQLite's datetime('now','localtime'), giving local time as text in
    // YYYY-MM-DD HH:MM:SS form. Nine parameters, because the timestamp is computed in SQL rather
    // than bound.
    driver.execute(963_838_654, """
        |UPDATE stations SET
        |    station_type_id = ?,
        |    room_id = ?,
        |    name = ?,
        |    image = ?,
        |    status = ?,
        |    hourly_rate = ?,
        |    mac_address = ?,
        |    ip_address = ?,
        |    updated_at = datetime('now','localtime')
        |WHERE id = ?
        """.trimMargin(), 9) {
          // The SET binds occupy indexes 0 to 7 in the same order as the SET list.
          bindLong(0, station_type_id)
          bindLong(1, room_id)
          bindString(2, name)
          bindString(3, image)
          bindString(4, status)
          bindDouble(5, hourly_rate)
          bindString(6, mac_address)
          bindString(7, ip_address)
          // Index 8 feeds the WHERE id, the last ? in the statement.
          bindLong(8, id)
        }
    // Tells stations listeners to re-run, including the joined reads that show type, room and
    // session data.
    notifyQueries(963_838_654) { emit ->
      emit("stations")
    }
  }

  /**
   * Changes only status and updated_at and leaves the type, room and map fields as they are. The
   * status string is stored as given and not checked here.
   */
  public fun updateStatus(status: String, id: Long) {
    // Two parameters: status at 0 and id at 1, in the order their ? marks appear.
    driver.execute(-1_162_069_936, """
        |UPDATE stations SET
        |    status = ?,
        |    updated_at = datetime('now','localtime')
        |WHERE id = ?
        """.trimMargin(), 2) {
          bindString(0, status)
          bindLong(1, id)
        }
    // Notifies stations listeners so status changes show in every live station list.
    notifyQueries(-1_162_069_936) { emit ->
      emit("stations")
    }
  }

  /**
   * Moves a station on the map without touching scale or rotation. Null for map_x or map_y stores
   * NULL, and the reads return it as null.
   */
  public fun updateMapPosition(
    map_x: Double?,
    map_y: Double?,
    id: Long,
  ) {
    // Three parameters; the updated_at stamp is computed inside SQLite.
    driver.execute(-255_088_377, """
        |UPDATE stations SET
        |    map_x = ?, map_y = ?,
        |    updated_at = datetime('now','localtime')
        |WHERE id = ?
        """.trimMargin(), 3) {
          bindDouble(0, map_x)
          bindDouble(1, map_y)
          // id is bound last at index 2, matching the WHERE clause.
          bindLong(2, id)
        }
    // Notifies stations listeners so map views re-read the moved position.
    notifyQueries(-255_088_377) { emit ->
      emit("stations")
    }
  }

  /**
   * Writes the position, both scale factors and the rotation in one statement, so a layout edit
   * lands as a single row update. Any of the five can be null and is then stored as NULL.
   */
  public fun updateMapLayout(
    map_x: Double?,
    map_y: Double?,
    map_scale_x: Double?,
    map_scale_y: Double?,
    map_rotation: Double?,
    id: Long,
  ) {
    // Six parameters, five map values followed by the id.
    driver.execute(976_382_600, """
        |UPDATE stations SET
        |    map_x = ?, map_y = ?,
        |    map_scale_x = ?, map_scale_y = ?,
        |    map_rotation = ?,
        |    updated_at = datetime('now','localtime')
        |WHERE id = ?
        """.trimMargin(), 6) {
          bindDouble(0, map_x)
          bindDouble(1, map_y)
          bindDouble(2, map_scale_x)
          bindDouble(3, map_scale_y)
          bindDouble(4, map_rotation)
          // id at index 5 closes the bind list, matching the final ? in WHERE.
          bindLong(5, id)
        }
    // Only stations listeners are notified, as no other table is written.
    notifyQueries(976_382_600) { emit ->
      emit("stations")
    }
  }

  /**
   * Removes one station by id. Besides stations, it notifies listeners on game_sessions,
   * station_bookings and station_products, so queries over those tables re-run after the delete.
   */
  public fun delete(id: Long) {
    // One parameter, the station id.
    driver.execute(467_226_528, "DELETE FROM stations WHERE id = ?", 1) {
          bindLong(0, id)
        }
    // Every emitted table name wakes the queries registered on it, including the session-joined
    // reads, which listen on game_sessions.
    notifyQueries(467_226_528) { emit ->
      emit("game_sessions")
      emit("station_bookings")
      emit("station_products")
      emit("stations")
    }
  }

  public fun deleteAll() {
    // The statement has no WHERE and no ? marks, so it takes a parameter count of 0, no binder,
    // and empties the whole table.
    driver.execute(-843_444_767, """DELETE FROM stations""", 0)
    // Notifies the same four tables as delete.
    notifyQueries(-843_444_767) { emit ->
      emit("game_sessions")
      emit("station_bookings")
      emit("station_products")
      emit("stations")
    }
  }

  /**
   * Keeps station_type_id so execute can bind it on every run. Each time an observed table
   * changes, a caller watching this query re-runs it with the same value.
   */
  private inner class GetByTypeQuery<out T : Any>(
    public val station_type_id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registers on the four tables the SQL reads. removeListener names the same tables so the
     * listener is fully detached.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("stations", "station_types", "rooms", "floors", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("stations", "station_types", "rooms", "floors", listener = listener)
    }

    /**
     * No st.sort_order in ORDER BY, since every row shares one type. Floor, room and name order
     * remain.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-163_633_902, """
    |SELECT
    |    s.id, s.station_type_id, s.room_id, s.name, s.image, s.status, s.hourly_rate, s.mac_address, s.ip_address, s.map_x, s.map_y, s.map_scale_x, s.map_scale_y, s.map_rotation, s.created_at, s.updated_at,
    |    st.name AS type_name,
    |    st.slug AS type_slug,
    |    st.icon AS type_icon,
    |    st.hourly_rate AS type_hourly_rate,
    |    r.name AS room_name,
    |    f.name AS floor_name
    |FROM stations s
    |JOIN station_types st ON s.station_type_id = st.id
    |LEFT JOIN rooms r ON s.room_id = r.id
    |LEFT JOIN floors f ON r.floor_id = f.id
    |WHERE s.station_type_id = ?
    |ORDER BY f.sort_order, r.sort_order, s.name
    """.trimMargin(), mapper, 1) {
      // The type id is bound to the single ? in WHERE.
      bindLong(0, station_type_id)
    }

    /**
     * This label names the query in logs and errors.
     */
    override fun toString(): String = "Stations.sq:getByType"
  }

  /**
   * Holds a nullable room_id that decides both the SQL text and the bound value.
   */
  private inner class GetByRoomQuery<out T : Any>(
    public val room_id: Long?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listens on the same four tables as the other room, floor and type reads.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("stations", "station_types", "rooms", "floors", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("stations", "station_types", "rooms", "floors", listener = listener)
    }

    /**
     * The identifier is null because the SQL text differs between the IS and = forms. The driver
     * therefore does not cache one statement under a fixed key and prepares the text on each run.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, """
    |SELECT
    |    s.id, s.station_type_id, s.room_id, s.name, s.image, s.status, s.hourly_rate, s.mac_address, s.ip_address, s.map_x, s.map_y, s.map_scale_x, s.map_scale_y, s.map_rotation, s.created_at, s.updated_at,
    |    st.name AS type_name,
    |    st.slug AS type_slug,
    |    st.icon AS type_icon,
    |    st.hourly_rate AS type_hourly_rate,
    |    r.name AS room_name,
    |    f.name AS floor_name
    |FROM stations s
    |JOIN station_types st ON s.station_type_id = st.id
    |LEFT JOIN rooms r ON s.room_id = r.id
    |LEFT JOIN floors f ON r.floor_id = f.id
    |WHERE s.room_id ${ if (room_id == null) "IS" else "=" } ?
    |ORDER BY s.name
    """.trimMargin(), mapper, 1) {
      // Binding null sends NULL, which only matches through the IS form chosen above.
      bindLong(0, room_id)
    }

    /**
     * This label names the query in logs and errors.
     */
    override fun toString(): String = "Stations.sq:getByRoom"
  }

  /**
   * id here is a floor id and may be null.
   */
  private inner class GetByFloorQuery<out T : Any>(
    public val id: Long?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listens on floors as well, so renaming or re-sorting floors re-runs the query.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("stations", "station_types", "rooms", "floors", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("stations", "station_types", "rooms", "floors", listener = listener)
    }

    /**
     * WHERE tests f.id, which is NULL when the room has no floor and also when there is no room.
     * The null identifier has the same reason as in GetByRoomQuery.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, """
    |SELECT
    |    s.id, s.station_type_id, s.room_id, s.name, s.image, s.status, s.hourly_rate, s.mac_address, s.ip_address, s.map_x, s.map_y, s.map_scale_x, s.map_scale_y, s.map_rotation, s.created_at, s.updated_at,
    |    st.name AS type_name,
    |    st.slug AS type_slug,
    |    st.icon AS type_icon,
    |    st.hourly_rate AS type_hourly_rate,
    |    r.name AS room_name,
    |    f.name AS floor_name
    |FROM stations s
    |JOIN station_types st ON s.station_type_id = st.id
    |LEFT JOIN rooms r ON s.room_id = r.id
    |LEFT JOIN floors f ON r.floor_id = f.id
    |WHERE f.id ${ if (id == null) "IS" else "=" } ?
    |ORDER BY r.sort_order, s.name
    """.trimMargin(), mapper, 1) {
      // The floor id, or NULL, is bound to the single ?.
      bindLong(0, id)
    }

    /**
     * This label names the query in logs and errors.
     */
    override fun toString(): String = "Stations.sq:getByFloor"
  }

  /**
   * Holds the station id to look up; the value is non-null.
   */
  private inner class GetByIdQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listens on the four joined tables, so a change to the station's type, room or floor re-runs
     * the lookup.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("stations", "station_types", "rooms", "floors", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("stations", "station_types", "rooms", "floors", listener = listener)
    }

    /**
     * The SQL has no ORDER BY, since matching on s.id returns at most one row when ids are unique.
     * It selects 23 columns with no st.icon.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-26_986_253, """
    |SELECT
    |    s.id, s.station_type_id, s.room_id, s.name, s.image, s.status, s.hourly_rate, s.mac_address, s.ip_address, s.map_x, s.map_y, s.map_scale_x, s.map_scale_y, s.map_rotation, s.created_at, s.updated_at,
    |    st.name AS type_name,
    |    st.slug AS type_slug,
    |    st.hourly_rate AS type_hourly_rate,
    |    r.name AS room_name,
    |    r.room_type AS room_type,
    |    f.name AS floor_name,
    |    f.floor_number AS floor_number
    |FROM stations s
    |JOIN station_types st ON s.station_type_id = st.id
    |LEFT JOIN rooms r ON s.room_id = r.id
    |LEFT JOIN floors f ON r.floor_id = f.id
    |WHERE s.id = ?
    """.trimMargin(), mapper, 1) {
      // The station id is bound to the WHERE clause.
      bindLong(0, id)
    }

    /**
     * This label names the query in logs and errors.
     */
    override fun toString(): String = "Stations.sq:getById"
  }

  /**
   * Holds the slug string, bound as text on each run.
   */
  private inner class GetByTypeSlugQuery<out T : Any>(
    public val slug: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Only two tables, matching the two in the SQL, so changes to rooms or floors do not re-run
     * it.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("stations", "station_types", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("stations", "station_types", listener = listener)
    }

    /**
     * With no room or floor join, the order can only use s.name.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-917_919_011, """
    |SELECT
    |    s.id, s.station_type_id, s.room_id, s.name, s.image, s.status, s.hourly_rate, s.mac_address, s.ip_address, s.map_x, s.map_y, s.map_scale_x, s.map_scale_y, s.map_rotation, s.created_at, s.updated_at,
    |    st.name AS type_name,
    |    st.slug AS type_slug,
    |    st.icon AS type_icon,
    |    st.hourly_rate AS type_hourly_rate
    |FROM stations s
    |JOIN station_types st ON s.station_type_id = st.id
    |WHERE st.slug = ?
    |ORDER BY s.name
    """.trimMargin(), mapper, 1) {
      // The slug is bound with bindString, so it is compared as text and never spliced into the
      // SQL.
      bindString(0, slug)
    }

    /**
     * This label names the query in logs and errors.
     */
    override fun toString(): String = "Stations.sq:getByTypeSlug"
  }

  /**
   * Holds the type id for the session-joined read.
   */
  private inner class GetByTypeWithSessionQuery<out T : Any>(
    public val station_type_id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listens on six tables, including game_sessions and clients, so opening or closing a session,
     * or editing its client, re-runs the query.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("stations", "station_types", "rooms", "floors", "game_sessions", "clients",
          listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("stations", "station_types", "rooms", "floors", "game_sessions",
          "clients", listener = listener)
    }

    /**
     * Keeps the open-session test in the ON clause so idle stations of this type still appear. The
     * cached identifier works here because the SQL text never changes.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1_000_546_942, """
    |SELECT
    |    s.id, s.station_type_id, s.room_id, s.name, s.image, s.status, s.hourly_rate, s.mac_address, s.ip_address, s.map_x, s.map_y, s.map_scale_x, s.map_scale_y, s.map_rotation, s.created_at, s.updated_at,
    |    st.name AS type_name,
    |    st.slug AS type_slug,
    |    st.icon AS type_icon,
    |    st.hourly_rate AS type_hourly_rate,
    |    r.name AS room_name,
    |    f.name AS floor_name,
    |    gs.id AS session_id,
    |    gs.started_at AS session_started_at,
    |    gs.planned_minutes AS session_planned_minutes,
    |    gs.cashier_id AS session_cashier_id,
    |    gs.paused_at AS session_paused_at,
    |    gs.total_paused_minutes AS session_total_paused_minutes,
    |    gs.is_prepaid AS session_is_prepaid,
    |    gs.pay_naqd AS session_pay_naqd,
    |    gs.pay_karta AS session_pay_karta,
    |    gs.pay_online AS session_pay_online,
    |    gs.client_id AS session_client_id,
    |    c.first_name AS client_first_name,
    |    c.last_name AS client_last_name,
    |    c.phone AS client_phone,
    |    c.discount_percent AS client_discount_percent,
    |    c.cashback_balance AS client_cashback_balance
    |FROM stations s
    |JOIN station_types st ON s.station_type_id = st.id
    |LEFT JOIN rooms r ON s.room_id = r.id
    |LEFT JOIN floors f ON r.floor_id = f.id
    |LEFT JOIN game_sessions gs ON gs.station_id = s.id AND gs.ended_at IS NULL
    |LEFT JOIN clients c ON gs.client_id = c.id
    |WHERE s.station_type_id = ?
    |ORDER BY f.sort_order, r.sort_order, s.name
    """.trimMargin(), mapper, 1) {
      // The type id fills the single ? in WHERE.
      bindLong(0, station_type_id)
    }

    /**
     * This label names the query in logs and errors.
     */
    override fun toString(): String = "Stations.sq:getByTypeWithSession"
  }

  /**
   * Holds a nullable room id that picks IS or = in the SQL.
   */
  private inner class GetByRoomWithSessionQuery<out T : Any>(
    public val room_id: Long?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listens on all six joined tables, so a session starting in this room refreshes the result.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("stations", "station_types", "rooms", "floors", "game_sessions", "clients",
          listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("stations", "station_types", "rooms", "floors", "game_sessions",
          "clients", listener = listener)
    }

    /**
     * The identifier is null for the same varying-text reason as GetByRoomQuery. Rows are ordered
     * by station name only.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, """
    |SELECT
    |    s.id, s.station_type_id, s.room_id, s.name, s.image, s.status, s.hourly_rate, s.mac_address, s.ip_address, s.map_x, s.map_y, s.map_scale_x, s.map_scale_y, s.map_rotation, s.created_at, s.updated_at,
    |    st.name AS type_name,
    |    st.slug AS type_slug,
    |    st.icon AS type_icon,
    |    st.hourly_rate AS type_hourly_rate,
    |    r.name AS room_name,
    |    f.name AS floor_name,
    |    gs.id AS session_id,
    |    gs.started_at AS session_started_at,
    |    gs.planned_minutes AS session_planned_minutes,
    |    gs.cashier_id AS session_cashier_id,
    |    gs.paused_at AS session_paused_at,
    |    gs.total_paused_minutes AS session_total_paused_minutes,
    |    gs.is_prepaid AS session_is_prepaid,
    |    gs.pay_naqd AS session_pay_naqd,
    |    gs.pay_karta AS session_pay_karta,
    |    gs.pay_online AS session_pay_online,
    |    gs.client_id AS session_client_id,
    |    c.first_name AS client_first_name,
    |    c.last_name AS client_last_name,
    |    c.phone AS client_phone,
    |    c.discount_percent AS client_discount_percent,
    |    c.cashback_balance AS client_cashback_balance
    |FROM stations s
    |JOIN station_types st ON s.station_type_id = st.id
    |LEFT JOIN rooms r ON s.room_id = r.id
    |LEFT JOIN floors f ON r.floor_id = f.id
    |LEFT JOIN game_sessions gs ON gs.station_id = s.id AND gs.ended_at IS NULL
    |LEFT JOIN clients c ON gs.client_id = c.id
    |WHERE s.room_id ${ if (room_id == null) "IS" else "=" } ?
    |ORDER BY s.name
    """.trimMargin(), mapper, 1) {
      // A null here matches roomless stations through IS.
      bindLong(0, room_id)
    }

    /**
     * This label names the query in logs and errors.
     */
    override fun toString(): String = "Stations.sq:getByRoomWithSession"
  }

  /**
   * Holds a nullable floor id for the session-joined floor read.
   */
  private inner class GetByFloorWithSessionQuery<out T : Any>(
    public val id: Long?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listens on the six joined tables.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("stations", "station_types", "rooms", "floors", "game_sessions", "clients",
          listener = listener)
    }

    /**
     * Removes the listener from the same six tables it was added to.
     */
    override fun removeListener(listener: Listener) {
      driver.removeListener("stations", "station_types", "rooms", "floors", "game_sessions",
          "clients", listener = listener)
    }

    /**
     * Rows with no room or no floor have NULL f.id, so a null argument returns exactly those,
     * ordered by room sort order and then station name.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, """
    |SELECT
    |    s.id, s.station_type_id, s.room_id, s.name, s.image, s.status, s.hourly_rate, s.mac_address, s.ip_address, s.map_x, s.map_y, s.map_scale_x, s.map_scale_y, s.map_rotation, s.created_at, s.updated_at,
    |    st.name AS type_name,
    |    st.slug AS type_slug,
    |    st.icon AS type_icon,
    |    st.hourly_rate AS type_hourly_rate,
    |    r.name AS room_name,
    |    f.name AS floor_name,
    |    gs.id AS session_id,
    |    gs.started_at AS session_started_at,
    |    gs.planned_minutes AS session_planned_minutes,
    |    gs.cashier_id AS session_cashier_id,
    |    gs.paused_at AS session_paused_at,
    |    gs.total_paused_minutes AS session_total_paused_minutes,
    |    gs.is_prepaid AS session_is_prepaid,
    |    gs.pay_naqd AS session_pay_naqd,
    |    gs.pay_karta AS session_pay_karta,
    |    gs.pay_online AS session_pay_online,
    |    gs.client_id AS session_client_id,
    |    c.first_name AS client_first_name,
    |    c.last_name AS client_last_name,
    |    c.phone AS client_phone,
    |    c.discount_percent AS client_discount_percent,
    |    c.cashback_balance AS client_cashback_balance
    |FROM stations s
    |JOIN station_types st ON s.station_type_id = st.id
    |LEFT JOIN rooms r ON s.room_id = r.id
    |LEFT JOIN floors f ON r.floor_id = f.id
    |LEFT JOIN game_sessions gs ON gs.station_id = s.id AND gs.ended_at IS NULL
    |LEFT JOIN clients c ON gs.client_id = c.id
    |WHERE f.id ${ if (id == null) "IS" else "=" } ?
    |ORDER BY r.sort_order, s.name
    """.trimMargin(), mapper, 1) {
      // The floor id, or NULL, is bound to the single ?.
      bindLong(0, id)
    }

    /**
     * This label names the query in logs and errors.
     */
    override fun toString(): String = "Stations.sq:getByFloorWithSession"
  }
}
