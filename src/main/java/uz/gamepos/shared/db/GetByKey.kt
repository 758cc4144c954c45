/*
 * Wraps the one nullable value column that a key lookup returns.
 */
package uz.gamepos.shared.db

data class GetByKey (
    val value_: String?
)
