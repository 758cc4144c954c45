/*
 * Runs a TCP server that station agents connect to, exchanging one JSON object per line, and hands
 * their messages to callbacks set by the host. start launches an accept loop on an IO coroutine
 * scope, and each connection gets its own coroutine in handleClient. handleClient decodes every
 * line as an AgentResponse and dispatches on its type to product, order, chat or registration
 * handling. Registered agents sit in a concurrent map keyed by station id, together with their
 * writer, so sendMessage and sendCommand can push JSON lines back. Callbacks should be set before
 * traffic arrives, and stop tears down the scope and every socket.
 */
package uz.gamepos.shared.network

import io.github.aakira.napier.Napier
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.PrintWriter
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

class AgentServer {

    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Keyed by stationId, so a newer registration for the same station replaces the older entry;
     * entries are removed when their socket's handler ends or a command write fails.
     */
    private val agents = ConcurrentHashMap<Long, ConnectedAgent>()
    private var serverSocket: ServerSocket? = null
    /**
     * SupervisorJob keeps one failing client coroutine from cancelling the accept loop or the
     * other clients.
     */
    private var scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Serializes onOrderReceived calls so orders arriving from several stations at once are
     * handled one at a time.
     */
    private val stockLock = Any()

    var onAgentStatusChanged: ((stationId: Long, status: String, remainingSeconds: Long) -> Unit)? = null
    var onProductsRequested: ((stationId: Long) -> List<AgentProduct>)? = null
    var onOrderReceived: ((stationId: Long, items: List<AgentOrderItem>) -> AgentOrderResult)? = null
    var onMessageReceived: ((msg: ChatMessage) -> Unit)? = null
    var onOrderCompleted: ((stationId: Long, result: AgentOrderResult) -> Unit)? = null

    fun start(port: Int = AGENT_SERVER_PORT) {
        scope.launch {
            try {
                serverSocket = ServerSocket(port)
                Napier.d("AgentServer: listening on port $port")
                while (isActive) {
                    // accept blocks and does not react to coroutine cancellation; closing the
                    // socket in stop makes it throw, and the outer catch then ends the loop.
                    val clientSocket = serverSocket!!.accept()
                    Napier.d("AgentServer: new connection from ${clientSocket.remoteSocketAddress}")
                    // Launched as a child of this scope, so cancelling the scope in stop also
                    // cancels every client coroutine.
                    launch { handleClient(clientSocket) }
                }
            } catch (_: Exception) { }
        }
    }

    private suspend fun handleClient(socket: Socket) {
        try {
            val reader = BufferedReader(InputStreamReader(socket.getInputStream()))
            val writer = PrintWriter(socket.getOutputStream(), true)

            while (coroutineContext.isActive) {
                // A null line means the peer closed the stream, which leaves the loop and runs the
                // cleanup in finally.
                val line = reader.readLine() ?: break
                // The per-line try drops a malformed or undecodable line but keeps the connection
                // open.
                try {
                    val response = json.decodeFromString<AgentResponse>(line)
                    when (response.type) {
                        "REQUEST_PRODUCTS" -> handleProductsRequest(response.stationId, writer)
                        "PLACE_ORDER" -> handleOrderRequest(response.stationId, response.orderRequest, writer)
                        "SEND_MESSAGE" -> {
                            response.chatMessage?.let { onMessageReceived?.invoke(it) }
                        }
                        else -> {
                            // Any other message registers the agent or refreshes its status
                            val agent = ConnectedAgent(
                                stationId = response.stationId,
                                socket = socket,
                                writer = writer,
                                status = response.status,
                                remainingSeconds = response.remainingSeconds,
                                lastHeartbeat = System.currentTimeMillis()
                            )
                            agents[response.stationId] = agent
                            Napier.d("AgentServer: agent registered — stationId=${response.stationId}, status=${response.status}, agents=${agents.keys}")
                            // Fires on every such message, including repeated heartbeats with an
                            // unchanged status.
                            onAgentStatusChanged?.invoke(
                                response.stationId,
                                response.status,
                                response.remainingSeconds
                            )
                        }
                    }
                } catch (_: Exception) { }
            }
        } catch (_: Exception) { } finally {
            // Looks up the entry by socket rather than by stationId, so if the station has already
            // re-registered on a new connection, that newer entry is not removed.
            val disconnected = agents.entries.find { it.value.socket == socket }
            if (disconnected != null) {
                agents.remove(disconnected.key)
                onAgentStatusChanged?.invoke(disconnected.key, "OFFLINE", 0L)
            }
            try { socket.close() } catch (_: Exception) { }
        }
    }

