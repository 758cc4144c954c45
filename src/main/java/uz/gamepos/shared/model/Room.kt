/*
 * Plain record of one room with its type, order and active flag.
 */
package uz.gamepos.shared.model

data class Room(
    val id: Long,
    val floorId: Long,
    val name: String,
    val roomType: RoomType,
    val sortOrder: Long,
    val isActive: Boolean,
    val createdAt: String,
    val updatedAt: String,
)
