/*
 * Declares refunds of paid direct sales, removal of unpaid session sales or their items, and
 * listing of recent refunds of both kinds.
 */
package uz.gamepos.shared.service

import uz.gamepos.shared.db.saleRefunds.GetRecent
import uz.gamepos.shared.db.sessionRefunds.GetRecent as SessionGetRecent

interface RefundService {
    /**
     * The three payment amounts default to 0.0, so callers may pass only the ones they use.
     */
    fun refundDirectSale(
        saleId: Long,
        items: List<RefundItemRequest>,
        reason: String,
        userId: Long,
        payNaqd: Double = 0.0,
        payKarta: Double = 0.0,
        payOnline: Double = 0.0,
    ): RefundResult
    fun removeSaleFromSession(saleId: Long, reason: String, userId: Long): RefundResult
    fun removeItemFromSession(saleItemId: Long, quantity: Int, reason: String, userId: Long): RefundResult
    fun getRecentRefunds(): List<GetRecent>
    fun getRecentSessionRefunds(): List<SessionGetRecent>
}
