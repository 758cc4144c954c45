/*
 * Defines the fixed set of agent command kinds as enum constants.
 */
package uz.gamepos.shared.network

/**
 * Agent komanda buyruqlari
 */
enum class AgentCommand {
    UNLOCK,
    LOCK,
    ADD_TIME,
    PING,
    PRODUCTS,
    ORDER_RESULT,
    MESSAGE
}
