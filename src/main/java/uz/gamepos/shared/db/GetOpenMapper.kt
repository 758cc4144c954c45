/*
 * Maps a 29-value row into a GetOpen object, carrying the shift columns plus only the opener's
 * name, with no closed_by_name slot. As in the sibling mappers, the vararg invoke validates the
 * count and casts slot by slot. It then defers to the typed invoke, which builds the result by
 * named arguments without keeping any state.
 */
package uz.gamepos.shared.db

import kotlin.jvm.functions.FunctionN

internal object GetOpenMapper: FunctionN<GetOpen> {
    /**
     * Twenty-nine, one fewer than the mappers that also return the closer name; it must match the
     * check in the vararg invoke.
     */
    override val arity: Int
        get() = 29

    /**
     * Parameter order here fixes the vararg slot layout, ending with opened_by_name at slot 28.
     */
    fun invoke(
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
        opened_by_name: String
    ): GetOpen {
        // Named arguments bind by field name, so GetOpen's constructor order does not matter here.
        return GetOpen(
            id = id,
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
            opened_by_name = opened_by_name
        )
    }

    // Unpacks the row values positionally into the typed overload.
    override fun invoke(vararg args: Any?): GetOpen {
        // A row with the thirty columns of the name-pair mappers is rejected here rather than
        // silently dropping the last column.
        if (args.size != 29) {
            throw IllegalArgumentException("Expected 29 arguments")
        }
        // Number-typed slots let integer columns feed the Double amounts, so 250 becomes 250.0;
        // slot 25 must be a Long or null, and slot 28 must be a non-null String or its cast fails.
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
            args[28] as String
        )
    }
}
