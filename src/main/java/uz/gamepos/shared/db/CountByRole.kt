/*
 * Holds one role string paired with its count, stored as a Long.
 */
package uz.gamepos.shared.db

data class CountByRole(
    val role: String,
    val cnt: Long,
)
