package uz.gamepos.shared.service

import uz.gamepos.shared.db.Cashback_transactions
import uz.gamepos.shared.db.cashbackTransactions.GetByDateRange

/**
 * Earn methods return the amount credited, or 0.0 when nothing was credited.
 */
interface CashbackService {
    // Sozlamalar
    fun getSettings(): CashbackSettings
    fun saveSettings(settings: CashbackSettings)

    // Balans operatsiyalari
    fun getBalance(clientId: Long): Double
    fun canRedeem(clientId: Long): Boolean

    // Max qo'llanish mumkin bo'lgan summa
    fun getMaxRedeemable(clientId: Long, totalAmount: Double): Double

    // Savdoda cashback yig'ish
    fun earnFromSale(saleId: Long, clientId: Long): Double

    // Seans uchun cashback yig'ish
    fun earnFromSession(sessionId: Long, clientId: Long, sessionPrice: Double, hasDiscount: Boolean): Double

    // Cashback yechish (savdo paytida)
    fun redeem(clientId: Long, amount: Double, saleId: Long)

    // Hisobotlar
    fun getTransactionsByClient(clientId: Long): List<Cashback_transactions>
    /**
     * Date strings are passed to the query unchanged.
     */
    fun getTransactionsByDate(startDate: String, endDate: String): List<GetByDateRange>
}
