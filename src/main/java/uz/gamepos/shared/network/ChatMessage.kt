package uz.gamepos.shared.network

import kotlinx.serialization.Serializable

/**
 * Admin ↔ Agent o'rtasidagi chat xabari.
 */
@Serializable
data class ChatMessage(
    val stationId: Long,
    val stationName: String = "",
    val text: String,
    val fromAdmin: Boolean,
    val timestamp: Long = 0L
)
