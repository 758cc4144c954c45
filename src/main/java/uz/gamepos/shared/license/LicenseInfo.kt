/*
 * Serializable record of a license's key, company, hardware binding, and optional expiry,
 * last-validation and seller values.
 */
package uz.gamepos.shared.license

import kotlinx.serialization.Serializable

/**
 * Fields defaulting to null may be missing from decoded input.
 */
@Serializable
data class LicenseInfo(
    val licenseKey: String,
    val companyName: String,
    val expiresAt: String? = null,
    val hardwareId: String,
    val lastValidated: String? = null,
    val seller: SellerInfo? = null
)
