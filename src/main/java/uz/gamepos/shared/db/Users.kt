/*
 * Holds one user record as immutable data, where pin_code may be null and is_active is stored as a
 * Long.
 */
package uz.gamepos.shared.db

public data class Users(
  public val id: Long,
  public val name: String,
  public val email: String,
  public val password: String,
  public val pin_code: String?,
  public val role: String,
  public val is_active: Long,
  public val created_at: String,
  public val updated_at: String,
)
