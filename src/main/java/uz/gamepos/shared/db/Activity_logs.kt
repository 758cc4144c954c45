/*
 * Holds one activity log row as an immutable value; user_id, model_type and model_id may be null.
 */
package uz.gamepos.shared.db

/**
 * As a data class, equality, hashCode and copy cover all seven fields.
 */
data class Activity_logs(
    val id: kotlin.Long,
    val user_id: kotlin.Long?,
    val action: kotlin.String,
    val description: kotlin.String,
    val model_type: kotlin.String?,
    val model_id: kotlin.Long?,
    val created_at: kotlin.String
)
