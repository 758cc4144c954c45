/*
 * Carries one agent command for a station plus optional payloads.
 */
package uz.gamepos.shared.network

import kotlinx.serialization.Serializable

/**
 * Null defaults let decoding accept messages that omit payload keys.
 */
@Serializable
data class AgentMessage(
    val command: String,
    val stationId: Long,
    val minutes: Long? = null,
    val message: String? = null,
    val products: List<AgentProduct>? = null,
    val orderResult: AgentOrderResult? = null,
    val chatMessage: ChatMessage? = null
)
