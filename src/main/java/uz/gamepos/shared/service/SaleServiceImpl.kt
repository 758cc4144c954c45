/*
 * Records shop sales, either standalone and paid at once or tied to a game session, and takes the
 * sold quantities out of product stock. Both methods check every cart line against the products
 * table and sum the cart. Then, in one transaction, they write the sale header, one sale_items row
 * per line and a negative stock adjustment per line. SyncService is notified only after that
 * commits, and exceptions become SaleResult.Error.
 */
package uz.gamepos.shared.service

import uz.gamepos.shared.db.GamePosDatabase

class SaleServiceImpl(
    private val database: GamePosDatabase,
) : SaleService {

    /**
     * Stores the sale as already paid (is_paid = 1), with the three payment amounts kept exactly
     * as passed in.
     */
    override fun createSale(
        items: List<CartItem>,
        cashierId: Long,
        paymentMethod: String,
        payNaqd: Double,
        payKarta: Double,
        payOnline: Double
    ): SaleResult {
        // ===== PRE-VALIDATION: mahsulotlar mavjudligini va ombor stokini tekshir =====
        for (item in items) {
            // Validation runs before the transaction and stops at the first failing line, so a
            // rejected cart writes nothing. A quantity equal to stock passes: stock 3 allows 3 but
            // not 5.
            val product = database.productsQueries
                .getById(item.productId)
                .executeAsOneOrNull()
            if (product == null) {
                return SaleResult.Error("Mahsulot topilmadi: ${item.name}")
            }
            if (product.stock < item.quantity) {
                return SaleResult.Error(
                    "${item.name} — omborda ${product.stock.toInt()} ta qolgan, ${item.quantity} ta sotib bo'lmaydi"
                )
            }
        }

        // ===== TRANZAKSIYA: sale_items yozish + stockni kamaytirish =====
        val totalAmount = items.sumOf { it.price * it.quantity }

        // The transaction block's value is not used, so the new sale id leaves the block through
        // this variable.
        var resultId = 0L
        return try {
            database.transaction {
                // 1. Savdo yozuvini yaratish (to'langan holda)
                database.salesQueries.insert(
                    cashier_id = cashierId,
                    game_session_id = null, // savdo-do'kon uchun sessiya yo'q
                    payment_method = paymentMethod,
                    total_amount = totalAmount,
                    pay_naqd = payNaqd,
                    pay_karta = payKarta,
                    pay_online = payOnline,
                    is_paid = 1L,
                )
                // Read right after the header insert, inside the same transaction, so the
                // sale_items rows point at the sale just written.
                val saleId = database.salesQueries.lastInsertId().executeAsOne()

                // 2. Har bir item uchun sale_items yozuvi + stock kamaytirish
                for (item in items) {
                    // Line total is price times quantity, e.g. 5000 × 2 = 10000. These line totals
                    // add up to the header's total_amount.
                    database.saleItemsQueries.insert(
                        sale_id = saleId,
                        product_id = item.productId,
                        quantity = item.quantity.toLong(),
                        unit_price = item.price,
                        unit_cost = item.costPrice,
                        total_price = item.price * item.quantity,
                    )
                    // Selling 2 passes -2, so stock drops by the sold quantity.
                    database.productsQueries.adjustStock(
                        stock = -item.quantity.toLong(),
                        id = item.productId,
                    )
                }

                resultId = saleId
            }
            // Reached only after the commit. A thrown exception rolls the transaction back and
            // skips the notification.
            SyncService.notifyDataChanged()
            SaleResult.Success(saleId = resultId)
        } catch (e: Exception) {
            SaleResult.Error(e.message ?: "Sotuv yaratishda xatolik")
        }
    }

    /**
     * Same flow as createSale, but the payment amounts are zero and the sale is linked to the
     * session. It can be stored unpaid now and is marked paid when stopSession calls
     * markSessionSalesPaid.
     */
    override fun createSessionSale(
        items: List<CartItem>,
        sessionId: Long,
        cashierId: Long,
        paymentMethod: String,
        isPaid: Boolean
    ): SaleResult {
        // 1. Pre-validation: mavjudlik va stok tekshiruvi
        for (item in items) {
            val product = database.productsQueries
                .getById(item.productId)
                .executeAsOneOrNull()
            if (product == null) {
                return SaleResult.Error("Mahsulot topilmadi: ${item.name}")
            }
            if (product.stock < item.quantity) {
                return SaleResult.Error(
                    "${item.name} — omborda ${product.stock.toInt()} ta qolgan, ${item.quantity} ta sotib bo'lmaydi"
                )
            }
        }

        val totalAmount = items.sumOf { it.price * it.quantity }

        // 2. Atomic transaksiya
        var resultId = 0L
        return try {
            database.transaction {
                // 2a. Sotuv yozuvini yaratish (sessionga bog'langan)
                database.salesQueries.insert(
                    cashier_id = cashierId,
                    game_session_id = sessionId, // bog'lanadi -> sessiya yopilganda to'langan deb belgilanadi
                    payment_method = paymentMethod,
                    total_amount = totalAmount,
                    pay_naqd = 0.0, pay_karta = 0.0, pay_online = 0.0,
                    is_paid = if (isPaid) 1L else 0L,
                )
                val saleId = database.salesQueries.lastInsertId().executeAsOne()

                // 2b. Har bir itemni yozish + stockni kamaytirish
                for (item in items) {
                    database.saleItemsQueries.insert(
                        sale_id = saleId,
                        product_id = item.productId,
                        quantity = item.quantity.toLong(),
                        unit_price = item.price,
                        unit_cost = item.costPrice,
                        total_price = item.price * item.quantity,
                    )
                    database.productsQueries.adjustStock(
                        stock = -item.quantity.toLong(),
                        id = item.productId,
                    )
                }

                resultId = saleId
            }
            // Sync harakati
            SyncService.notifyDataChanged()
            // resultId is the sale id set inside the transaction, and it is returned only after
            // the transaction committed.
            SaleResult.Success(saleId = resultId)
        } catch (e: Exception) {
            SaleResult.Error(e.message ?: "Sessiya sotuvi yaratishda xatolik")
        }
    }
}
