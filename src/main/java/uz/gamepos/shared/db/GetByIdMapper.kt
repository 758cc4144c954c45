/*
 * Holds two row mappers for two different query results that share the GetById name: one from the
 * cashiers package and one, aliased as StationGetById, from the stations package. GetByIdMapper
 * turns thirty column values for a cashier shift, including opener and closer names, into a
 * GetById. It follows the same count check, cast and named-argument path as the other shift
 * mappers. getByIdMapper is a plain 23-argument lambda that passes its values positionally to the
 * StationGetById constructor, so its parameter order has to match that constructor's exactly.
 */
package uz.gamepos.shared.db

import kotlin.jvm.functions.FunctionN
import uz.gamepos.shared.db.cashiers.GetById
import uz.gamepos.shared.db.stations.GetById as StationGetById

/**
 * Returns the cashiers GetById, not the station one, because the unaliased import resolves to the
 * cashiers package.
 */
internal object GetByIdMapper: FunctionN<GetById> {
    /**
     * Thirty, matching the size check and the typed overload.
     */
    override val arity: Int
        get() = 30

    /**
     * The id column arrives as id_ and is stored as id; slots 28 and 29 carry the opener name and
     * the nullable closer name.
     */
    fun invoke(
        id_: Long,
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
        closed_by_name: String?
    ): GetById {
        // Named arguments mean only the name mapping matters here, not constructor order.
        return GetById(
            id = id_,
            open_date = open_date,
            initial_cash = initial_cash,
            initial_card = initial_card,
            initial_online = initial_online,
            cash_income = cash_income,
            card_income = card_income,
            online_income = online_income,
            cash_expense = cash_expense,
            card_expense = card_expense,
            online_expense = online_expense,
            cash_expected = cash_expected,
            card_expected = card_expected,
            online_expected = online_expected,
            cash_actual = cash_actual,
            card_actual = card_actual,
            online_actual = online_actual,
            cash_diff = cash_diff,
            card_diff = card_diff,
            online_diff = online_diff,
            cash_left = cash_left,
            is_closed = is_closed,
            close_date = close_date,
            close_note = close_note,
            opened_by = opened_by,
            closed_by = closed_by,
            created_at = created_at,
            updated_at = updated_at,
            opened_by_name = opened_by_name,
            closed_by_name = closed_by_name
        )
    }

    // Unpacks the row values positionally into the typed overload.
    override fun invoke(vararg args: Any?): GetById {
        // Stops a short or long row with IllegalArgumentException before any element is cast.
        if (args.size != 30) {
            throw IllegalArgumentException("Expected 30 arguments")
        }
        // Each money slot accepts any Number and is widened to Double, so a Long 200 becomes
        // 200.0; closed_by at slot 25 must already be a Long or null, and a null in a non-nullable
        // slot such as opened_by_name fails the cast.
        return invoke(
            (args[0] as Number).toLong(),
            args[1] as String,
            (args[2] as Number).toDouble(),
            (args[3] as Number).toDouble(),
            (args[4] as Number).toDouble(),
            (args[5] as Number).toDouble(),
            (args[6] as Number).toDouble(),
            (args[7] as Number).toDouble(),
            (args[8] as Number).toDouble(),
            (args[9] as Number).toDouble(),
            (args[10] as Number).toDouble(),
            (args[11] as Number).toDouble(),
            (args[12] as Number).toDouble(),
            (args[13] as Number).toDouble(),
            (args[14] as Number).toDouble(),
            (args[15] as Number).toDouble(),
            (args[16] as Number).toDouble(),
            (args[17] as Number).toDouble(),
            (args[18] as Number).toDouble(),
            (args[19] as Number).toDouble(),
            (args[20] as Number).toDouble(),
            (args[21] as Number).toLong(),
            args[22] as String?,
            args[23] as String?,
            (args[24] as Number).toLong(),
            args[25] as Long?,
            args[26] as String,
            args[27] as String,
            args[28] as String,
            args[29] as String?
        )
    }
}

// Row mapper for the stations getById query.
internal val getByIdMapper: (Long, Long, Long?, String, String?, String, Double?, String?, String?, Double?, Double?, Double?, Double?, Double?, String, String, String, String, Double, String?, String?, String?, Long?) -> StationGetById = {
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
  ->
  StationGetById(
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
