/*
 * Backs up a local database file to Telegram and manages who receives it, through the Telegram Bot
 * API. Each call reads the bot token and admin list from SettingsService, then uses one shared
 * Ktor CIO client. sendBackup uploads the file to every admin, getNewUsers looks for /start
 * messages from chats not yet listed as admins, and sendTestMessage checks a single chat. Every
 * public method runs on Dispatchers.IO and turns any exception into false or an empty list after
 * logging it through Napier.
 */
package uz.gamepos.shared.service

import io.github.aakira.napier.Napier
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import java.io.File
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/**
 * dbPath defaults to .gamepos/gamepos.db under the user's home directory and is only read by
 * sendBackup.
 */
class TelegramBackupService(
    private val settingsService: SettingsService,
    private val dbPath: String = File(System.getProperty("user.home"), ".gamepos/gamepos.db").absolutePath,
) {
    /**
     * The 120-second request timeout is applied to every call, including uploads of large files.
     */
    private val client = HttpClient(CIO) { engine { requestTimeout = 120_000 } }
    private val json   = Json { ignoreUnknownKeys = true }
    private val fmt    = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
    /**
     * A JVM system property can point all requests at another base URL, otherwise the public
     * Telegram API is used.
     */
    private val apiUrl = System.getProperty("gamepos.telegram.url", "https://api.telegram.org")

    /** Barcha adminlarga DB faylini yuborish */
    suspend fun sendBackup(): Boolean = withContext(Dispatchers.IO) {
        try {
            val settings = settingsService.getTelegramSettings()
            // Missing configuration returns false, the same result as a failed send.
            if (settings.botToken.isBlank() || settings.admins.isEmpty()) {
                Napier.d("TelegramBackup: token yoki adminlar yo'q, o'tkazib yuborildi")
                return@withContext false
            }
            val dbFile = File(dbPath)
            if (!dbFile.exists()) {
                Napier.w("TelegramBackup: DB fayl topilmadi — $dbPath")
                return@withContext false
            }
            val ts      = LocalDateTime.now().format(fmt)
            // Size uses integer division, so 1,536,000 bytes shows as 1500 KB and anything under
            // 1024 bytes shows as 0 KB.
            val caption = "GamePOS zaxira nusxa\n$ts\nHajmi: ${dbFile.length() / 1024} KB"
            var ok      = true

            // A failure for one admin is logged and the loop carries on with the rest.
            for (admin in settings.admins) {
                try {
                    val response: HttpResponse = client.post(
                        "$apiUrl/bot${settings.botToken}/sendDocument"
                    ) {
                        setBody(
                            MultiPartFormDataContent(
                                formData {
                                    append("chat_id",  admin.chatId.toString())
                                    append("caption",  caption)
                                    // The file is read again for each admin, so its whole content
                                    // is held in memory once per request.
                                    append(
                                        "document",
                                        dbFile.readBytes(),
                                        Headers.build {
                                            // The uploaded name stays gamepos_backup.db whatever
                                            // dbPath is.
                                            append(HttpHeaders.ContentDisposition, "filename=\"gamepos_backup.db\"")
                                            append(HttpHeaders.ContentType, "application/octet-stream")
                                        }
                                    )
                                }
                            )
                        )
                    }
                    if (!response.status.isSuccess()) {
                        Napier.w("TelegramBackup: xatolik ${admin.chatId} — ${response.status}")
                        ok = false
                    } else {
                        Napier.d("TelegramBackup: yuborildi → ${admin.name} (${admin.chatId})")
                    }
                } catch (e: Exception) {
                    Napier.e("TelegramBackup: yuborishda xatolik ${admin.chatId} — ${e.message}")
                    ok = false
                }
            }
            // True only if every admin's upload got a success status.
            ok
        } catch (e: Exception) {
            Napier.e("TelegramBackup: umumiy xatolik — ${e.message}")
            false
        }
    }

    /** Yangi bot foydalanuvchilarini topish (hali admin ro'yxatida yo'q bo'lganlar) */
    suspend fun getNewUsers(): List<TelegramAdmin> = withContext(Dispatchers.IO) {
        try {
            val token = settingsService.getTelegramSettings().botToken
            if (token.isBlank()) return@withContext emptyList()

            // No offset is sent, so repeated calls can return the same updates again.
            val response = client.get("$apiUrl/bot$token/getUpdates")
            if (!response.status.isSuccess()) return@withContext emptyList()

            val body    = response.bodyAsText()
            val root    = json.parseToJsonElement(body).jsonObject
            val results = root["result"]?.jsonArray ?: return@withContext emptyList()

            // Chats already registered as admins are excluded by chat id.
            val existing = settingsService.getTelegramSettings().admins.map { it.chatId }.toSet()
            // Keyed by chat id, so several /start messages from one chat produce one entry, named
            // from the last one seen.
            val found    = mutableMapOf<Long, TelegramAdmin>()

            for (update in results) {
                val msg  = update.jsonObject["message"]?.jsonObject ?: continue
                val text = msg["text"]?.jsonPrimitive?.contentOrNull ?: continue
                // Only the exact text /start counts; forms such as "/start abc" are skipped.
                if (text != "/start") continue
                val from   = msg["from"]?.jsonObject ?: continue
                // The id comes from the chat object, not the sender, and updates without a numeric
                // id are skipped.
                val chatId = msg["chat"]?.jsonObject?.get("id")?.jsonPrimitive?.longOrNull ?: continue
                val first  = from["first_name"]?.jsonPrimitive?.contentOrNull ?: ""
                val last   = from["last_name"]?.jsonPrimitive?.contentOrNull ?: ""
                // First "Ali" with no last name gives "Ali"; with both missing, chat 12345 becomes
                // "User 12345".
                val name   = "$first $last".trim().ifEmpty { "User $chatId" }
                if (chatId !in existing) found[chatId] = TelegramAdmin(chatId, name)
            }
            found.values.toList()
        } catch (e: Exception) {
            Napier.e("TelegramBackup: getUpdates xatolik — ${e.message}")
            emptyList()
        }
    }

    /** Test xabar yuborish (sozlamalarni tekshirish uchun) */
    suspend fun sendTestMessage(chatId: Long): Boolean = withContext(Dispatchers.IO) {
        try {
            val token = settingsService.getTelegramSettings().botToken
            if (token.isBlank()) return@withContext false
            val response: HttpResponse = client.post(
                "$apiUrl/bot$token/sendMessage"
            ) {
                contentType(ContentType.Application.Json)
                // chatId is a Long, so it goes into the JSON as a plain number with no quoting
                // needed.
                setBody("""{"chat_id":$chatId,"text":"✅ GamePOS Telegram zaxira bot ulandi!"}""")
            }
            // Success is judged by the HTTP status alone; the response body is not read.
            response.status.isSuccess()
        } catch (e: Exception) {
            Napier.e("TelegramBackup: test xabar xatolik — ${e.message}")
            false
        }
    }
}
