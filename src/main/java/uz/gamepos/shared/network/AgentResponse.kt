package uz.gamepos.shared.network

import kotlinx.serialization.Serializable

/**
 * Station-Agent tomonidan yuborilayotgan seanslar holati uchun DTO.
 */
@Serializable
data class AgentResponse(
    val stationId: Long,
    val status: String,
    val remainingSeconds: Long = 0L,
    val type: String = "HEARTBEAT",
    val orderRequest: AgentOrderRequest? = null,
    val chatMessage: ChatMessage? = null
)
