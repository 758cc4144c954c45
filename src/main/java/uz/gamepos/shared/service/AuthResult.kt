/*
 * Outcome of one login attempt: a logged-in user, a plain failure, or a lockout with seconds left.
 */
package uz.gamepos.shared.service

sealed class AuthResult {
    data class Success(val user: LoggedInUser) : AuthResult()
    data object Failed : AuthResult()
    data class Locked(val remainingSeconds: Int) : AuthResult()
}
