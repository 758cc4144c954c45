/*
 * Builds a CashierReport from 27 column values given in a fixed order. Because it implements
 * FunctionN, a generic caller can hand over a row as an untyped array. The vararg invoke checks
 * the count, casts each value and widens numbers to Long or Double, then calls the typed invoke.
 * The typed invoke passes each value to the constructor parameter of the same name. The order of
 * values is the only link between an array slot and a field, so the array, the typed parameters
 * and the casts must all list the columns in the same sequence.
 */
package uz.gamepos.shared.db

import kotlin.jvm.functions.FunctionN

/**
 * The object is a singleton with no state, so one instance can be shared by every caller.
 */
internal object CashierReportMapper : FunctionN<CashierReport> {
    /**
     * This must stay equal to the parameter count of the typed invoke and to the size the vararg
     * invoke requires.
     */
    override val arity: Int
        get() = 27

    /**
     * Only closed_by_name, close_date and close_note accept null; every other value must be
     * present.
     */
    fun invoke(
        id: Long,
        opened_by_name: String,
        closed_by_name: String?,
        open_date: String,
        close_date: String?,
        is_closed: Long,
        initial_cash: Double,
        initial_card: Double,
        initial_online: Double,
        total_income: Double,
        total_expense: Double,
        total_diff: Double,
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
        cash_left: Double,
        close_note: String?,
        total_refunds: Double,
    ): CashierReport =
        CashierReport(
            id = id,
            opened_by_name = opened_by_name,
            closed_by_name = closed_by_name,
            open_date = open_date,
            close_date = close_date,
            is_closed = is_closed,
            initial_cash = initial_cash,
            initial_card = initial_card,
            initial_online = initial_online,
            total_income = total_income,
            total_expense = total_expense,
            total_diff = total_diff,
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
            cash_left = cash_left,
            close_note = close_note,
            total_refunds = total_refunds,
        )

    // Unpacks the row's columns, in declaration order, into the typed overload.
    override fun invoke(vararg args: Any?): CashierReport {
        // A wrong count fails here, before any element is cast.
        require(args.size == 27) { "Expected 27 arguments" }
        // Casting to Number before converting accepts any boxed numeric type, so an Int 1 in slot
        // 5 becomes 1L and a Long 500 in slot 6 becomes 500.0. A null or non-numeric value in a
        // non-nullable slot throws instead.
        return invoke(
            (args[0] as Number).toLong(),
            args[1] as String,
            args[2] as String?,
            args[3] as String,
            args[4] as String?,
            (args[5] as Number).toLong(),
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
            (args[21] as Number).toDouble(),
            (args[22] as Number).toDouble(),
            (args[23] as Number).toDouble(),
            (args[24] as Number).toDouble(),
            args[25] as String?,
            (args[26] as Number).toDouble(),
        )
    }
}
