/*
 * Lists the three session states a station agent can report.
 */
package uz.gamepos.shared.network

enum class AgentStatus {
    LOCKED, RUNNING, TIME_EXPIRED
}
