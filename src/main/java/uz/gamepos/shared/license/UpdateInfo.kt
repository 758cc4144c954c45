/*
 * Serializable update-check result; version, url and changelog default to null when absent.
 */
package uz.gamepos.shared.license

import kotlinx.serialization.Serializable

@Serializable
data class UpdateInfo(
    val has_update: Boolean,
    val version: String? = null,
    val url: String? = null,
    val changelog: String? = null,
)
