/*
 * Keeps a desktop license on this machine: it activates, validates and heartbeats against a remote
 * licensing API, or starts a local demo. The current license lives in cachedLicense, which is
 * first loaded from an encrypted file at construction and replaced after each successful
 * activation, validation or demo start. Every such change goes through saveLicenseToDisk, which
 * also refreshes the heartbeat.dat timestamp that validate falls back on when the server can't be
 * reached. The file is AES-GCM encrypted with a key derived from the hardware fingerprint, so it
 * only decrypts on a machine with the same fingerprint. Calls that reach the network switch to
 * Dispatchers.IO, and failures come back as statuses or Result values rather than thrown
 * exceptions.
 */
package uz.gamepos.shared.license

import io.github.aakira.napier.Napier
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import java.io.File
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * The optional callback runs on the IO dispatcher from activate, validate and heartbeat, and only
 * when the server answers "active" and includes credentials.
 */
class LicenseManager(
    private val onCredentialsReceived: ((CredentialsInfo) -> Unit)? = null
) {
    /**
     * Unknown keys are ignored so that extra fields in server replies don't make decoding into
     * LicenseResponse fail.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
    }

    private val client = HttpClient(CIO) {
        install(ContentNegotiation) {
            json(this@LicenseManager.json)
        }
    }

    /**
     * These fields must be initialized before cachedLicense, because loading from disk needs
     * licenseFile, and key derivation needs hardwareId.
     */
    private val hardwareId = HardwareFingerprint.generate()
    private val osInfo = HardwareFingerprint.getOsInfo()
    private val licenseFile = File(System.getProperty("user.home"), ".gamepos/license.dat")
    /**
     * A missing, unreadable or undecryptable file yields null here, so the manager then reports
     * NOT_ACTIVATED.
     */
    private var cachedLicense: LicenseInfo? = loadLicenseFromDisk()

    suspend fun activate(licenseKey: String): Result<LicenseInfo> = withContext(Dispatchers.IO) {
        try {
            val response = client.post("$BASE_URL/activate") {
                contentType(ContentType.Application.Json)
                setBody(mapOf(
                    "license_key" to licenseKey,
                    "hardware_id" to hardwareId,
                    "app_version" to APP_VERSION,
                    "os_info" to osInfo
                ))
            }.body<LicenseResponse>()

            // Only "active" stores anything; any other status leaves the cached license and the
            // file unchanged.
            if (response.status == "active") {
                // Missing key or company fall back to the key typed in or an empty name, while
                // expiresAt may stay null.
                val info = LicenseInfo(
                    licenseKey = response.license_key ?: licenseKey,
                    companyName = response.company_name ?: "",
                    expiresAt = response.expires_at,
                    hardwareId = hardwareId,
                    lastValidated = response.server_time,
                    seller = response.seller
                )
                saveLicenseToDisk(info)
                cachedLicense = info
                // Pass credentials to the listener, if any
                response.credentials?.let { onCredentialsReceived?.invoke(it) }
                Result.success(info)
            } else {
                // The server status becomes the exception code, so callers can tell "expired" or
                // "blocked" from a generic failure.
                Result.failure(LicenseException(response.status, response.message ?: "Aktivatsiya muvaffaqiyatsiz."))
            }
        } catch (e: Exception) {
            Napier.e("License activation failed", e)
            // Network errors and bodies that fail to decode both end here, with the code "error".
            Result.failure(LicenseException("error", "Server bilan aloqa xatosi: ${e.message}"))
        }
    }

    suspend fun validate(): LicenseStatus = withContext(Dispatchers.IO) {
        val license = cachedLicense ?: return@withContext LicenseStatus.NOT_ACTIVATED

        // Demo license — skip server, check expiry locally
        if (license.licenseKey == DEMO_LICENSE_KEY) {
            // A demo without an expiry date, or with one that won't parse, counts as expired.
            val remaining = license.expiresAt ?: return@withContext LicenseStatus.EXPIRED
            return@withContext try {
                val expiryMs = DATE_FORMAT.parse(remaining).time
                if (System.currentTimeMillis() < expiryMs) LicenseStatus.ACTIVE else LicenseStatus.EXPIRED
            } catch (_: Exception) { LicenseStatus.EXPIRED }
        }

        try {
            val response = client.post("$BASE_URL/validate") {
                contentType(ContentType.Application.Json)
                setBody(mapOf(
                    "license_key" to license.licenseKey,
                    "hardware_id" to hardwareId
                ))
            }.body<LicenseResponse>()

            // Any status the code doesn't recognize, a null status included, maps to INVALID.
            when (response.status) {
                "active" -> {
                    // Fields the server leaves null keep their cached values, but lastValidated
                    // always takes server_time, even when it is null.
                    val updated = license.copy(
                        companyName = response.company_name ?: license.companyName,
                        expiresAt = response.expires_at ?: license.expiresAt,
                        lastValidated = response.server_time,
                        seller = response.seller ?: license.seller
                    )
                    saveLicenseToDisk(updated)
                    cachedLicense = updated
                    // Refresh credentials if server sent them
                    response.credentials?.let { onCredentialsReceived?.invoke(it) }
                    LicenseStatus.ACTIVE
                }
                "expired" -> LicenseStatus.EXPIRED
                "blocked" -> LicenseStatus.BLOCKED
                else -> LicenseStatus.INVALID
            }
        } catch (e: Exception) {
            // With no server reply, the license stays ACTIVE while heartbeat.dat was written less
            // than 7 days ago: written 3 days ago gives ACTIVE, 8 days ago or a missing or garbled
            // file gives OFFLINE_EXPIRED.
            if (isWithinGracePeriod()) LicenseStatus.ACTIVE
            else LicenseStatus.OFFLINE_EXPIRED
        }
    }

    suspend fun heartbeat(stationCount: Int = 0, activeSessions: Int = 0): HeartbeatResult = withContext(Dispatchers.IO) {
        val license = cachedLicense ?: return@withContext HeartbeatResult.NOT_ACTIVATED

        // Demo license — skip server heartbeat
        if (license.licenseKey == DEMO_LICENSE_KEY) {
            // Demo state comes only from the local expiry date, so a demo never refreshes the
            // grace timestamp here.
            return@withContext if (getDemoRemainingDays() > 0) HeartbeatResult.ACTIVE else HeartbeatResult.EXPIRED
        }

        try {
            val response = client.post("$BASE_URL/heartbeat") {
                contentType(ContentType.Application.Json)
                // Counts are sent as strings so the request body stays a map of string values.
                setBody(mapOf(
                    "license_key" to license.licenseKey,
                    "hardware_id" to hardwareId,
                    "station_count" to stationCount.toString(),
                    "active_sessions" to activeSessions.toString(),
                    "app_version" to APP_VERSION
                ))
            }.body<LicenseResponse>()

            // This runs once any reply has been decoded, even an "expired" or "blocked" one, so it
            // resets the offline grace window that validate relies on.
            updateLastHeartbeatTime()

            when (response.status) {
                "active" -> {
                    // Refresh credentials on heartbeat
                    response.credentials?.let { onCredentialsReceived?.invoke(it) }
                    HeartbeatResult.ACTIVE
                }
                "expired" -> HeartbeatResult.EXPIRED
                "blocked" -> HeartbeatResult.BLOCKED(response.message ?: "Bloklangan")
                else -> HeartbeatResult.ERROR(response.message ?: "Noma'lum xatolik")
            }
        } catch (e: Exception) {
            Napier.w("Heartbeat failed: ${e.message}")
            // A heartbeat that fails leaves both the cached license and the grace timestamp as
            // they were.
            HeartbeatResult.OFFLINE
        }
    }

    // Send online/offline status and station counts to the server
    suspend fun sendOnlineStatus(
        status: String = "online",
        activeSessions: Int = 0,
        freeStations: Int = 0,
        totalStations: Int = 0
    ): Boolean = withContext(Dispatchers.IO) {
        val license = cachedLicense ?: return@withContext false
        try {
            // The response is never read: true means only that the request finished without an
            // exception.
            client.post("$BASE_URL/online-status") {
                contentType(ContentType.Application.Json)
                setBody(mapOf(
                    "license_key" to license.licenseKey,
                    "hardware_id" to hardwareId,
                    "status" to status,
                    "app_version" to APP_VERSION,
                    "active_sessions" to activeSessions.toString(),
                    "free_stations" to freeStations.toString(),
                    "total_stations" to totalStations.toString()
                ))
            }
            Napier.d("Online status sent: $status")
            true
        } catch (e: Exception) {
            Napier.w("Failed to send online status: ${e.message}")
            false
        }
    }

    fun isDemo(): Boolean = cachedLicense?.licenseKey == DEMO_LICENSE_KEY

    /**
     * The demo ends DEMO_DAYS after the current local time: started at 2 pm, it runs out at 2 pm
     * fourteen days later. Calling this again overwrites any license on disk and restarts that
     * window.
     */
    fun activateDemo(): LicenseInfo {
        val expiryDate = Calendar.getInstance().apply {
            add(Calendar.DATE, DEMO_DAYS)
        }
        val expiresAt = DATE_FORMAT.format(expiryDate.time)
        val info = LicenseInfo(
            licenseKey = DEMO_LICENSE_KEY,
            companyName = "Demo versiya",
            expiresAt = expiresAt,
            hardwareId = hardwareId,
            lastValidated = DATE_FORMAT.format(Date()),
            seller = DEMO_SELLER
        )
        saveLicenseToDisk(info)
        cachedLicense = info
        return info
    }

    /** Returns remaining days for demo, or -1 for regular license, 0 if expired */
    fun getDemoRemainingDays(): Int {
        // With no license it returns 0, the same value as an expired demo, so callers use isDemo
        // to tell the two apart.
        val license = cachedLicense ?: return 0
        if (license.licenseKey != DEMO_LICENSE_KEY) return -1
        val expiresAt = license.expiresAt ?: return 0
        return try {
            val expiryMs = DATE_FORMAT.parse(expiresAt).time
            val remainingMs = expiryMs - System.currentTimeMillis()
            // Partial days round up: 1.5 days left gives 1 + 1 = 2, a few milliseconds left gives
            // 1, and zero or less gives 0.
            if (remainingMs <= 0) 0 else (remainingMs / (24 * 60 * 60 * 1000)).toInt() + 1
        } catch (_: Exception) { 0 }
    }

    fun isLicensed(): Boolean = cachedLicense != null

    fun getLicenseInfo(): LicenseInfo? = cachedLicense

    /**
     * The cache is cleared first, so the manager reports no license even when deleting a file
     * fails. The heartbeat file goes too, so any later validate can't use an old grace window.
     */
    fun clearLicense() {
        cachedLicense = null
        try {
            licenseFile.delete()
            File(System.getProperty("user.home"), ".gamepos/heartbeat.dat").delete()
        } catch (_: Exception) { }
    }

    // --- Encrypted file storage ---

    private fun saveLicenseToDisk(info: LicenseInfo) {
        try {
            // Writing the license also refreshes the grace timestamp, so activation, validation
            // and demo start each begin a new 7-day offline window.
            licenseFile.parentFile?.mkdirs()
            val data = json.encodeToString(LicenseInfo.serializer(), info)
            val encrypted = encrypt(data)
            licenseFile.writeBytes(encrypted)
            updateLastHeartbeatTime()
        } catch (e: Exception) {
            Napier.e("Failed to save license", e)
        }
    }

    private fun loadLicenseFromDisk(): LicenseInfo? {
        return try {
            // This early return sits inside the try, so the function gives null without logging a
            // warning.
            if (!licenseFile.exists()) return null
            val encrypted = licenseFile.readBytes()
            val data = decrypt(encrypted)
            json.decodeFromString(LicenseInfo.serializer(), data)
        } catch (e: Exception) {
            Napier.w("Failed to load license from disk", e)
            null
        }
    }

    // --- Grace period tracking ---

    private fun updateLastHeartbeatTime() {
        try {
            val gracePeriodFile = File(System.getProperty("user.home"), ".gamepos/heartbeat.dat")
            gracePeriodFile.parentFile?.mkdirs()
            gracePeriodFile.writeText(System.currentTimeMillis().toString())
        } catch (_: Exception) { }
    }

    private fun isWithinGracePeriod(): Boolean {
        return try {
            val gracePeriodFile = File(System.getProperty("user.home"), ".gamepos/heartbeat.dat")
            if (!gracePeriodFile.exists()) return false
            // The file holds epoch milliseconds as text, and trim allows a trailing newline.
            val lastHeartbeatMs = gracePeriodFile.readText().trim().toLong()
            val elapsed = System.currentTimeMillis() - lastHeartbeatMs
            // Grace period: 7 days in milliseconds
            val sevenDaysMs = 7L * 24 * 60 * 60 * 1000
            elapsed < sevenDaysMs
        } catch (_: Exception) { false }
    }

    // --- AES-256-GCM encryption with PBKDF2 key derivation ---

    private fun deriveKey(): SecretKeySpec {
        // The key depends only on hardwareId and the fixed salt, so each call derives the same
        // 256-bit key. Every encrypt or decrypt runs all 100,000 PBKDF2 iterations again.
        val spec = PBEKeySpec(hardwareId.toCharArray(), SALT, PBKDF2_ITERATIONS, 256)
        val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
        val keyBytes = factory.generateSecret(spec).encoded
        return SecretKeySpec(keyBytes, "AES")
    }

    private fun encrypt(data: String): ByteArray {
        val key = deriveKey()
        val iv = ByteArray(GCM_IV_LENGTH)
        // A fresh random IV is made for each write and stored with the data, so no IV is ever
        // reused under the fixed key.
        SecureRandom().nextBytes(iv)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(GCM_TAG_LENGTH, iv))
        val ciphertext = cipher.doFinal(data.toByteArray(Charsets.UTF_8))
        // Prepend IV to ciphertext: [IV (12 bytes)][ciphertext + GCM tag]
        return iv + ciphertext
    }

    /**
     * When GCM fails (too short, wrong key or tag mismatch), the legacy path is tried. If that
     * also throws, the exception goes up to loadLicenseFromDisk, which returns null.
     */
    private fun decrypt(data: ByteArray): String {
        // Try GCM decryption first (new format)
        return try {
            decryptGcm(data)
        } catch (_: Exception) {
            // Fallback: try legacy ECB decryption for migration
            val plaintext = decryptLegacyEcb(data)
            // Re-encrypt with GCM for future reads
            try {
                // A successful legacy read rewrites the file as GCM. If the rewrite fails, the
                // plaintext is still returned and the next load tries GCM again.
                val reEncrypted = encrypt(plaintext)
                licenseFile.writeBytes(reEncrypted)
                Napier.i("License migrated from ECB to GCM format")
            } catch (_: Exception) { }
            plaintext
        }
    }

    private fun decryptGcm(data: ByteArray): String {
        val key = deriveKey()
        // Input shorter than 12 bytes makes copyOfRange throw, which sends decrypt down the legacy
        // path.
        val iv = data.copyOfRange(0, GCM_IV_LENGTH)
        val ciphertext = data.copyOfRange(GCM_IV_LENGTH, data.size)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // A 128-bit tag means the last 16 bytes of the data are checked. A file of n plaintext
        // bytes is 12 + n + 16 bytes long.
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(GCM_TAG_LENGTH, iv))
        return String(cipher.doFinal(ciphertext), Charsets.UTF_8)
    }

    private fun decryptLegacyEcb(data: ByteArray): String {
        // Legacy fixed key — used only for migrating old ECB-encrypted files
        val legacyKey = "CHANGE-ME-16BYTE".toByteArray(Charsets.UTF_8)
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        val keySpec = SecretKeySpec(legacyKey, "AES")
        cipher.init(Cipher.DECRYPT_MODE, keySpec)
        return String(cipher.doFinal(data), Charsets.UTF_8)
    }

    companion object {
        /**
         * Read on every access, so a gamepos.license.url system property set at runtime affects
         * later requests.
         */
        private val BASE_URL: String get() = System.getProperty("gamepos.license.url", "https://admin.licensing.example/api/desktop")
        const val APP_VERSION = "1.9.6"
        // PBKDF2 parameters
        private const val PBKDF2_ITERATIONS = 100_000
        // GCM parameters
        private const val GCM_IV_LENGTH = 12
        private const val GCM_TAG_LENGTH = 128
        // Salt for key derivation
        private val SALT = "CHANGE-ME-SALT".toByteArray(Charsets.UTF_8)

        const val DEMO_LICENSE_KEY = "DEMO-TRIAL-14DAY"
        const val DEMO_DAYS = 14

        /**
         * Used both to write demo expiry dates and to parse expiry dates from the file, in the
         * JVM's default time zone.
         */
        private val DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

        val DEMO_SELLER = SellerInfo(
            name = "PlayDesk",
            phone = "+000 00 000 00 00",
            description = "PlayDesk - Game Center Management",
            telegram = "@playdesk_support"
        )
    }
}
