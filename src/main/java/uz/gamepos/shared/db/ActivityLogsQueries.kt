/*
 * Runs the activity-log SQL through an SqlDriver and hands each read back as a Query that turns
 * cursor rows into values. Each read has two overloads. The generic one feeds the eight selected
 * columns to a caller-supplied mapper, and the plain one builds the matching row class from that
 * mapper. Reads with arguments use private inner Query subclasses, which keep the arguments and
 * bind them only when the query executes. Writes run their statement and then call notifyQueries
 * with "activity_logs", so any live query listening on that table re-runs. All members share the
 * one driver held by TransacterImpl.
 */
package uz.gamepos.shared.db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import uz.gamepos.shared.db.activityLogs.GetAll
import uz.gamepos.shared.db.activityLogs.GetByDateRange
import uz.gamepos.shared.db.activityLogs.GetByUser

public class ActivityLogsQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * LEFT JOIN keeps log rows whose user_id is NULL or matches no user, and user_name is then null.
   * Rows come newest first, capped at 500. Cursor indexes 0 to 7 follow the SELECT column order,
   * and the !! reads throw if id, action, description or created_at comes back NULL.
   */
  public fun <T : Any> getAll(mapper: (
    id: Long,
    user_id: Long?,
    action: String,
    description: String,
    model_type: String?,
    model_id: Long?,
    created_at: String,
    user_name: String?,
  ) -> T): Query<T> = Query(-1_351_320_257, arrayOf("activity_logs", "users"), driver,
      "ActivityLogs.sq", "getAll",
      """
      |SELECT al.id, al.user_id, al.action, al.description, al.model_type, al.model_id, al.created_at, u.name AS user_name
      |FROM activity_logs al
      |LEFT JOIN users u ON al.user_id = u.id
      |ORDER BY al.created_at DESC
      |LIMIT 500
      """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1),
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getLong(5),
      cursor.getString(6)!!,
      cursor.getString(7)
    )
  }

  /**
   * Same query as the generic overload, with each row packed into GetAll in column order.
   */
  public fun getAll(): Query<GetAll> = getAll { id, user_id, action, description, model_type,
      model_id, created_at, user_name ->
    GetAll(
      id,
      user_id,
      action,
      description,
      model_type,
      model_id,
      created_at,
      user_name
    )
  }

  /**
   * Both bounds are inclusive and compared as text, so they must use the same format as stored
   * created_at values for the ordering to hold. Unlike getAll there is no row limit.
   */
  public fun <T : Any> getByDateRange(
    created_at: String,
    created_at_: String,
    mapper: (
      id: Long,
      user_id: Long?,
      action: String,
      description: String,
      model_type: String?,
      model_id: Long?,
      created_at: String,
      user_name: String?,
    ) -> T,
  ): Query<T> = GetByDateRangeQuery(created_at, created_at_) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1),
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getLong(5),
      cursor.getString(6)!!,
      cursor.getString(7)
    )
  }

  /**
   * The lambda names its seventh parameter created_at__ so that it is distinct from the created_at
   * range argument.
   */
  public fun getByDateRange(created_at: String, created_at_: String): Query<GetByDateRange> =
      getByDateRange(created_at, created_at_) { id, user_id, action, description, model_type,
      model_id, created_at__, user_name ->
    GetByDateRange(
      id,
      user_id,
      action,
      description,
      model_type,
      model_id,
      created_at__,
      user_name
    )
  }

  /**
   * A null user_id selects the log rows that have no user, because the SQL switches to IS; see
   * GetByUserQuery.
   */
  public fun <T : Any> getByUser(user_id: Long?, mapper: (
    id: Long,
    user_id: Long?,
    action: String,
    description: String,
    model_type: String?,
    model_id: Long?,
    created_at: String,
    user_name: String?,
  ) -> T): Query<T> = GetByUserQuery(user_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1),
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getLong(5),
      cursor.getString(6)!!,
      cursor.getString(7)
    )
  }

  public fun getByUser(user_id: Long?): Query<GetByUser> = getByUser(user_id) { id, user_id_,
      action, description, model_type, model_id, created_at, user_name ->
    GetByUser(
      id,
      user_id_,
      action,
      description,
      model_type,
      model_id,
      created_at,
      user_name
    )
  }

  /**
   * Exact, case-sensitive text match on action, newest first, with no row limit.
   */
  public fun <T : Any> getByAction(action: String, mapper: (
    id: Long,
    user_id: Long?,
    action: String,
    description: String,
    model_type: String?,
    model_id: Long?,
    created_at: String,
    user_name: String?,
  ) -> T): Query<T> = GetByActionQuery(action) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1),
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getLong(5),
      cursor.getString(6)!!,
      cursor.getString(7)
    )
  }

  public fun getByAction(action: String): Query<GetByAction> = getByAction(action) { id, user_id,
      action_, description, model_type, model_id, created_at, user_name ->
    GetByAction(
      id,
      user_id,
      action_,
      description,
      model_type,
      model_id,
      created_at,
      user_name
    )
  }

  /**
   * Each filter left null drops out of the WHERE clause, so passing all four as null returns the
   * newest 500 rows with no filtering.
   */
  public fun <T : Any> getFiltered(
    userId: Long?,
    action: String?,
    dateFrom: String?,
    dateTo: String?,
    mapper: (
      id: Long,
      user_id: Long?,
      action: String,
      description: String,
      model_type: String?,
      model_id: Long?,
      created_at: String,
      user_name: String?,
    ) -> T,
  ): Query<T> = GetFilteredQuery(userId,
      action, dateFrom, dateTo) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1),
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getLong(5),
      cursor.getString(6)!!,
      cursor.getString(7)
    )
  }

  public fun getFiltered(
    userId: Long?,
    action: String?,
    dateFrom: String?,
    dateTo: String?,
  ): Query<GetFiltered> = getFiltered(userId, action, dateFrom, dateTo) { id, user_id, action_,
      description, model_type, model_id, created_at, user_name ->
    GetFiltered(
      id,
      user_id,
      action_,
      description,
      model_type,
      model_id,
      created_at,
      user_name
    )
  }

  /**
   * Only activity_logs is read, so only that table's changes re-run this query. The !! assumes
   * action is never NULL.
   */
  public fun getDistinctActions(): Query<String> = Query(-943_676_161, arrayOf("activity_logs"),
      driver, "ActivityLogs.sq", "getDistinctActions",
      "SELECT DISTINCT action FROM activity_logs ORDER BY action") { cursor ->
    cursor.getString(0)!!
  }

  /**
   * Returns only the pause and resume entries logged for one session id, oldest first, so callers
   * can pair each pause with the resume that follows it.
   */
  public fun <T : Any> getSessionPauseHistory(model_id: Long?,
      mapper: (action: String, created_at: String) -> T): Query<T> =
      GetSessionPauseHistoryQuery(model_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!
    )
  }

  public fun getSessionPauseHistory(model_id: Long?): Query<GetSessionPauseHistory> =
      getSessionPauseHistory(model_id) { action, created_at ->
    GetSessionPauseHistory(
      action,
      created_at
    )
  }

  /**
   * id and created_at are not supplied, so the table must fill them in. The nullable arguments are
   * bound as SQL NULL.
   */
  public fun insert(
    user_id: Long?,
    action: String,
    description: String,
    model_type: String?,
    model_id: Long?,
  ) {
    driver.execute(-1_285_745_267,
        """INSERT INTO activity_logs (user_id, action, description, model_type, model_id)
        |VALUES (?, ?, ?, ?, ?)""".trimMargin(), 5) {
          bindLong(0, user_id)
          bindString(1, action)
          bindString(2, description)
          bindString(3, model_type)
          bindLong(4, model_id)
        }
    // Runs after the insert so that listeners on activity_logs, which every read here registers,
    // see the new row.
    notifyQueries(-1_285_745_267) { emit ->
      emit("activity_logs")
    }
  }

  public fun deleteOlderThan(created_at: String) {
    // Strict less-than on text, so a row whose created_at equals the argument is kept.
    driver.execute(-358_397_162, """DELETE FROM activity_logs WHERE created_at < ?""", 1) {
          bindString(0, created_at)
        }
    notifyQueries(-358_397_162) { emit ->
      emit("activity_logs")
    }
  }

  public fun deleteAll() {
    // Removes every row with no condition. Zero bound parameters matches the statement having no
    // placeholders.
    driver.execute(-1_093_081_950, """DELETE FROM activity_logs""", 0)
    notifyQueries(-1_093_081_950) { emit ->
      emit("activity_logs")
    }
  }

  /**
   * Declared as inner so that execute and the listener methods can reach the outer driver. It
   * listens on users as well, because user_name comes from the join.
   */
  private inner class GetByDateRangeQuery<out T : Any>(
    public val created_at: String,
    public val created_at_: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("activity_logs", "users", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("activity_logs", "users", listener = listener)
    }

    /**
     * The two bound values fill the >= and <= placeholders in that order. Swapping the bounds
     * returns no rows.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_172_537_034,
        """
        |SELECT al.id, al.user_id, al.action, al.description, al.model_type, al.model_id, al.created_at, u.name AS user_name
        |FROM activity_logs al
        |LEFT JOIN users u ON al.user_id = u.id
        |WHERE al.created_at >= ? AND al.created_at <= ?
        |ORDER BY al.created_at DESC
        """.trimMargin(), mapper, 2) {
      bindString(0, created_at)
      bindString(1, created_at_)
    }

    override fun toString(): String = "ActivityLogs.sq:getByDateRange"
  }

  private inner class GetByUserQuery<out T : Any>(
    public val user_id: Long?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("activity_logs", "users", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("activity_logs", "users", listener = listener)
    }

    /**
     * The identifier is null because the SQL text depends on user_id. For user_id 7 the clause
     * reads "al.user_id = ?" bound to 7. For null it reads "al.user_id IS ?" bound to NULL, which
     * matches NULL rows, whereas "= NULL" matches nothing.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, """
    |SELECT al.id, al.user_id, al.action, al.description, al.model_type, al.model_id, al.created_at, u.name AS user_name
    |FROM activity_logs al
    |LEFT JOIN users u ON al.user_id = u.id
    |WHERE al.user_id ${ if (user_id == null) "IS" else "=" } ?
    |ORDER BY al.created_at DESC
    """.trimMargin(), mapper, 1) {
      bindLong(0, user_id)
    }

    override fun toString(): String = "ActivityLogs.sq:getByUser"
  }

  private inner class GetByActionQuery<out T : Any>(
    public val action: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("activity_logs", "users", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("activity_logs", "users", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1_714_301_071,
        """
        |SELECT al.id, al.user_id, al.action, al.description, al.model_type, al.model_id, al.created_at, u.name AS user_name
        |FROM activity_logs al
        |LEFT JOIN users u ON al.user_id = u.id
        |WHERE al.action = ?
        |ORDER BY al.created_at DESC
        """.trimMargin(), mapper, 1) {
      // The single placeholder is filled with action. No IS switch is needed, since action is
      // non-null.
      bindString(0, action)
    }

    override fun toString(): String = "ActivityLogs.sq:getByAction"
  }

  private inner class GetFilteredQuery<out T : Any>(
    public val userId: Long?,
    public val action: String?,
    public val dateFrom: String?,
    public val dateTo: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("activity_logs", "users", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("activity_logs", "users", listener = listener)
    }

    /**
     * Each filter uses two placeholders: the first is tested with "? IS NULL" to switch the
     * condition off, and the second is the compared value. For example, with userId null and
     * action "X", the user clause is true outright and the action clause becomes "al.action =
     * 'X'". The identifier is null because the text varies with which arguments are null.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, """
    |SELECT al.id, al.user_id, al.action, al.description, al.model_type, al.model_id, al.created_at, u.name AS user_name
    |FROM activity_logs al
    |LEFT JOIN users u ON al.user_id = u.id
    |WHERE (? IS NULL OR al.user_id ${ if (userId == null) "IS" else "=" } ?)
    |  AND (? IS NULL OR al.action ${ if (action == null) "IS" else "=" } ?)
    |  AND (? IS NULL OR al.created_at >= ?)
    |  AND (? IS NULL OR al.created_at <= ?)
    |ORDER BY al.created_at DESC
    |LIMIT 500
    """.trimMargin(), mapper, 8) {
      // Bind indexes must follow the placeholder order in the SQL, two per filter, giving eight in
      // all to match the declared count.
      bindLong(0, userId)
      bindLong(1, userId)
      bindString(2, action)
      bindString(3, action)
      bindString(4, dateFrom)
      bindString(5, dateFrom)
      bindString(6, dateTo)
      bindString(7, dateTo)
    }

    override fun toString(): String = "ActivityLogs.sq:getFiltered"
  }

  private inner class GetSessionPauseHistoryQuery<out T : Any>(
    public val model_id: Long?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Only activity_logs is listened to, since this query has no join with users.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("activity_logs", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("activity_logs", listener = listener)
    }

    /**
     * Same IS/= switch as GetByUserQuery, so a null model_id matches session rows that have no
     * model_id. The model_type and action values are fixed in the SQL text, not bound.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, """
    |SELECT al.action, al.created_at
    |FROM activity_logs al
    |WHERE al.model_type = 'session'
    |  AND al.model_id ${ if (model_id == null) "IS" else "=" } ?
    |  AND al.action IN ('SESSION_PAUSE', 'SESSION_RESUME')
    |ORDER BY al.created_at ASC
    """.trimMargin(), mapper, 1) {
      bindLong(0, model_id)
    }

    override fun toString(): String = "ActivityLogs.sq:getSessionPauseHistory"
  }
}
