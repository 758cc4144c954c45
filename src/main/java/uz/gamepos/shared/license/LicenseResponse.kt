package uz.gamepos.shared.license

import kotlinx.serialization.Serializable

/**
 * Litsenziya javobi.
 *
 * `credentials` va `seller` ixtiyoriy — server yubormasa null qoladi.
 */
@Serializable
data class LicenseResponse(
    val status: String = "error",
    val message: String? = null,
    val license_key: String? = null,
    val company_name: String? = null,
    val expires_at: String? = null,
    val server_time: String? = null,
    val credentials: CredentialsInfo? = null,
    val seller: SellerInfo? = null,
)
