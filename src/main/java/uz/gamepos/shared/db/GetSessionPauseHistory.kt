/*
 * Holds one row pairing an action String with its created_at timestamp, both kept as text.
 */
package uz.gamepos.shared.db

public data class GetSessionPauseHistory (
    public val action: kotlin.String,
    public val created_at: kotlin.String,
)
