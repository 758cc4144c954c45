/*
 * Holds one flat row pairing a station with its type, room, floor, session and client columns, as
 * a Kotlin data class with equality and copy built from every field.
 */
package uz.gamepos.shared.db

/**
 * Every session_ and client_ field is nullable, so a row can describe a station with no session or
 * client, while type_name, type_slug and type_hourly_rate are non-null, so each row carries its
 * type.
 */
data class GetByTypeWithSession(
    val id: Long,
    val station_type_id: Long,
    val room_id: Long?,
    val name: String,
    val image: String?,
    val status: String,
    val hourly_rate: Double?,
    val mac_address: String?,
    val ip_address: String?,
    val map_x: Double?,
    val map_y: Double?,
    val map_scale_x: Double?,
    val map_scale_y: Double?,
    val map_rotation: Double?,
    val created_at: String,
    val updated_at: String,
    val type_name: String,
    val type_slug: String,
    val type_icon: String?,
    val type_hourly_rate: Double,
    val room_name: String?,
    val floor_name: String?,
    val session_id: Long?,
    val session_started_at: String?,
    val session_planned_minutes: Long?,
    val session_cashier_id: Long?,
    val session_paused_at: String?,
    val session_total_paused_minutes: Long?,
    val session_is_prepaid: Long?,
    val session_pay_naqd: Double?,
    val session_pay_karta: Double?,
    val session_pay_online: Double?,
    val session_client_id: Long?,
    val client_first_name: String?,
    val client_last_name: String?,
    val client_phone: String?,
    val client_discount_percent: Double?,
    val client_cashback_balance: Double?
)
