/*
 * Declares plain key/value access to settings, plus typed read and save pairs for receipt, mobile
 * and Telegram settings.
 */
package uz.gamepos.shared.service

interface SettingsService {
    fun get(key: String): String?
    fun set(key: String, value: String)
    fun getReceiptSettings(): ReceiptSettings
    fun saveReceiptSettings(settings: ReceiptSettings)
    fun getMobileSettings(): MobileSettings
    fun saveMobileSettings(settings: MobileSettings)
    fun getTelegramSettings(): TelegramSettings
    fun saveTelegramSettings(settings: TelegramSettings)
}
