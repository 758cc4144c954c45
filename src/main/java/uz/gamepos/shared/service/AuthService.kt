/*
 * Contract for checking email and password logins and for producing the stored password hash.
 */
package uz.gamepos.shared.service

interface AuthService {
    fun authenticate(email: String, password: String): AuthResult
    fun hashPassword(password: String): String
}
