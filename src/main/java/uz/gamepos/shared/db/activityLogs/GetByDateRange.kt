/*
 * Holds the same fields as GetAll in a separate type: one activity log row with nullable user and
 * model references.
 */
package uz.gamepos.shared.db.activityLogs

public data class GetByDateRange(
  public val id: Long,
  public val user_id: Long?,
  public val action: String,
  public val description: String,
  public val model_type: String?,
  public val model_id: Long?,
  public val created_at: String,
  public val user_name: String?,
)
