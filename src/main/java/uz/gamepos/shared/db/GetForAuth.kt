/*
 * Immutable user row holding credentials, an optional PIN code, a role and a numeric active flag.
 */
package uz.gamepos.shared.db

public data class GetForAuth(
  public val id: Long,
  public val name: String,
  public val email: String,
  public val password: String,
  public val pin_code: String?,
  public val role: String,
  public val is_active: Long,
)
