/*
 * Manages client cashback balances. Settings are read and written as string keys through
 * SettingsService. Balances are credited for sales and sessions and debited on redemption, and
 * each change writes a ledger row that records the resulting balance. Each earn path skips default
 * clients and returns 0 once an earn row exists for that sale or session, so repeated calls do not
 * credit twice. The balance update, the balance re-read and the ledger insert share one
 * transaction, so balance_after reflects this change.
 */
package uz.gamepos.shared.service

import uz.gamepos.shared.db.Cashback_transactions
import uz.gamepos.shared.db.GamePosDatabase
import uz.gamepos.shared.db.cashbackTransactions.GetByDateRange

class CashbackServiceImpl(
    private val database: GamePosDatabase,
    private val settingsService: SettingsService
) : CashbackService {

    /**
     * Values that are missing or do not parse fall back to defaults: flags become false, percents
     * and the minimum become 0, and the maximum usage becomes 100. A flag is on only when its
     * stored value is exactly "true".
     */
    override fun getSettings(): CashbackSettings {
        val enabled = settingsService.get("cashback_enabled") == "true"
        val percent = settingsService.get("cashback_percent")?.toDoubleOrNull() ?: 0.0
        val saleEnabled = settingsService.get("cashback_sale_enabled") == "true"
        val salePercent = settingsService.get("cashback_sale_percent")?.toDoubleOrNull() ?: 0.0
        val minRedeem = settingsService.get("cashback_min_redeem")?.toDoubleOrNull() ?: 0.0
        val maxPercent = settingsService.get("cashback_max_usage_percent")?.toDoubleOrNull() ?: 100.0
        return CashbackSettings(enabled, percent, saleEnabled, salePercent, minRedeem, maxPercent)
    }

    /**
     * The values are written with Kotlin's toString, so "true"/"false" and decimal text parse back
     * through getSettings.
     */
    override fun saveSettings(settings: CashbackSettings) {
        database.transaction {
            settingsService.set("cashback_enabled", settings.isEnabled.toString())
            settingsService.set("cashback_percent", settings.cashbackPercent.toString())
            settingsService.set("cashback_sale_enabled", settings.saleEnabled.toString())
            settingsService.set("cashback_sale_percent", settings.saleCashbackPercent.toString())
            settingsService.set("cashback_min_redeem", settings.minimumToRedeem.toString())
            settingsService.set("cashback_max_usage_percent", settings.maxUsagePercent.toString())
        }
    }

    override fun getBalance(clientId: Long): Double {
        return database.clientsQueries.getCashbackBalance(clientId).executeAsOneOrNull() ?: 0.0
    }

    /**
     * The balance must be positive and at least the minimum. With a minimum of 5000, a balance of
     * 4000 returns false.
     */
    override fun canRedeem(clientId: Long): Boolean {
        val settings = getSettings()
        if (!settings.isEnabled) return false
        val balance = getBalance(clientId)
        return balance > 0 && balance >= settings.minimumToRedeem
    }

    /**
     * The result is capped by both the balance and a share of the total. With a total of 100000, a
     * 30% cap and a balance of 50000, the result is min(50000, 30000) = 30000.
     */
    override fun getMaxRedeemable(clientId: Long, totalAmount: Double): Double {
        val settings = getSettings()
        if (!settings.isEnabled) return 0.0
        val balance = getBalance(clientId)
        if (balance <= 0 || balance < settings.minimumToRedeem) return 0.0
        val maxByPercent = totalAmount * (settings.maxUsagePercent / 100.0)
        return minOf(balance, maxByPercent)
    }

    override fun earnFromSale(saleId: Long, clientId: Long): Double {
        val settings = getSettings()
        // Sale cashback needs both the global flag and the sale flag, plus a positive sale
        // percent.
        if (!settings.isEnabled || !settings.saleEnabled || settings.saleCashbackPercent <= 0.0) return 0.0

        val client = database.clientsQueries.getById(clientId).executeAsOneOrNull() ?: return 0.0
        if (client.is_default == 1L) return 0.0

        val alreadyEarned = database.cashbackTransactionsQueries
            .getEarnedBySale(saleId).executeAsOneOrNull() ?: 0.0
        if (alreadyEarned > 0.0) return 0.0

        // Sotuv cashback ishlatgan bo'lsa nisbatni hisobla
        val sale = database.salesQueries.getById(saleId).executeAsOneOrNull() ?: return 0.0
        val cashbackUsed = sale.cashback_used
        val total = sale.total_amount
        // Only the part paid without cashback earns cashback. With a total of 100000 and 20000 of
        // cashback used, the ratio is 0.8, clamped to the range 0..1.
        val earnRatio = if (cashbackUsed > 0.0 && total > 0.0)
            ((total - cashbackUsed) / total).coerceIn(0.0, 1.0)
        else
            1.0

        // Mahsulot bo'yicha cashback hisoblash
        val saleItems = database.saleItemsQueries.getItemsBySaleId(saleId).executeAsList()
        // This is assigned inside the transaction lambda and returned afterwards.
        var totalEarned = 0.0

        database.transaction {
            saleItems.forEach { item ->
                val eligibleAmount = item.total_price * earnRatio
                // Rounding to two decimals is done per item, so the sum can differ slightly from
                // rounding the total once. For example, 15000 × 0.8 × 5% gives 600.0.
                val earn = Math.round(
                    eligibleAmount * (settings.saleCashbackPercent / 100.0) * 100
                ) / 100.0
                if (earn > 0.0) totalEarned += earn
            }
            if (totalEarned > 0.0) {
                // Adjusting first and then re-reading inside the transaction makes balance_after
                // the credited balance.
                database.clientsQueries.adjustCashbackBalance(totalEarned, clientId)
                val newBalance = getBalance(clientId)
                database.cashbackTransactionsQueries.insert(
                    client_id = clientId,
                    amount = totalEarned,
                    type = "earn_sale",
                    reference_id = saleId,
                    balance_after = newBalance,
                    note = null
                )
            }
        }
        return totalEarned
    }

    override fun earnFromSession(
        sessionId: Long,
        clientId: Long,
        sessionPrice: Double,
        hasDiscount: Boolean
    ): Double {
        val settings = getSettings()
        if (!settings.isEnabled || settings.cashbackPercent <= 0.0) return 0.0
        // Discounted sessions earn nothing. Sessions use cashbackPercent, not the sale percent.
        if (hasDiscount) return 0.0

        val client = database.clientsQueries.getById(clientId).executeAsOneOrNull() ?: return 0.0
        if (client.is_default == 1L) return 0.0

        val alreadyEarned = database.cashbackTransactionsQueries
            .getEarnedBySession(sessionId).executeAsOneOrNull() ?: 0.0
        if (alreadyEarned > 0.0) return 0.0

        // For example, 25000 at 3% gives 750.0. Amounts that round to 0 return early without
        // writing anything.
        val amount = Math.round(sessionPrice * (settings.cashbackPercent / 100.0) * 100) / 100.0
        if (amount <= 0.0) return 0.0

        database.transaction {
            database.clientsQueries.adjustCashbackBalance(amount, clientId)
            val newBalance = getBalance(clientId)
            database.cashbackTransactionsQueries.insert(
                client_id = clientId,
                amount = amount,
                type = "earn_session",
                reference_id = sessionId,
                balance_after = newBalance,
                note = null
            )
        }
        return amount
    }

    override fun redeem(clientId: Long, amount: Double, saleId: Long) {
        // Every rejection returns silently, so the caller gets no signal. This method does not
        // itself apply minimumToRedeem or maxUsagePercent; those are enforced only through
        // canRedeem and getMaxRedeemable.
        if (amount <= 0.0) return
        val settings = getSettings()
        if (!settings.isEnabled) return

        val client = database.clientsQueries.getById(clientId).executeAsOneOrNull() ?: return
        if (client.is_default == 1L) return

        val balance = getBalance(clientId)
        if (balance < amount) return

        database.transaction {
            // The debit is stored in the ledger as a negative amount under type "redeem", linked
            // to the sale.
            database.clientsQueries.adjustCashbackBalance(-amount, clientId)
            val newBalance = getBalance(clientId)
            database.cashbackTransactionsQueries.insert(
                client_id = clientId,
                amount = -amount,
                type = "redeem",
                reference_id = saleId,
                balance_after = newBalance,
                note = null
            )
        }
    }

    override fun getTransactionsByClient(clientId: Long): List<Cashback_transactions> {
        return database.cashbackTransactionsQueries.getByClient(clientId).executeAsList()
    }

    override fun getTransactionsByDate(startDate: String, endDate: String): List<GetByDateRange> {
        return database.cashbackTransactionsQueries.getByDateRange(startDate, endDate).executeAsList()
    }
}
