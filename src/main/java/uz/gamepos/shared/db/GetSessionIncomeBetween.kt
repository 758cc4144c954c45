/*
 * Holds one result row of three Double payment totals, compared by value as a data class.
 */
package uz.gamepos.shared.db

public data class GetSessionIncomeBetween (
    public val total_naqd: kotlin.Double,
    public val total_karta: kotlin.Double,
    public val total_online: kotlin.Double,
)
