/*
 * Holds one logged action as a flat row, where the user and model references may be null.
 */
package uz.gamepos.shared.db

data class GetByAction(
    val id: Long,
    val user_id: Long?,
    val action: String,
    val description: String,
    val model_type: String?,
    val model_id: Long?,
    val created_at: String,
    val user_name: String?
)
