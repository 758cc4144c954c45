/*
 * Holds one user account, including its password, an optional PIN and a UserRole.
 */
package uz.gamepos.shared.model

data class User(
    val id: Long,
    val name: String,
    val email: String,
    val password: String,
    val pinCode: String?,
    val role: UserRole,
    val isActive: Boolean,
    val createdAt: String,
    val updatedAt: String
)
