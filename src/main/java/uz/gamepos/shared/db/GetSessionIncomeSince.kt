/*
 * It has the same three Double totals as GetSessionIncomeBetween, but as a distinct type, so
 * instances of the two never compare equal.
 */
package uz.gamepos.shared.db

public data class GetSessionIncomeSince (
    public val total_naqd: kotlin.Double,
    public val total_karta: kotlin.Double,
    public val total_online: kotlin.Double,
)
