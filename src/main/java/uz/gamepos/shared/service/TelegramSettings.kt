/*
 * Bundles the bot token with the admins stored alongside it.
 */
package uz.gamepos.shared.service

import kotlinx.serialization.Serializable

@Serializable
data class TelegramSettings(
    val botToken: String,
    val admins: List<TelegramAdmin>,
)
