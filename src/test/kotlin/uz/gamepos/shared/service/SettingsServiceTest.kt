/*
 * Checks that key-value settings and the grouped receipt, mobile and Telegram settings read back
 * as saved, with defaults before any save and an empty admin list when the stored JSON is bad.
 */
package uz.gamepos.shared.service

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import uz.gamepos.shared.seededDatabase

/** Settings. */
class SettingsServiceTest {
    /**
     * A fresh seeded database comes with each instance of the class.
     */
    private val settings = SettingsServiceImpl(seededDatabase())

    @Test
    fun `settings round-trip`() {
        assertEquals("GamePOS", settings.get("business_name"))
        assertNull(settings.get("missing"))
        settings.set("business_name", "Arena")
        assertEquals("Arena", settings.get("business_name"))

        // The receipt name stays "GamePOS" here, even though business_name was just set to
        // "Arena".
        assertEquals(ReceiptSettings("GamePOS", "", "", null), settings.getReceiptSettings())
        val receipt = ReceiptSettings("Arena", "+998712000000", "Toshkent", "/logo.png")
        settings.saveReceiptSettings(receipt)
        assertEquals(receipt, settings.getReceiptSettings())

        assertEquals(MobileSettings(false), settings.getMobileSettings())
        settings.saveMobileSettings(MobileSettings(true))
        assertEquals(MobileSettings(true), settings.getMobileSettings())

        assertEquals(TelegramSettings("", emptyList()), settings.getTelegramSettings())
        // A negative chat id and a name with quotes check that the admin list survives its JSON
        // round trip.
        val telegram = TelegramSettings("123:ABC", listOf(TelegramAdmin(11, "Ali"), TelegramAdmin(-22, "Guruh \"A\"")))
        settings.saveTelegramSettings(telegram)
        assertEquals(telegram, settings.getTelegramSettings())
    }

    @Test
    fun `malformed admin JSON reads as no admins`() {
        settings.set("telegram_bot_token", "123:ABC")
        // The second entry has no chatId, and the whole list reads as empty rather than dropping
        // only that entry.
        settings.set("telegram_admin_ids", """[{"chatId":11,"name":"Ali"},{"name":"no id"}]""")
        assertEquals(TelegramSettings("123:ABC", emptyList()), settings.getTelegramSettings())
        settings.set("telegram_admin_ids", "not json")
        assertEquals(emptyList(), settings.getTelegramSettings().admins)
    }
}
