/*
 * Holds the shared TCP-style port constant, 7700, under the name AGENT_SERVER_PORT.
 */
package uz.gamepos.shared.network

const val AGENT_SERVER_PORT = 7700
