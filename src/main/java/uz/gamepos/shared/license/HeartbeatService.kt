/*
 * Runs a background coroutine loop that waits 30 seconds and then asks the LicenseManager for a
 * heartbeat, with the current station and session counts, every five minutes. Each result is
 * logged and mapped to a callback posted to the Swing event thread. Active, error and offline
 * results report connectivity through onStatusChange, while blocked and expired results trigger
 * their own handlers. A not-activated result ends the loop. start and stop share the job field:
 * start does nothing while a loop is still running, and stop cancels it so that a later start
 * launches a fresh one.
 */
package uz.gamepos.shared.license

import io.github.aakira.napier.Napier
import java.util.concurrent.CancellationException
import javax.swing.SwingUtilities
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * A service that periodically sends heartbeats to the license server in the background.
 */
class HeartbeatService(
    private val licenseManager: LicenseManager,
    private val onBlocked: (String) -> Unit,
    private val onExpired: () -> Unit,
    private val onStatusChange: (Boolean) -> Unit = {},
    private val getStationCount: () -> Int = { 0 },
    private val getActiveSessions: () -> Int = { 0 }
) {
    private var job: Job? = null
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    companion object {
        // 300,000 ms; this wait also follows failed or thrown attempts, so attempts are spaced at
        // least this far apart.
        private const val INTERVAL_MS = 5 * 60 * 1000L // 5 minutes
    }

    fun start() {
        if (job?.isActive == true) return
        
        Napier.d("HeartbeatService starting...")
        job = scope.launch {
            // Initial delay before the first heartbeat
            delay(30000)
            
            while (isActive) {
                try {
                    Napier.d("Heartbeat sending...")
                    val stations = getStationCount()
                    val sessions = getActiveSessions()
                    val result = licenseManager.heartbeat(stations, sessions)
                    
                    when (result) {
                        is HeartbeatResult.ACTIVE -> {
                            Napier.d("Heartbeat: active")
                            // Callbacks are posted to the Swing event thread because this loop
                            // runs on the IO dispatcher.
                            SwingUtilities.invokeLater { onStatusChange(true) }
                        }
                        is HeartbeatResult.BLOCKED -> {
                            Napier.w("Heartbeat: blocked - ${result.message}")
                            SwingUtilities.invokeLater { onBlocked(result.message) }
                        }
                        is HeartbeatResult.EXPIRED -> {
                            Napier.w("Heartbeat: expired")
                            SwingUtilities.invokeLater { onExpired() }
                        }
                        is HeartbeatResult.ERROR -> {
                            Napier.e("Heartbeat error: ${result.message}")
                            SwingUtilities.invokeLater { onStatusChange(false) }
                        }
                        is HeartbeatResult.OFFLINE -> {
                            Napier.w("Heartbeat: offline")
                            SwingUtilities.invokeLater { onStatusChange(false) }
                        }
                        is HeartbeatResult.NOT_ACTIVATED -> {
                            Napier.w("Heartbeat: not activated, stopping")
                            // break leaves the while loop, so the job completes, and a later start
                            // call can relaunch it.
                            break
                        }
                    }
                } catch (e: CancellationException) {
                    // Cancellation from stop is rethrown so that the broad catch below cannot
                    // swallow it and keep the loop running.
                    throw e
                } catch (e: Exception) {
                    // Any other exception, including one from the count suppliers, is only logged,
                    // and the loop waits for the next interval.
                    Napier.e("Heartbeat exception", e)
                }
                
                delay(INTERVAL_MS)
            }
        }
    }

    fun stop() {
        Napier.d("HeartbeatService stopping...")
        // Only the job is cancelled, not the scope, so start can still launch a new loop later.
        job?.cancel()
        job = null
    }
}
