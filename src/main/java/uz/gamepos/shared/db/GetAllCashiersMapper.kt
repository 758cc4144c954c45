/*
 * Turns one row of thirty loosely typed column values into a GetAllCashiers object. A caller that
 * only knows FunctionN passes the values as an Any? array to the vararg invoke. That invoke checks
 * the count, casts each slot to its column type and hands the values to the typed invoke, which
 * builds the object by named arguments. The object holds no state, so one instance serves every
 * row.
 */
package uz.gamepos.shared.db

import kotlin.jvm.functions.FunctionN

internal object GetAllCashiersMapper: FunctionN<GetAllCashiers> {
    /**
     * Reports thirty to FunctionN callers; it must stay equal to the size checked in the vararg
     * invoke and to the typed overload's parameter count.
     */
    override val arity: Int
        get() = 30

    /**
     * Typed entry point; its parameter order defines the slot order the vararg invoke reads, so
     * slot 0 is id, slots 2 to 20 are the money figures and slots 28 and 29 are the two names.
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
        opened_by_name: String,
        closed_by_name: String?
    ): GetAllCashiers {
        // Named arguments make this call independent of the order of the GetAllCashiers
        // constructor.
        return GetAllCashiers(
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
            opened_by_name = opened_by_name,
            closed_by_name = closed_by_name
        )
    }

    // Unpacks the row values positionally into the typed overload.
    override fun invoke(vararg args: Any?): GetAllCashiers {
        // Rejects a wrong-sized row before any cast, so a missing or extra column raises
        // IllegalArgumentException instead of producing a misaligned object.
        if (args.size != 30) {
            throw IllegalArgumentException("Expected 30 arguments")
        }
        // Numeric slots go through Number, so an Int or Long column becomes a Double here (1500
        // gives 1500.0) and a fractional value in a Long slot is truncated (3.7 gives 3); slot 25
        // is cast straight to Long?, so it must hold a Long or null, and a null in any non-null
        // slot fails its cast.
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
