/*
 * Immutable row holding a typed string payload with its send state, retry count and timestamps;
 * sent_at may be null.
 */
package uz.gamepos.shared.db

public data class Sync_queue(
  public val id: Long,
  public val data_type: String,
  public val payload: String,
  public val is_sent: Long,
  public val retry_count: Long,
  public val created_at: String,
  public val sent_at: String?,
)
