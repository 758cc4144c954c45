/*
 * Checks a login by reading the user row for the email and verifying the password against its
 * bcrypt hash. Five failures in a row lock all logins for one minute. The failure counter and
 * lockout deadline are instance fields shared by every email, so failures on different accounts
 * add up. Only a successful login resets both fields.
 */
package uz.gamepos.shared.service

import at.favre.lib.crypto.bcrypt.BCrypt
import uz.gamepos.shared.db.GamePosDatabase

class AuthServiceImpl(private val database: GamePosDatabase) : AuthService {

    private var failedAttempts = 0
    private var lockoutUntil = 0L

    companion object {
        private const val MAX_ATTEMPTS = 5
        private const val LOCKOUT_DURATION_MS = 60_000L // 1 daqiqa
    }

    override fun authenticate(email: String, password: String): AuthResult {
        val now = System.currentTimeMillis()
        if (now < lockoutUntil) {
            // Integer division truncates, so adding 1 rounds up: 1500 ms left gives 1 + 1 = 2
            // seconds, and the result is never 0.
            val remaining = ((lockoutUntil - now) / 1000).toInt() + 1
            return AuthResult.Locked(remaining)
        }

        val user = database.usersQueries.getForAuth(email).executeAsOneOrNull()
            ?: return onFailed()

        val verified = BCrypt.verifyer()
            .verify(password.toCharArray(), user.password)
            .verified

        if (!verified) return onFailed()

        // Muvaffaqiyatli: sanoqni tozala
        failedAttempts = 0
        lockoutUntil = 0L
        return AuthResult.Success(
            LoggedInUser(
                id = user.id,
                name = user.name,
                email = user.email,
                role = user.role
            )
        )
    }

    /**
     * An unknown email and a wrong password both land here, so callers cannot tell which one
     * happened.
     */
    private fun onFailed(): AuthResult {
        failedAttempts++
        if (failedAttempts >= MAX_ATTEMPTS) {
            lockoutUntil = System.currentTimeMillis() + LOCKOUT_DURATION_MS
            // The counter is not reset when the lockout starts. Once the minute passes, the next
            // failure makes it 6, which is still at least 5, so it locks again at once.
            return AuthResult.Locked(LOCKOUT_DURATION_MS.toInt() / 1000)
        }
        return AuthResult.Failed
    }

    override fun hashPassword(password: String): String {
        // Uses cost factor 12. `verify` reads the cost and salt from the stored string, so hashes
        // made with other costs still check.
        return BCrypt.withDefaults().hashToString(12, password.toCharArray())
    }
}