    private fun handleProductsRequest(stationId: Long, writer: PrintWriter) {
        // With no callback set, an empty product list is still sent, so the agent always receives
        // a reply.
        val products = onProductsRequested?.invoke(stationId) ?: emptyList()
        val msg = AgentMessage(command = "PRODUCTS", stationId = stationId, products = products)
        try {
            writer.println(json.encodeToString(AgentMessage.serializer(), msg))
            Napier.d("AgentServer: sent ${products.size} products to stationId=$stationId")
        } catch (_: Exception) { }
    }

    private fun handleOrderRequest(stationId: Long, orderRequest: AgentOrderRequest?, writer: PrintWriter) {
        if (orderRequest == null) return
        // Only the callback runs under the lock; the reply is written after the lock is released.
        val result = synchronized(stockLock) {
            onOrderReceived?.invoke(stationId, orderRequest.items)
                ?: AgentOrderResult(false, "Server buyurtma qabul qila olmadi")
        }
        val msg = AgentMessage(command = "ORDER_RESULT", stationId = stationId, orderResult = result)
        try {
            writer.println(json.encodeToString(AgentMessage.serializer(), msg))
            Napier.d("AgentServer: order result for stationId=$stationId — success=${result.success}")
        } catch (_: Exception) { }
        // Runs after the reply attempt, even when writing the reply failed.
        onOrderCompleted?.invoke(stationId, result)
    }

    fun sendMessage(stationId: Long, text: String): Boolean {
        val agent = agents[stationId] ?: return false
        return try {
            val msg = AgentMessage(
                command = "MESSAGE",
                stationId = stationId,
                chatMessage = ChatMessage(stationId = stationId, text = text, fromAdmin = true, timestamp = System.currentTimeMillis())
            )
            agent.writer.println(json.encodeToString(AgentMessage.serializer(), msg))
            // PrintWriter swallows IO errors; checkError reports a dropped connection.
            !agent.writer.checkError()
        } catch (_: Exception) { false }
    }

    fun sendCommand(stationId: Long, command: AgentCommand, minutes: Long? = null): Boolean {
        Napier.d("AgentServer: sendCommand — stationId=$stationId, command=$command, minutes=$minutes, agents=${agents.keys}")
        // Returns false at once when no agent has registered for this station.
        val agent = agents[stationId] ?: run {
            Napier.d("AgentServer: agent NOT FOUND for stationId=$stationId")
            return false
        }
        return try {
            val msg = AgentMessage(command = command.name, stationId = stationId, minutes = minutes)
            agent.writer.println(json.encodeToString(AgentMessage.serializer(), msg))
            // A write error makes check throw, and the catch then removes the agent from the map
            // without firing onAgentStatusChanged.
            check(!agent.writer.checkError()) { "connection dropped" }
            true
        } catch (_: Exception) {
            agents.remove(stationId)
            false
        }
    }

    fun isAgentOnline(stationId: Long): Boolean {
        val agent = agents[stationId] ?: return false
        // An agent is treated as offline once 90 s pass without a message, e.g. a last heartbeat
        // 100 000 ms ago gives 100 000 ≥ 90 000, so false, even though the entry is still in the
        // map.
        return System.currentTimeMillis() - agent.lastHeartbeat < 90_000
    }

    fun getAgentStatus(stationId: Long): String? = agents[stationId]?.status

    fun getAgentRemainingSeconds(stationId: Long): Long =
        agents[stationId]?.remainingSeconds ?: 0

    /**
     * Counts only entries with a heartbeat in the last 90 s, whereas totalRegistered counts every
     * entry.
     */
    val onlineCount: Int get() = agents.entries.count { isAgentOnline(it.key) }

    val totalRegistered: Int get() = agents.size

    /**
     * Cancels the client coroutines, unblocks accept by closing the server socket, then closes the
     * agent sockets and empties the map.
     */
    fun stop() {
        scope.cancel()
        serverSocket?.close()
        agents.values.forEach { try { it.socket.close() } catch (_: Exception) { } }
        agents.clear()
    }
}
