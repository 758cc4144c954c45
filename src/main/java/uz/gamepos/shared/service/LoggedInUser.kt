/*
 * Holds the id, name, email and role of a signed-in user.
 */
package uz.gamepos.shared.service

data class LoggedInUser(
    val id: Long,
    val name: String,
    val email: String,
    val role: String
)
