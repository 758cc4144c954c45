/*
 * Holds one result row of an action entry with its description.
 */
package uz.gamepos.shared.db

/**
 * user_id, model_type, model_id and user_name may be null.
 */
public data class GetFiltered(
  public val id: Long,
  public val user_id: Long?,
  public val action: String,
  public val description: String,
  public val model_type: String?,
  public val model_id: Long?,
  public val created_at: String,
  public val user_name: String?,
)
