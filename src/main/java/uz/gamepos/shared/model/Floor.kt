/*
 * Plain record of one floor, with timestamps kept as strings.
 */
package uz.gamepos.shared.model

data class Floor(
    val id: Long,
    val name: String,
    val floorNumber: Long,
    val sortOrder: Long,
    val createdAt: String,
    val updatedAt: String,
)
