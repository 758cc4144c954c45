/*
 * Checks the Telegram backup against a local HTTP server that records what the bot sends. One test
 * sends the database file to two admins, feeds messages to the bot and checks which senders count
 * as new users. The other shows that an empty token sends nothing and finds no users.
 */
package uz.gamepos.shared.service

import java.io.File
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import uz.gamepos.shared.post
import uz.gamepos.shared.seededDatabase
import uz.gamepos.shared.startStandIn
import uz.gamepos.shared.tempDir
import uz.gamepos.stubs.StandInServer

/** The database is sent to each admin through the bot; new bot users are found. */
class TelegramBackupServiceTest {
    private lateinit var server: StandInServer
    /**
     * A real file in a temp folder, so the sent document can be compared byte for byte.
     */
    private val dbFile = File(tempDir(), "gamepos.db")
    private val settings = SettingsServiceImpl(seededDatabase(dbFile))

    @BeforeTest
    fun setUp() {
        server = startStandIn()
    }

    @AfterTest
    fun tearDown() = server.stop()

    @Test
    fun `the backup reaches every admin and new users are found`() = runBlocking {
        settings.saveTelegramSettings(TelegramSettings("123:TOKEN", listOf(TelegramAdmin(11, "Ali"), TelegramAdmin(22, "Vali"))))
        val telegram = TelegramBackupService(settings, dbFile.path)
        // Each admin gets exactly one document, equal to the database file.
        assertTrue(telegram.sendBackup())
        val bytes = dbFile.readBytes()
        assertContentEquals(bytes, server.documents.getValue(11).single())
        assertContentEquals(bytes, server.documents.getValue(22).single())

        // This route is how the test plays a user writing to the bot, so that getUpdates has
        // messages to return.
        val bot = "${server.base}/telegram/bot123:TOKEN/userMessage"
        post("$bot?chat_id=33&first_name=Sardor&last_name=Karimov&text=%2Fstart")
        post("$bot?chat_id=11&first_name=Ali&text=%2Fstart")
        post("$bot?chat_id=44&first_name=Olim&text=salom")
        post("$bot?chat_id=55&first_name=&text=%2Fstart")
        // Only /start senders count: 33 gets first and last name joined, 11 is already an admin,
        // 44 wrote "salom", and 55, with an empty first name, gets "User 55".
        assertEquals(listOf(TelegramAdmin(33, "Sardor Karimov"), TelegramAdmin(55, "User 55")), telegram.getNewUsers())

        // A test message to 33 arrives as one text.
        assertTrue(telegram.sendTestMessage(33))
        assertEquals(1, server.messages.getValue(33).size)
    }

    @Test
    fun `without a token nothing is sent`() = runBlocking {
        // With an empty token, all three calls give false or nothing, even with an admin listed,
        // and no document or text reaches the server.
        settings.saveTelegramSettings(TelegramSettings("", listOf(TelegramAdmin(11, "Ali"))))
        val telegram = TelegramBackupService(settings, dbFile.path)
        assertFalse(telegram.sendBackup())
        assertFalse(telegram.sendTestMessage(11))
        assertEquals(emptyList(), telegram.getNewUsers())
        assertTrue(server.documents.isEmpty() && server.messages.isEmpty())
    }
}
