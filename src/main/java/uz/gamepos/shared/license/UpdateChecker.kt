/*
 * Asks an update endpoint whether a newer build exists than the given version, and streams a file
 * from a URL into a directory while reporting progress. Both calls run on the IO dispatcher and
 * share one client that decodes JSON leniently and ignores unknown keys. Any exception is logged
 * and turned into a null result.
 */
package uz.gamepos.shared.license

import io.github.aakira.napier.Napier
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.HttpHeaders
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import io.ktor.utils.io.readAvailable
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

class UpdateChecker {

    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    internal val client = HttpClient(CIO) {
        install(ContentNegotiation) { json(json) }
    }

    companion object {
        /**
         * Being a getter, the system property is read again on every check, so changing it at
         * runtime affects the next call.
         */
        private val CHECK_URL: String get() = System.getProperty("gamepos.update.url", "https://admin.vendor.example/api/desktop/check-update")
    }

    suspend fun checkForUpdate(currentVersion: String): UpdateInfo? = withContext(Dispatchers.IO) {
        try {
            val response = client.get(CHECK_URL) {
                parameter("current_version", currentVersion)
            }
            val info = response.body<UpdateInfo>()
            // A reply with has_update true but no version or url still counts as no update.
            if (info.has_update && info.version != null && info.url != null) info else null
        } catch (e: Exception) {
            Napier.w("Update check failed: ${e.message}")
            null
        }
    }

    suspend fun downloadUpdate(
        url: String,
        destDir: File,
        onProgress: (Float) -> Unit,
    ): File? = withContext(Dispatchers.IO) {
        try {
            destDir.mkdirs()
            // The file name is the text after the last slash, e.g. ".../app-2.0.msi" gives
            // "app-2.0.msi". An existing file with that name is overwritten.
            val fileName = url.substringAfterLast("/")
            val destFile = File(destDir, fileName)

            val response = client.get(url)
            // An error status (404, 500) has no update in its body, so nothing is written.
            check(response.status.isSuccess()) { "HTTP ${response.status}" }
            // Unknown length (-1) disables intermediate progress updates
            val contentLength = response.headers[HttpHeaders.ContentLength]?.toLongOrNull() ?: -1L
            val body = response.bodyAsChannel()

            destFile.outputStream().use { out ->
                val buffer = ByteArray(8192)
                var downloaded = 0L
                while (!body.isClosedForRead) {
                    val bytesRead = body.readAvailable(buffer)
                    // A negative count marks the end of the stream. Zero also stops the loop.
                    if (bytesRead <= 0) break
                    out.write(buffer, 0, bytesRead)
                    downloaded += bytesRead
                    if (contentLength > 0) {
                        // For example, 4096 of 16384 bytes reports 0.25. The clamp keeps the value
                        // at 1 if more bytes arrive than the header declared.
                        onProgress((downloaded.toFloat() / contentLength).coerceIn(0f, 1f))
                    }
                }
            }
            // This is sent even when the length was unknown, so the caller always sees completion.
            onProgress(1f)
            destFile
        } catch (e: Exception) {
            Napier.e("Update download failed", e)
            null
        }
    }
}
