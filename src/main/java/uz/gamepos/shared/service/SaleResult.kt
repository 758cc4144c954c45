/*
 * Reports a sale's outcome as either its new id or an error message.
 */
package uz.gamepos.shared.service

sealed class SaleResult {
    data class Success(val saleId: Long) : SaleResult()
    data class Error(val message: String) : SaleResult()
}
