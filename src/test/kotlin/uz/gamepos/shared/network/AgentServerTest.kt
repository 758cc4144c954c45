/*
 * Drives AgentServer over a real TCP socket that plays a station agent, exchanging one JSON object
 * per line. Server callbacks record what they see into lists, and the test polls those lists with
 * eventually, because the server reports on its own threads. One test walks the whole exchange in
 * order: register by status, request products, place an order, send chat, receive a command and a
 * message, then disconnect and see the station go offline.
 */
package uz.gamepos.shared.network

import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.PrintWriter
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import uz.gamepos.shared.eventually

/** Station agents over TCP; a socket here plays the agent. */
class AgentServerTest {
    private val server = AgentServer()
    /**
     * Binds port 0 so the OS names a free port, then closes that socket so start can bind the same
     * number.
     */
    private val port = ServerSocket(0).use { it.localPort }
    /**
     * Copy-on-write lists let server threads append while the test thread reads, with no locking.
     */
    private val statuses = CopyOnWriteArrayList<Triple<Long, String, Long>>()
    private val chats = CopyOnWriteArrayList<ChatMessage>()
    private val orders = CopyOnWriteArrayList<Pair<Long, AgentOrderResult>>()

    @AfterTest
    fun tearDown() = server.stop()

    /**
     * Retries every 50 ms for up to five seconds, because start may return before the listener
     * accepts; after the deadline the ConnectException is rethrown. The five-second read timeout
     * turns a missing reply into an exception instead of a hang.
     */
    private fun connect(): Socket {
        val end = System.currentTimeMillis() + 5_000
        while (true) {
            try {
                return Socket("127.0.0.1", port).apply { soTimeout = 5_000 }
            } catch (e: java.net.ConnectException) {
                if (System.currentTimeMillis() > end) throw e
                Thread.sleep(50)
            }
        }
    }

    @Test
    fun `an agent registers, orders, chats and is commanded`() {
        server.onAgentStatusChanged = { id, status, seconds -> statuses += Triple(id, status, seconds) }
        // Stock depends on the asking station: station 3 gets 50 − 3 = 47, which is checked below.
        server.onProductsRequested = { id -> listOf(AgentProduct(1, "Coca-Cola 0.5L", 7000.0, "Ichimliklar", stock = 50 - id.toInt())) }
        // Accepts an order only when its quantities add up to at most 5; the order below asks for
        // 2, so it is accepted.
        server.onOrderReceived = { _, items -> AgentOrderResult(items.sumOf { it.quantity } <= 5, "qabul qilindi", 42) }
        server.onOrderCompleted = { id, result -> orders += id to result }
        server.onMessageReceived = { chats += it }
        server.start(port)

        val socket = connect()
        val agent = PrintWriter(socket.getOutputStream(), true)
        val fromServer = BufferedReader(InputStreamReader(socket.getInputStream()))
        // Each server reply is one JSON object on one line.
        fun reply() = Json.parseToJsonElement(fromServer.readLine()).jsonObject

        // A line with no type is a plain status report, and it is enough to register station 3 as
        // online.
        agent.println("""{"stationId":3,"status":"RUNNING","remainingSeconds":1200}""")
        assertTrue(eventually { statuses.isNotEmpty() })
        assertEquals(Triple(3L, "RUNNING", 1200L), statuses.single())
        assertTrue(server.isAgentOnline(3))
        assertEquals(1200, server.getAgentRemainingSeconds(3))

        agent.println("""{"stationId":3,"status":"RUNNING","type":"REQUEST_PRODUCTS"}""")
        val products = reply()
        assertEquals("PRODUCTS", products["command"]!!.jsonPrimitive.content)
        assertEquals(47, Json.decodeFromJsonElement(AgentMessage.serializer(), products).products!!.single().stock)

        // The result goes back on the socket and is also handed to onOrderCompleted.
        agent.println("""{"stationId":3,"status":"RUNNING","type":"PLACE_ORDER","orderRequest":{"stationId":3,"items":[{"productId":1,"quantity":2,"price":7000.0}]}}""")
        val result = Json.decodeFromJsonElement(AgentMessage.serializer(), reply())
        assertEquals("ORDER_RESULT", result.command)
        assertEquals(AgentOrderResult(true, "qabul qilindi", 42), result.orderResult)
        assertTrue(eventually { orders.isNotEmpty() })
        assertEquals(3L to AgentOrderResult(true, "qabul qilindi", 42), orders.single())

        // Chat from the agent gets no reply on the socket; it only reaches onMessageReceived.
        agent.println("""{"stationId":3,"status":"RUNNING","type":"SEND_MESSAGE","chatMessage":{"stationId":3,"stationName":"PS5-3","text":"Salom","fromAdmin":false}}""")
        assertTrue(eventually { chats.isNotEmpty() })
        assertEquals("Salom", chats.single().text)

        assertTrue(server.sendCommand(3, AgentCommand.UNLOCK, 30))
        // The command is compared as an exact string, so the field names and their order on the
        // wire are fixed.
        assertEquals("""{"command":"UNLOCK","stationId":3,"minutes":30}""", fromServer.readLine())
        assertTrue(server.sendMessage(3, "Vaqtingiz tugayapti"))
        val message = Json.decodeFromJsonElement(AgentMessage.serializer(), reply())
        assertEquals("MESSAGE", message.command)
        assertEquals("Vaqtingiz tugayapti", message.chatMessage!!.text)
        assertTrue(message.chatMessage!!.fromAdmin)
        // Station 9 never connected, so both sends report false.
        assertFalse(server.sendCommand(9, AgentCommand.LOCK))
        assertFalse(server.sendMessage(9, "?"))

        socket.close()
        // Dropping the connection is reported as status OFFLINE with 0 seconds left.
        assertTrue(eventually { statuses.last() == Triple(3L, "OFFLINE", 0L) })
        assertFalse(server.isAgentOnline(3))
    }
}
