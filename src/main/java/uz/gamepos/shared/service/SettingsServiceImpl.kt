/*
 * Keeps settings as string key/value rows and maps groups of keys onto typed settings objects.
 * Typed getters read through get and fill defaults for missing keys, and savers write through set
 * inside one transaction. Telegram admins live under one key as a JSON array that
 * saveTelegramSettings writes and getTelegramSettings parses.
 */
package uz.gamepos.shared.service

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.contentOrNull
import uz.gamepos.shared.db.GamePosDatabase

class SettingsServiceImpl(private val database: GamePosDatabase) : SettingsService {

    /**
     * Returns null when no row exists for the key.
     */
    override fun get(key: String): String? =
        database.settingsQueries.getByKey(key).executeAsOneOrNull()?.value_

    override fun set(key: String, value: String) {
        database.settingsQueries.upsert(key, value)
    }

    override fun getReceiptSettings(): ReceiptSettings = ReceiptSettings(
        companyName = get("receipt_company_name") ?: "GamePOS",
        phone = get("receipt_phone") ?: "",
        address = get("receipt_address") ?: "",
        logoPath = get("receipt_logo_path"),
    )

    /**
     * A null logo path is written as "", so it later reads back as "" rather than null.
     */
    override fun saveReceiptSettings(settings: ReceiptSettings) {
        database.transaction {
            set("receipt_company_name", settings.companyName)
            set("receipt_phone", settings.phone)
            set("receipt_address", settings.address)
            set("receipt_logo_path", settings.logoPath ?: "")
        }
    }

    override fun getMobileSettings(): MobileSettings {
        // Only the exact string "true" enables; a missing key or any other value gives false.
        val enabled = get("mobile_enabled") == "true"
        return MobileSettings(enabled = enabled)
    }

    override fun saveMobileSettings(settings: MobileSettings) {
        database.transaction {
            set("mobile_enabled", settings.enabled.toString())
        }
    }

    override fun getTelegramSettings(): TelegramSettings {
        val botToken = get("telegram_bot_token") ?: ""
        val adminsJson = get("telegram_admin_ids") ?: "[]"
        // Any parse failure, such as a non-array, a non-object element or a missing chatId, yields
        // an empty list rather than partial results; for example, [{"chatId":5}] gives one admin
        // named "".
        val admins = try {
            Json.parseToJsonElement(adminsJson).jsonArray.map { el ->
                val obj = el.jsonObject
                TelegramAdmin(
                    chatId = obj["chatId"]!!.jsonPrimitive.long,
                    name = obj["name"]?.jsonPrimitive?.contentOrNull ?: "",
                )
            }
        } catch (_: Exception) {
            emptyList()
        }
        return TelegramSettings(botToken = botToken, admins = admins)
    }

    override fun saveTelegramSettings(settings: TelegramSettings) {
        val adminsJson = buildJsonArray {
            settings.admins.forEach { admin ->
                addJsonObject {
                    put("chatId", admin.chatId)
                    put("name", admin.name)
                }
            }
        }.toString()
        // The token and the admin list are written in one transaction so they change together.
        database.transaction {
            set("telegram_bot_token", settings.botToken)
            set("telegram_admin_ids", adminsJson)
        }
    }
}
