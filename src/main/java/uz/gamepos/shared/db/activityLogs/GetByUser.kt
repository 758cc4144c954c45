/*
 * Holds one activity-log row plus a user name, where the user, model type, model id and user name
 * may be null.
 */
package uz.gamepos.shared.db.activityLogs

data class GetByUser(
    val id: Long,
    val user_id: Long?,
    val action: String,
    val description: String,
    val model_type: String?,
    val model_id: Long?,
    val created_at: String,
    val user_name: String?
)
