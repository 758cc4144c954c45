/*
 * Possible outcomes of one license heartbeat call; BLOCKED and ERROR carry a message, and the
 * other four cases carry nothing.
 */
package uz.gamepos.shared.license

sealed class HeartbeatResult {
    data object ACTIVE : HeartbeatResult()
    data class BLOCKED(val message: String) : HeartbeatResult()
    data object EXPIRED : HeartbeatResult()
    data class ERROR(val message: String) : HeartbeatResult()
    data object OFFLINE : HeartbeatResult()
    data object NOT_ACTIVATED : HeartbeatResult()
}
