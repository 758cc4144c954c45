// STAND-IN: not the real servers. One small HTTP server on this machine that stands for the four
// servers the library calls — the licence server (always refuses), the update server, the club's
// web-panel sync server and the Telegram Bot API — so that those jobs can run and be tested here.
// Point the library at it with the -D settings that main() prints.
package uz.gamepos.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

class StandInServer(port: Int, private val updatesDir: File) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val base: String get() = "http://127.0.0.1:${server.address.port}"

    /** The system properties that point the library at this server. */
    val settings: Map<String, String>
        get() = mapOf(
            "gamepos.license.url" to "$base/license",
            "gamepos.update.url" to "$base/update/check-update",
            "gamepos.sync.url" to "$base/sync",
            "gamepos.telegram.url" to "$base/telegram",
        )

    /** Sync: the last payload per license_key, and this side's stock per desktop product id. */
    val syncPayloads = ConcurrentHashMap<String, JsonObject>()
    val stock = ConcurrentHashMap<Long, Long>()
    private val changedHere = ConcurrentHashMap.newKeySet<Long>()

    /** Telegram: files sent per chat id, texts sent per chat id, and what users wrote to the bot. */
    val documents = ConcurrentHashMap<Long, CopyOnWriteArrayList<ByteArray>>()
    val messages = ConcurrentHashMap<Long, CopyOnWriteArrayList<String>>()
    private val userMessages = ConcurrentHashMap<String, CopyOnWriteArrayList<JsonObject>>()
    private var nextId = 1L

    init {
        server.createContext("/license/") { ex -> license(ex) }
        server.createContext("/update/") { ex -> update(ex) }
        server.createContext("/sync") { ex -> sync(ex) }
        server.createContext("/stock") { ex -> setStock(ex) }
        server.createContext("/telegram/") { ex -> telegram(ex) }
    }

    fun start() = server.start()

    fun stop() = server.stop(0)

    // ── Licence: every request is refused ─────────────────────────────

    private fun license(ex: HttpExchange) {
        val body = Json.parseToJsonElement(ex.requestBody.readBytes().decodeToString()).jsonObject
        val key = body["license_key"]?.jsonPrimitive?.content ?: ""
        reply(ex, 200, buildJsonObject {
            put("status", "invalid")
            put("message", "Litsenziya kaliti rad etildi: $key")
        }.toString())
    }

    // ── Updates: the newest file in updatesDir, named with its version ──

    private fun versionOf(name: String): List<Int>? =
        Regex("""\d+(\.\d+)+""").find(name)?.value?.split('.')?.map { it.toInt() }

    private fun newer(a: List<Int>, b: List<Int>): Boolean {
        for (i in 0 until maxOf(a.size, b.size)) {
            val x = a.getOrElse(i) { 0 }
            val y = b.getOrElse(i) { 0 }
            if (x != y) return x > y
        }
        return false
    }

    private fun update(ex: HttpExchange) {
        val path = ex.requestURI.path
        if (path.startsWith("/update/files/")) {
            val file = File(updatesDir, path.removePrefix("/update/files/"))
            if (!file.isFile || file.parentFile != updatesDir) return reply(ex, 404, "")
            ex.sendResponseHeaders(200, file.length())
            ex.responseBody.use { out -> file.inputStream().use { it.copyTo(out) } }
            return
        }
        val current = versionOf(query(ex)["current_version"] ?: "") ?: emptyList()
        val newest = updatesDir.listFiles().orEmpty().filter { it.isFile && versionOf(it.name) != null }
            .maxWithOrNull { a, b -> if (newer(versionOf(a.name)!!, versionOf(b.name)!!)) 1 else -1 }
        reply(ex, 200, buildJsonObject {
            if (newest != null && newer(versionOf(newest.name)!!, current)) {
                put("has_update", true)
                put("version", versionOf(newest.name)!!.joinToString("."))
                put("url", "$base/update/files/${newest.name}")
            } else {
                put("has_update", false)
            }
        }.toString())
    }

    // ── Sync: keep the payload, answer the stock changed on this side ──

    private fun sync(ex: HttpExchange) {
        val payload = Json.parseToJsonElement(ex.requestBody.readBytes().decodeToString()).jsonObject
        syncPayloads[payload["license_key"]!!.jsonPrimitive.content] = payload
        val updates = buildJsonObject {
            for (product in payload["products"]?.jsonArray.orEmpty()) {
                val id = product.jsonObject["id"]!!.jsonPrimitive.long
                val desktopStock = product.jsonObject["stock"]!!.jsonPrimitive.long
                val mine = stock[id]
                when {
                    mine == null || id !in changedHere -> stock[id] = desktopStock
                    mine == desktopStock -> changedHere.remove(id)
                    else -> put(id.toString(), mine)
                }
            }
        }
        reply(ex, 200, buildJsonObject { put("ok", true); put("stock_updates", updates) }.toString())
    }

    /** Stands for the web panel: POST /stock?product_id=&stock= changes the stock on this side. */
    private fun setStock(ex: HttpExchange) {
        val q = query(ex)
        val id = q["product_id"]!!.toLong()
        stock[id] = q["stock"]!!.toLong()
        changedHere += id
        reply(ex, 200, """{"ok":true}""")
    }

    // ── Telegram Bot API: /telegram/bot<token>/<method> ───────────────

    private fun telegram(ex: HttpExchange) {
        // The token is taken from the path but never checked, whereas the Bot API answers an
        // unknown token with 401 Unauthorized.
        val (token, method) = ex.requestURI.path.removePrefix("/telegram/bot").split('/', limit = 2)
        when (method) {
            "sendDocument" -> {
                val parts = multipart(ex)
                val chatId = parts.getValue("chat_id").decodeToString().toLong()
                val file = parts.getValue("document")
                documents.getOrPut(chatId) { CopyOnWriteArrayList() } += file
                // The document in this result holds only file_size, whereas a Bot API Document
                // also carries file_id and file_unique_id.
                reply(ex, 200, ok(chatId) { putJsonObject("document") { put("file_size", file.size) } })
            }
            "sendMessage" -> {
                // The body is read only as JSON, whereas the Bot API also takes these parameters
                // from the query string or a form body.
                val body = Json.parseToJsonElement(ex.requestBody.readBytes().decodeToString()).jsonObject
                val chatId = body["chat_id"]!!.jsonPrimitive.long
                val text = body["text"]!!.jsonPrimitive.content
                messages.getOrPut(chatId) { CopyOnWriteArrayList() } += text
                reply(ex, 200, ok(chatId) { put("text", text) })
            }
            "getUpdates" -> reply(ex, 200, buildJsonObject {
                put("ok", true)
                putJsonArray("result") {
                    userMessages[token].orEmpty().forEachIndexed { i, msg ->
                        addJsonObject { put("update_id", i + 1); put("message", msg) }
                    }
                }
            }.toString())
            // Not part of the Bot API: a user writing to the bot, so that getUpdates has something.
            "userMessage" -> {
                val q = query(ex)
                val chatId = q.getValue("chat_id").toLong()
                userMessages.getOrPut(token) { CopyOnWriteArrayList() } += buildJsonObject {
                    put("message_id", nextId++)
                    putJsonObject("from") {
                        put("id", chatId)
                        put("first_name", q["first_name"] ?: "")
                        q["last_name"]?.let { put("last_name", it) }
                    }
                    putJsonObject("chat") { put("id", chatId); put("type", "private") }
                    put("text", q["text"] ?: "")
                }
                reply(ex, 200, """{"ok":true}""")
            }
            else -> reply(ex, 404, """{"ok":false,"description":"Not Found"}""")
        }
    }

    /**
     * The message built here has no date, which every Bot API Message carries.
     */
    private fun ok(chatId: Long, extra: kotlinx.serialization.json.JsonObjectBuilder.() -> Unit): String =
        buildJsonObject {
            put("ok", true)
            putJsonObject("result") {
                put("message_id", nextId++)
                putJsonObject("chat") { put("id", chatId) }
                extra()
            }
        }.toString()

    /** The parts of a multipart/form-data body by field name. */
    private fun multipart(ex: HttpExchange): Map<String, ByteArray> {
        val boundary = ex.requestHeaders.getFirst("Content-Type").substringAfter("boundary=").trim('"')
        val body = ex.requestBody.readBytes()
        val text = String(body, Charsets.ISO_8859_1) // one char per byte, so indexes match
        val parts = mutableMapOf<String, ByteArray>()
        for (part in text.split("--$boundary").drop(1)) {
            val headerEnd = part.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: continue
            val name = Regex("""name="?([^";\r\n]+)"?""").find(part.substring(0, headerEnd))?.groupValues?.get(1) ?: continue
            parts[name] = part.substring(headerEnd + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        }
        return parts
    }

    private fun query(ex: HttpExchange): Map<String, String> =
        ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
            val (k, v) = it.split('=', limit = 2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }

    private fun reply(ex: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}

/** Arguments: port (0 picks a free one), then the folder of update files (default: ./updates). */
fun main(args: Array<String>) {
    val server = StandInServer(args.getOrElse(0) { "8099" }.toInt(), File(args.getOrElse(1) { "updates" }).absoluteFile)
    server.start()
    println("Stand-in servers at ${server.base}; start the library with:")
    server.settings.forEach { (key, value) -> println("  -D$key=$value") }
}
