/*
 * Groups a station id with its AgentOrderItem lines into one serializable request.
 */
package uz.gamepos.shared.network

import kotlinx.serialization.Serializable

@Serializable
data class AgentOrderRequest(
    val stationId: Long,
    val items: List<AgentOrderItem>,
)
