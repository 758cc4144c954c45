/*
 * Carries one session result row as an immutable value, combining the session's own columns with
 * station_name, type_name, effective_rate and cashier_name.
 */
package uz.gamepos.shared.db

/**
 * Timestamps stay Strings and is_prepaid stays a Long, so parsing and truthiness checks are left
 * to callers; nullable fields such as ended_at, paused_at and cashier_name may be null, and
 * data-class equality compares all 27 properties.
 */
public data class GetSessionDetail (
    public val id: kotlin.Long,
    public val station_id: kotlin.Long,
    public val client_id: kotlin.Long?,
    public val started_at: kotlin.String,
    public val planned_minutes: kotlin.Long?,
    public val ended_at: kotlin.String?,
    public val duration_minutes: kotlin.Long?,
    public val total_price: kotlin.Double,
    public val discount_percent: kotlin.Double,
    public val discount_amount: kotlin.Double,
    public val original_price: kotlin.Double,
    public val pay_naqd: kotlin.Double,
    public val pay_karta: kotlin.Double,
    public val pay_online: kotlin.Double,
    public val payment_method: kotlin.String,
    public val cashier_id: kotlin.Long?,
    public val note: kotlin.String?,
    public val paused_at: kotlin.String?,
    public val total_paused_minutes: kotlin.Long,
    public val is_prepaid: kotlin.Long,
    public val cashback_earn: kotlin.Double,
    public val created_at: kotlin.String,
    public val updated_at: kotlin.String,
    public val station_name: kotlin.String,
    public val type_name: kotlin.String,
    public val effective_rate: kotlin.Double,
    public val cashier_name: kotlin.String?,
)
