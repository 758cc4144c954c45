/*
 * Immutable value holding one record's columns plus three Long counts, with equality and copy
 * generated from all ten fields.
 */
package uz.gamepos.shared.db

/**
 * Only floor_plan_image may be null; timestamps stay plain Strings.
 */
data class GetWithStats (
    val id: Long,
    val name: String,
    val floor_number: Long,
    val sort_order: Long,
    val floor_plan_image: String?,
    val created_at: String,
    val updated_at: String,
    val room_count: Long,
    val station_count: Long,
    val occupied_count: Long
)
