/*
 * Serializable holder of optional admin and operator logins and passwords, each defaulting to
 * null.
 */
package uz.gamepos.shared.license

import kotlinx.serialization.Serializable

@Serializable
data class CredentialsInfo(
    val admin_login: String? = null,
    val admin_password: String? = null,
    val operator_login: String? = null,
    val operator_password: String? = null
)
