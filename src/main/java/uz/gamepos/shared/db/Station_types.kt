/*
 * Holds one station type with its Double hourly rate, an optional icon, and is_active and
 * sort_order stored as Long.
 */
package uz.gamepos.shared.db

data class Station_types(
    val id: Long,
    val name: String,
    val slug: String,
    val icon: String?,
    val hourly_rate: Double,
    val is_active: Long,
    val sort_order: Long,
    val created_at: String,
    val updated_at: String,
)
