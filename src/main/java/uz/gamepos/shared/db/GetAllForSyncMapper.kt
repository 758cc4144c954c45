/*
 * Maps a 28-value row into a Cashiers object, with the same columns as the other shift mappers
 * minus the two user-name columns. The vararg invoke checks the count, casts each slot and
 * forwards to the typed invoke, which builds the result by named arguments. No state is kept
 * between calls.
 */
package uz.gamepos.shared.db

import kotlin.jvm.functions.FunctionN

internal object GetAllForSyncMapper: FunctionN<Cashiers> {
    /**
     * Must match the size checked below and the typed overload's 28 parameters.
     */
    override val arity: Int
        get() = 28

    /**
     * Slot order for the vararg path follows these parameters: 0 id, 1 open_date, 2 to 20 money
     * amounts, 21 is_closed, 22 and 23 nullable texts, 24 and 25 user ids, 26 and 27 timestamps.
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
        updated_at: String
    ): Cashiers {
        // Named arguments keep this call correct even if the Cashiers constructor reorders its
        // fields.
        return Cashiers(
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
            updated_at = updated_at
        )
    }

    // Unpacks the row values positionally into the typed overload.
    override fun invoke(vararg args: Any?): Cashiers {
        // A row with more or fewer than 28 values is rejected here, before any slot is read.
        if (args.size != 28) {
            throw IllegalArgumentException("Expected 28 arguments")
        }
        // is_closed is read through Number.toLong, so a stored 1 or 0 arrives as a Long; closed_by
        // alone is cast directly and must be a Long or null.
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
            args[27] as String
        )
    }
}
