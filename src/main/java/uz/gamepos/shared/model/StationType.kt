/*
 * Describes a category of station with a required hourly rate, an active flag and a sort order.
 */
package uz.gamepos.shared.model

data class StationType(
    val id: Long,
    val name: String,
    val slug: String,
    val icon: String?,
    val hourlyRate: Double,
    val isActive: Boolean,
    val sortOrder: Long,
    val createdAt: String,
    val updatedAt: String
)
