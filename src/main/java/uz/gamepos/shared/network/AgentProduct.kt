/*
 * Serializable product record; category, stock and image fall back to defaults when absent from
 * input.
 */
package uz.gamepos.shared.network

import kotlinx.serialization.Serializable

@Serializable
data class AgentProduct(
    val id: Long,
    val name: String,
    val price: Double,
    val categoryName: String = "",
    val stock: Int = 0,
    val imageUrl: String? = null,
)
