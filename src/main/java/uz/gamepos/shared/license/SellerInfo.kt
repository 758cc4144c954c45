package uz.gamepos.shared.license

import kotlinx.serialization.Serializable

// ═══════════════════════════════════════════════════════════════════════
// Seller info
// ═══════════════════════════════════════════════════════════════════════

@Serializable
data class SellerInfo(
    val name: String = "",
    val phone: String = "",
    val company_name: String? = null,
    val description: String? = null,
    val telegram: String? = null
)
