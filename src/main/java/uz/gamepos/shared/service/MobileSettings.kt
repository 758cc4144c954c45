/*
 * Carries a single enabled flag for the mobile settings.
 */
package uz.gamepos.shared.service

data class MobileSettings(
    val enabled: Boolean
)
