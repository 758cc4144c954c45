/*
 * Holds one connected agent station's socket and writer, with mutable status, countdown and
 * last-heartbeat time.
 */
package uz.gamepos.shared.network

import java.io.PrintWriter
import java.net.Socket

/**
 * Starts as LOCKED, and lastHeartbeat defaults to the construction time.
 */
data class ConnectedAgent(
    val stationId: Long,
    val socket: Socket,
    val writer: PrintWriter,
    var status: String = "LOCKED",
    var remainingSeconds: Long = 0L,
    var lastHeartbeat: Long = System.currentTimeMillis()
)
