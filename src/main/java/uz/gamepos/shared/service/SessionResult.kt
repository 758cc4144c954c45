/*
 * Outcome of a session operation: plain success, or an error carrying its message.
 */
package uz.gamepos.shared.service

sealed class SessionResult {
    data object Success : SessionResult()
    data class Error(val message: String) : SessionResult()
}
