/*
 * Holds one activity log entry with an optional user name, where the user and model references may
 * be null.
 */
package uz.gamepos.shared.db.activityLogs

public data class GetAll(
  public val id: Long,
  public val user_id: Long?,
  public val action: String,
  public val description: String,
  public val model_type: String?,
  public val model_id: Long?,
  public val created_at: String,
  public val user_name: String?,
)
