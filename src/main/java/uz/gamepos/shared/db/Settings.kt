/*
 * Holds one key/value row; value_ may be null.
 */
package uz.gamepos.shared.db

public data class Settings(
  public val id: Long,
  public val key: String,
  public val value_: String?,
  public val updated_at: String,
)
