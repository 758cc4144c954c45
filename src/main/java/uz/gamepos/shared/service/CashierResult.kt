/*
 * The result of a cashier operation: either a single success object or an error carrying a
 * message.
 */
package uz.gamepos.shared.service

sealed class CashierResult {
    data object Success : CashierResult()
    data class Error(val message: String) : CashierResult()
}
