/*
 * Holds an id, a name and a PIN code, kept as a String.
 */
package uz.gamepos.shared.db

data class GetAllPins(
    val id: Long,
    val name: String,
    val pin_code: String
)
