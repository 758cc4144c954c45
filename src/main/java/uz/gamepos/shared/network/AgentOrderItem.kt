/*
 * Carries one order line (product id, quantity and price) as kotlinx-serializable data.
 */
package uz.gamepos.shared.network

import kotlinx.serialization.Serializable

@Serializable
data class AgentOrderItem(
    val productId: Long,
    val quantity: Int,
    val price: Double,
)
