/*
 * Pairs a Telegram chat id with a display name for one admin.
 */
package uz.gamepos.shared.service

import kotlinx.serialization.Serializable

@Serializable
data class TelegramAdmin(
    val chatId: Long,
    val name: String,
)
