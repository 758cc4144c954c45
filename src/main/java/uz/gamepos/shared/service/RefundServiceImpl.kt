/*
 * Carries out refunds against the database in two styles. For a paid direct sale it checks each
 * requested item against what was sold and already refunded, then in one transaction writes a
 * refund header and item rows, returns stock and lowers the sale total. For unpaid session sales
 * it returns stock, writes session_refunds rows and deletes or shrinks the sale, also in a
 * transaction. Every check runs before its transaction, and SyncService.notifyDataChanged is
 * called only after a transaction block returns.
 */
package uz.gamepos.shared.service

import uz.gamepos.shared.db.GamePosDatabase
import uz.gamepos.shared.db.saleRefunds.GetRecent
import uz.gamepos.shared.db.sessionRefunds.GetRecent as SessionGetRecent

/**
 * Holds no state besides the database handle, and every method works through its query objects.
 */
class RefundServiceImpl(
    private val database: GamePosDatabase,
) : RefundService {

    /**
     * Two passes over items: the first validates and sums, the second writes, so nothing is
     * written unless every request passes.
     */
    override fun refundDirectSale(
        saleId: Long,
        items: List<RefundItemRequest>,
        reason: String,
        userId: Long,
        payNaqd: Double,
        payKarta: Double,
        payOnline: Double,
    ): RefundResult {
        val sale = database.salesQueries.searchPaidById(saleId).executeAsOneOrNull()
            ?: return RefundResult(false, "Sotuv #$saleId topilmadi yoki to'lanmagan")

        if (items.isEmpty()) {
            return RefundResult(false, "Qaytariladigan mahsulot tanlanmagan")
        }

        // Validate each refund request
        val saleItems = database.saleItemsQueries.getBySale(saleId).executeAsList()
        // Sum of unit_price times quantity over the requests; for example, 2 units at 12000 and 1
        // at 5000 give 29000.
        var totalRefundAmount = 0.0

        for (req in items) {
            val saleItem = saleItems.firstOrNull { it.id == req.saleItemId }
                ?: return RefundResult(false, "Sotuv elementi #${req.saleItemId} topilmadi")

            val alreadyRefunded = database.saleRefundItemsQueries.getAlreadyRefundedQty(req.saleItemId).executeAsOne()
            // The allowed quantity is sold minus already refunded: sold 5 with 2 refunded gives
            // maxQty 3, so a request of 4, or of 0, fails.
            val maxQty = saleItem.quantity - alreadyRefunded
            if (req.quantity <= 0 || req.quantity > maxQty) {
                return RefundResult(false, "${saleItem.product_name}: qaytarish mumkin bo'lgan max miqdor = $maxQty")
            }

            totalRefundAmount += saleItem.unit_price * req.quantity
        }

        // Assigned inside the transaction lambda so that the new refund id can be returned after
        // it.
        var refundId = 0L

        database.transaction {
            // Joins the names of the positive payment parts with "/": payNaqd 10000 and payOnline
            // 5000 give "naqd/online", and if none is positive it falls back to "naqd".
            val refundMethod = listOfNotNull(
                if (payNaqd > 0) "naqd" else null,
                if (payKarta > 0) "karta" else null,
                if (payOnline > 0) "online" else null,
            ).joinToString("/").ifEmpty { "naqd" }

            database.saleRefundsQueries.insert(
                sale_id = saleId,
                total_amount = totalRefundAmount,
                reason = reason,
                payment_method = refundMethod,
                pay_naqd = payNaqd,
                pay_karta = payKarta,
                pay_online = payOnline,
                refunded_by = userId,
            )
            // Read right after the insert within the same transaction, before any item rows are
            // inserted.
            refundId = database.saleRefundsQueries.lastInsertId().executeAsOne()

            for (req in items) {
                // Each id was already matched in the validation loop, so first cannot throw here.
                val saleItem = saleItems.first { it.id == req.saleItemId }

                database.saleRefundItemsQueries.insert(
                    sale_refund_id = refundId,
                    sale_item_id = req.saleItemId,
                    product_id = saleItem.product_id,
                    quantity = req.quantity.toLong(),
                    unit_price = saleItem.unit_price,
                    total_price = saleItem.unit_price * req.quantity,
                )

                // Return stock
                database.productsQueries.adjustStock(req.quantity.toLong(), saleItem.product_id)
            }

            // Update sale total
            val newTotal = sale.total_amount - totalRefundAmount
            // The new total is clamped at zero: a 30000 sale with 40000 refunded stores 0.0.
            database.salesQueries.updateTotalAmount(if (newTotal < 0) 0.0 else newTotal, saleId)
        }
        // Reached only when the transaction block returned without throwing.
        SyncService.notifyDataChanged()
        return RefundResult(true, "Qaytarish muvaffaqiyatli bajarildi", refundId)
    }

    /**
     * Removes a whole unpaid sale: every item goes back to stock and into session_refunds, then
     * the sale row is deleted.
     */
    override fun removeSaleFromSession(saleId: Long, reason: String, userId: Long): RefundResult {
        val sale = database.salesQueries.getById(saleId).executeAsOneOrNull()
            ?: return RefundResult(false, "Sotuv #$saleId topilmadi")

        // Only is_paid == 1L counts as paid, and such sales are refused here and left to
        // refundDirectSale.
        if (sale.is_paid == 1L) {
            return RefundResult(false, "Bu sotuv to'langan. Qaytarish rejimidan foydalaning.")
        }

        val sessionId = sale.game_session_id
        val saleItems = database.saleItemsQueries.getBySale(saleId).executeAsList()

        // Falls back to "Noma'lum" when the sale has no session or the detail row is missing; a
        // null sessionId is still stored as game_session_id.
        val stationName = sessionId?.let {
            database.gameSessionsQueries.getSessionDetail(it).executeAsOneOrNull()
        }?.station_name ?: "Noma'lum"

        database.transaction {
            // 1. Mahsulotlarni omborga qaytarish + session_refunds ga yozish
            for (item in saleItems) {
                // Each item's full quantity is returned, and its stored total_price becomes the
                // refunded amount.
                database.productsQueries.adjustStock(item.quantity, item.product_id)

                database.sessionRefundsQueries.insert(
                    game_session_id = sessionId,
                    station_name = stationName,
                    product_name = item.product_name,
                    product_id = item.product_id,
                    quantity = item.quantity,
                    unit_price = item.unit_price,
                    total_amount = item.total_price,
                    reason = reason,
                    refunded_by = userId,
                )
            }

            // 2. Sotuvni o'chirish
            database.salesQueries.deleteSale(saleId)
        }

        SyncService.notifyDataChanged()
        return RefundResult(true, "Sessiya sotuvi o'chirildi")
    }

    /**
     * Unlike refundDirectSale, this method limits the quantity to the item's current quantity and
     * does not look up earlier refunds.
     */
    override fun removeItemFromSession(saleItemId: Long, quantity: Int, reason: String, userId: Long): RefundResult {
        val saleItem = database.saleItemsQueries.getById(saleItemId).executeAsOneOrNull()
            ?: return RefundResult(false, "Sotuv elementi topilmadi")

        val sale = database.salesQueries.getById(saleItem.sale_id).executeAsOneOrNull()
            ?: return RefundResult(false, "Sotuv topilmadi")

        if (sale.is_paid == 1L) {
            return RefundResult(false, "Bu sotuv to'langan. Qaytarish rejimidan foydalaning.")
        }

        // Valid quantities run from 1 to the item's quantity, so the delete branch below is taken
        // only when they are equal.
        if (quantity <= 0 || quantity > saleItem.quantity) {
            return RefundResult(false, "Noto'g'ri miqdor")
        }

        val sessionId = sale.game_session_id
        val stationName = sessionId?.let {
            database.gameSessionsQueries.getSessionDetail(it).executeAsOneOrNull()
        }?.station_name ?: "Noma'lum"

        database.transaction {
            // 1. Mahsulotni omborga qaytarish
            database.productsQueries.adjustStock(quantity.toLong(), saleItem.product_id)

            // 2. Agar to'liq olib tashlansa — item o'chirish, aks holda miqdorni kamaytirish
            if (quantity >= saleItem.quantity) {
                database.saleItemsQueries.deleteItem(saleItemId)
            } else {
                // A partial removal rewrites the line: removing 3 of 5 at 8000 leaves newQty 2 and
                // newTotal 16000.
                val newQty = saleItem.quantity - quantity
                val newTotal = saleItem.unit_price * newQty
                database.saleItemsQueries.updateQuantity(newQty, newTotal, saleItemId)
            }

            // 3. Sotuv jami summasini yangilash
            val newSaleTotal = database.saleItemsQueries.getSaleTotal(sale.id).executeAsOne()
            // The total is re-read from the remaining items after the change above, and a sum of
            // exactly 0.0 deletes the sale instead of updating it.
            if (newSaleTotal == 0.0) {
                database.salesQueries.deleteSale(sale.id)
            } else {
                database.salesQueries.updateTotalAmount(newSaleTotal, sale.id)
            }

            // 4. session_refunds ga yozish
            val refundAmount = saleItem.unit_price * quantity
            // Written last, with unit_price times the removed quantity (3 at 8000 gives 24000),
            // whether or not the sale was deleted.
            database.sessionRefundsQueries.insert(
                game_session_id = sessionId,
                station_name = stationName,
                product_name = saleItem.product_name,
                product_id = saleItem.product_id,
                quantity = quantity.toLong(),
                unit_price = saleItem.unit_price,
                total_amount = refundAmount,
                reason = reason,
                refunded_by = userId,
            )
        }

        SyncService.notifyDataChanged()
        return RefundResult(true, "Mahsulot qaytarildi")
    }

    override fun getRecentRefunds(): List<GetRecent> {
        return database.saleRefundsQueries.getRecent().executeAsList()
    }

    override fun getRecentSessionRefunds(): List<SessionGetRecent> {
        return database.sessionRefundsQueries.getRecent().executeAsList()
    }
}
