/*
 * Builds a GetByUser from the cashiers package out of thirty column values describing a shift with
 * its opener and closer names. The vararg invoke is the FunctionN entry point: it checks the
 * count, casts each positional slot and forwards to the typed invoke. The typed invoke assembles
 * the object by named arguments, and nothing is kept between rows.
 */
package uz.gamepos.shared.db

import kotlin.jvm.functions.FunctionN
import uz.gamepos.shared.db.cashiers.GetByUser

internal object GetByUserMapper: FunctionN<GetByUser> {
    /**
     * Kept at thirty to match the size check and the typed parameters.
     */
    override val arity: Int
        get() = 30

    /**
     * opened_by_ and closed_by_ are stored as opened_by and closed_by; their slots in the vararg
     * path are 24 and 25.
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
        opened_by_: Long,
        closed_by_: Long?,
        created_at: String,
        updated_at: String,
        opened_by_name: String,
        closed_by_name: String?
    ): GetByUser {
        // Named arguments tie each value to its field by name, so reordering GetByUser's
        // constructor does not change this mapping.
        return GetByUser(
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
            opened_by = opened_by_,
            closed_by = closed_by_,
            created_at = created_at,
            updated_at = updated_at,
            opened_by_name = opened_by_name,
            closed_by_name = closed_by_name
        )
    }

    // Unpacks the row values positionally into the typed overload.
    override fun invoke(vararg args: Any?): GetByUser {
        // Any count other than thirty throws IllegalArgumentException before a cast runs.
        if (args.size != 30) {
            throw IllegalArgumentException("Expected 30 arguments")
        }
        // Slot 0 and slot 24 may hold any Number and are converted with toLong, so 7.9 would
        // become 7; slot 25 is cast directly and accepts only a Long or null; the name slots 28
        // and 29 must be String, the second possibly null.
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
