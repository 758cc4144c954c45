/*
 * Pairs each user role with a snake_case string and converts such a string back to the role.
 */
package uz.gamepos.shared.model

enum class UserRole(val value: String) {
    SUPER_ADMIN("super_admin"),
    ADMIN("admin"),
    OPERATOR("operator"),
    WAITER("waiter");

    companion object {
        fun fromValue(value: String): UserRole {
            // Any unmatched string falls back to OPERATOR instead of raising an error.
            return entries.find { it.value == value } ?: OPERATOR
        }
    }
}
