/*
 * Serializable order outcome: a success flag, a message defaulting to empty, and an optional order
 * id.
 */
package uz.gamepos.shared.network

import kotlinx.serialization.Serializable

@Serializable
data class AgentOrderResult(
    val success: Boolean,
    val message: String = "",
    val orderId: Long? = null,
)
