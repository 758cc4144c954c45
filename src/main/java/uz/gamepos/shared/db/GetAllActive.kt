/*
 * Holds one query result row as an immutable value: the record's own columns, then station_name,
 * type_name and cashier_name, of which only cashier_name may be null.
 */
package uz.gamepos.shared.db

/**
 * As a data class, equals, hashCode and copy cover every property; timestamps stay String and
 * is_prepaid stays Long, so callers convert them.
 */
data class GetAllActive (
    val id: kotlin.Long,
    val station_id: kotlin.Long,
    val client_id: kotlin.Long?,
    val started_at: kotlin.String,
    val planned_minutes: kotlin.Long?,
    val ended_at: kotlin.String?,
    val duration_minutes: kotlin.Long?,
    val total_price: kotlin.Double,
    val discount_percent: kotlin.Double,
    val discount_amount: kotlin.Double,
    val original_price: kotlin.Double,
    val pay_naqd: kotlin.Double,
    val pay_karta: kotlin.Double,
    val pay_online: kotlin.Double,
    val payment_method: kotlin.String,
    val cashier_id: kotlin.Long?,
    val note: kotlin.String?,
    val paused_at: kotlin.String?,
    val total_paused_minutes: kotlin.Long,
    val is_prepaid: kotlin.Long,
    val cashback_earn: kotlin.Double,
    val created_at: kotlin.String,
    val updated_at: kotlin.String,
    val station_name: kotlin.String,
    val type_name: kotlin.String,
    val cashier_name: kotlin.String?
)
