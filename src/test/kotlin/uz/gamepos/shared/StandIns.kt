package uz.gamepos.shared

import java.io.File
import java.net.HttpURLConnection
import java.net.URI
import uz.gamepos.stubs.StandInServer

/** The stand-in servers on a free port, with the library's settings pointed at them. */
fun startStandIn(updatesDir: File = tempDir()): StandInServer =
    StandInServer(0, updatesDir).also { server ->
        server.start()
        server.settings.forEach { (key, value) -> System.setProperty(key, value) }
    }

/** A plain POST, as the web panel or a Telegram user would make it. */
fun post(url: String): Int {
    val connection = URI(url).toURL().openConnection() as HttpURLConnection
    connection.requestMethod = "POST"
    return connection.responseCode.also { connection.disconnect() }
}

/** Polls until the condition holds or the time runs out; the last check's value is returned. */
fun eventually(timeoutMs: Long = 15_000, condition: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        if (condition()) return true
        Thread.sleep(100)
    }
    return condition()
}
