/*
 * Implements the cashier shift on top of the database's query objects, and keeps no state of its
 * own. Opening and closing each run inside one database transaction, so the open-shift check, the
 * shift row, the expense rows, the safe withdrawals or deposit and any debt are written together
 * or not at all. Any exception becomes CashierResult.Error, and the change notification fires only
 * after a commit. Closing reuses calculateIncomes and calculateExpenses from the shift's open_date
 * to get expected amounts, compares them with the counted amounts, and splits any net shortage
 * between an expense and a debt on the opener. It then moves the counted money, minus the cash
 * left in the drawer, into the safe.
 */
package uz.gamepos.shared.service

import uz.gamepos.shared.db.GamePosDatabase
import uz.gamepos.shared.db.GetAllCashiers
import uz.gamepos.shared.db.GetOpen
import uz.gamepos.shared.db.cashiers.GetById

class CashierServiceImpl(
    private val database: GamePosDatabase,
) : CashierService {

    /**
     * True while the hasOpen query reports a shift; openCashier repeats this check inside its
     * transaction instead of relying on a caller's earlier call.
     */
    override fun hasOpenCashier(): Boolean {
        return database.cashiersQueries.hasOpen().executeAsOne()
    }

    /**
     * Null when no shift is open.
     */
    override fun getOpenCashier(): GetOpen? {
        return database.cashiersQueries.getOpen().executeAsOneOrNull()
    }

    override fun openCashier(
        initialCash: Double,
        initialCard: Double,
        initialOnline: Double,
        openedBy: Long,
    ): CashierResult {
        // Exceptions from any step, including the already-open check, are caught and returned as
        // an Error with the exception message, or a fixed fallback text when the message is null.
        return try {
            database.transaction {
                // The check sits inside the transaction so that it and the insert below commit
                // together; throwing here rolls everything back and nothing is written.
                if (database.cashiersQueries.hasOpen().executeAsOne()) {
                    throw IllegalStateException("Kassa allaqachon ochiq")
                }

                // Cash left in the drawer at the last close, or 0 when the query returns no row;
                // only cash has a carried-over amount here.
                val lastCashLeft = database.cashiersQueries.getLastCashLeft().executeAsOneOrNull() ?: 0.0
                // Only the part of the opening cash not already in the drawer is taken from the
                // safe: with 50,000 left and initialCash 80,000 the withdrawal is 30,000, while
                // initialCash 40,000 clamps to 0 and no cash rows are written.
                val openExpenseCash = (initialCash - lastCashLeft).coerceAtLeast(0.0)
                // Card and online have no carried-over amount, so their full opening values count
                // as taken from the safe.
                val openExpenseCard = initialCard
                val openExpenseOnline = initialOnline

                database.cashiersQueries.openCashier(initialCash, initialCard, initialOnline, openedBy)

                // Each non-zero method gets a pair of rows, an expense and a matching safe
                // withdrawal, so the funding shows in both ledgers; the amount in the note text is
                // cut to a whole number by toLong.
                if (openExpenseCash > 0) {
                    database.expensesQueries.insert(null, "Kassa ochish", "naqd", openExpenseCash, "Kassa ochilishi uchun umumiy kassadan berildi", openedBy)
                    database.safeTransactionsQueries.insert("withdrawal", openExpenseCash, 0.0, 0.0, "cashier_open", null, "Kassa ochish uchun naqd: ${openExpenseCash.toLong()}", openedBy)
                }
                if (openExpenseCard > 0) {
                    database.expensesQueries.insert(null, "Kassa ochish", "karta", openExpenseCard, "Kassa ochilishi uchun umumiy kassadan berildi", openedBy)
                    database.safeTransactionsQueries.insert("withdrawal", 0.0, openExpenseCard, 0.0, "cashier_open", null, "Kassa ochish uchun karta: ${openExpenseCard.toLong()}", openedBy)
                }
                if (openExpenseOnline > 0) {
                    database.expensesQueries.insert(null, "Kassa ochish", "online", openExpenseOnline, "Kassa ochilishi uchun umumiy kassadan berildi", openedBy)
                    database.safeTransactionsQueries.insert("withdrawal", 0.0, 0.0, openExpenseOnline, "cashier_open", null, "Kassa ochish uchun online: ${openExpenseOnline.toLong()}", openedBy)
                }
            }
            // Reached only after the transaction has committed, because a throw inside it jumps
            // straight to the catch.
            SyncService.notifyDataChanged()
            CashierResult.Success
        } catch (e: Exception) {
            CashierResult.Error(e.message ?: "Kassa ochishda xatolik")
        }
    }

    /**
     * Net income per payment method from since onward is session income plus direct sales plus
     * sales during sessions, minus refunds; for example, cash 100 + 20 + 30 − 10 gives 140. The
     * result goes negative when refunds exceed income.
     */
    override fun calculateIncomes(since: String): IncomeResult {
        val incomesSince = database.cashiersQueries.getSessionIncomeSince(since).executeAsOne()
        val directSales = database.cashiersQueries.getDirectSaleIncomeSince(since).executeAsOne()
        val sessionSales = database.cashiersQueries.getSessionSaleIncomeSince(since).executeAsOne()
        val refundsSince = database.cashiersQueries.getRefundsSince(since).executeAsOne()

        return IncomeResult(
            naqd = incomesSince.total_naqd + directSales.total_naqd + sessionSales.total_naqd - refundsSince.total_naqd,
            karta = incomesSince.total_karta + directSales.total_karta + sessionSales.total_karta - refundsSince.total_karta,
            online = incomesSince.total_online + directSales.total_online + sessionSales.total_online - refundsSince.total_online,
        )
    }

    /**
     * Same sum as calculateIncomes, but every query is bounded by both since and until.
     */
    override fun calculateIncomesBetween(since: String, until: String): IncomeResult {
        val incomesBetween = database.cashiersQueries.getSessionIncomeBetween(since, until).executeAsOne()
        val directSales = database.cashiersQueries.getDirectSaleIncomeBetween(since, until).executeAsOne()
        val sessionSales = database.cashiersQueries.getSessionSaleIncomeBetween(since, until).executeAsOne()
        val refundsBetween = database.cashiersQueries.getRefundsBetween(since, until).executeAsOne()

        return IncomeResult(
            naqd = incomesBetween.total_naqd + directSales.total_naqd + sessionSales.total_naqd - refundsBetween.total_naqd,
            karta = incomesBetween.total_karta + directSales.total_karta + sessionSales.total_karta - refundsBetween.total_karta,
            online = incomesBetween.total_online + directSales.total_online + sessionSales.total_online - refundsBetween.total_online,
        )
    }

    /**
     * Reads expense totals from since onward with no upper bound and repackages them as an
     * IncomeResult, reusing that type for the three method totals.
     */
    override fun calculateExpenses(since: String): IncomeResult {
        val expenses = database.cashiersQueries.getExpensesSince(since).executeAsOne()
        return IncomeResult(
            naqd = expenses.total_naqd,
            karta = expenses.total_karta,
            online = expenses.total_online,
        )
    }

    override fun closeCashier(
        cashierId: Long,
        cashActual: Double,
        cardActual: Double,
        onlineActual: Double,
        closeNote: String?,
        closedBy: Long,
        shortageAsExpense: Double,
        cashLeft: Double,
    ): CashierResult {
        return try {
            // Everything from the lookup to the safe deposit commits together; a missing shift
            // throws and leaves the database untouched.
            database.transaction {
                val cashier = database.cashiersQueries.getById(cashierId).executeAsOneOrNull()
                    ?: throw IllegalStateException("Kassa topilmadi")

                // Income and the drawer's expenses (those that carry a shift) are totalled from the
                // shift's open_date onward.
                val incomes = calculateIncomes(cashier.open_date)
                val baseExpenses = calculateExpenses(cashier.open_date)

                // Kamomadning xarajat deb belgilangan qismi naqd xarajatlarga qo'shiladi.
                val shortageAbsorbed = shortageAsExpense.coerceIn(0.0, Double.MAX_VALUE)
                val expensesNaqd = baseExpenses.naqd + shortageAbsorbed
                val expensesKarta = baseExpenses.karta
                val expensesOnline = baseExpenses.online

                // Expected drawer contents per method are the opening amount plus net income minus
                // expenses; for example, cash 100 + 500 − 30 = 570 when 30 is named as expense.
                val cashExpected = cashier.initial_cash + incomes.naqd - expensesNaqd
                val cardExpected = cashier.initial_card + incomes.karta - expensesKarta
                val onlineExpected = cashier.initial_online + incomes.online - expensesOnline

                // A negative diff is a shortfall against the expected amount, and a positive one
                // is a surplus.
                val cashDiff = cashActual - cashExpected
                val cardDiff = cardActual - cardExpected
                val onlineDiff = onlineActual - onlineExpected

                // Umumiy kamomad (manfiy farq) bo'lsa, xarajat bilan qoplanmagan qismi
                // smenani ochgan xodim uchun qarz bo'lib yoziladi.
                // The diffs already have the part named as expense taken off the shortage, so it is
                // counted back here: the expense takes that part and only the rest becomes debt.
                val totalMistake = cashDiff + cardDiff + onlineDiff - shortageAbsorbed
                // The diffs of all three methods are netted, so a card surplus can cover a cash
                // shortfall. For example, expected cash 570, counted 550 and shortageAsExpense 30
                // give cashDiff −20 and totalMistake −50. Of that, 30 becomes a Kamomad expense
                // and the remaining 20 becomes a debt.
                if (totalMistake < 0.0) {
                    val shortageAmount = -totalMistake
                    // The expense part never exceeds the net shortage, so a large
                    // shortageAsExpense cannot book more expense than is actually missing.
                    val absorbed = shortageAbsorbed.coerceAtMost(shortageAmount)
                    if (absorbed > 0.0) {
                        database.expensesQueries.insert(
                            cashier_id = cashierId,
                            category = "Kamomad",
                            payment_method = "naqd",
                            amount = absorbed,
                            note = "Smena yopilganda kamomaddan xarajatga yozildi",
                            created_by = closedBy,
                        )
                    }
                    val leftover = shortageAmount - absorbed
                    // The 0.01 threshold keeps floating-point remainders from creating tiny debts;
                    // the debt is charged to opened_by, the user who opened the shift, not to
                    // closedBy.
                    if (leftover > 0.01) {
                        database.cashierDebtsQueries.insert(
                            user_id = cashier.opened_by,
                            cashier_id = cashierId,
                            amount = leftover,
                            note = "Smena yopilganda kamomad",
                            created_by = closedBy,
                        )
                    }
                }

                // Kassada qolgan naqd — keyingi smena uchun initial_cash bo'ladi.
                val safeCashLeft = cashLeft.coerceIn(0.0, cashActual)

                // cashLeft is clamped to between 0 and cashActual before it is stored; a negative
                // cashActual makes coerceIn throw on the empty range, which rolls the close back
                // and returns an Error. The row stores income, expense including the absorbed
                // shortage, expected, counted and diff figures together.
                database.cashiersQueries.closeCashier(
                    cash_income = incomes.naqd,
                    card_income = incomes.karta,
                    online_income = incomes.online,
                    cash_expense = expensesNaqd,
                    card_expense = expensesKarta,
                    online_expense = expensesOnline,
                    cash_expected = cashExpected,
                    card_expected = cardExpected,
                    online_expected = onlineExpected,
                    cash_actual = cashActual,
                    card_actual = cardActual,
                    online_actual = onlineActual,
                    cash_diff = cashDiff,
                    card_diff = cardDiff,
                    online_diff = onlineDiff,
                    cash_left = safeCashLeft,
                    close_note = closeNote,
                    closed_by = closedBy,
                    id = cashierId,
                )

                // Kassada qoldirilgan naqddan tashqari butun summa umumiy kassaga kirim qilinadi.
                database.safeTransactionsQueries.insert(
                    type = "deposit",
                    cash_amount = cashActual - safeCashLeft,
                    card_amount = cardActual,
                    online_amount = onlineActual,
                    source = "cashier_close",
                    cashier_id = cashierId,
                    note = if (safeCashLeft > 0) {
                        ((closeNote ?: "") + " (kassada ${safeCashLeft.toLong()} qoldirildi)").trim()
                    } else closeNote,
                    created_by = closedBy,
                )
            }
            // Skipped when the close failed, so listeners only hear about committed closes.
            SyncService.notifyDataChanged()
            CashierResult.Success
        } catch (e: Exception) {
            CashierResult.Error(e.message ?: "Kassa yopishda xatolik")
        }
    }

    /**
     * Passes the query's count straight through; nothing here filters or caches it.
     */
    override fun countActiveSessions(): Long {
        return database.cashiersQueries.countActiveSessions().executeAsOne()
    }

    /**
     * Pages through shift history, passing limit and offset unchanged to the query.
     */
    override fun getCashierHistory(limit: Long, offset: Long): List<GetAllCashiers> {
        return database.cashiersQueries.getAllCashiers(limit, offset).executeAsList()
    }

    /**
     * Null for an unknown id; closeCashier uses the same query and turns that null into an error.
     */
    override fun getCashierById(id: Long): GetById? {
        return database.cashiersQueries.getById(id).executeAsOneOrNull()
    }
}
