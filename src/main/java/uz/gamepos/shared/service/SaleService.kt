/*
 * Declares creating a direct sale with an optional payment split, and a session sale whose paid
 * state is set by the caller.
 */
package uz.gamepos.shared.service

interface SaleService {
    fun createSale(
        items: List<CartItem>,
        cashierId: Long,
        paymentMethod: String,
        payNaqd: Double = 0.0,
        payKarta: Double = 0.0,
        payOnline: Double = 0.0,
    ): SaleResult

    fun createSessionSale(
        items: List<CartItem>,
        sessionId: Long,
        cashierId: Long,
        paymentMethod: String,
        isPaid: Boolean,
    ): SaleResult
}
