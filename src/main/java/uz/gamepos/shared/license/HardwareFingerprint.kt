/*
 * Builds a machine fingerprint by joining one network interface's MAC address with the OS name,
 * architecture and user name, then hashing that text with SHA-256 into lowercase hex. getOsInfo
 * returns a readable OS description and is not part of the hash. Nothing is cached, so each
 * generate call reads the properties and interfaces again, and the result changes if any of them
 * change.
 */
package uz.gamepos.shared.license

import java.net.NetworkInterface
import java.security.MessageDigest

/**
 * Generates a machine fingerprint by collecting system identifiers
 * and hashing them with SHA-256.
 *
 * Components:
 * - MAC address (first physical NIC by name, skipping loopback and virtual ones)
 * - OS name
 * - OS architecture
 * - Username
 */
object HardwareFingerprint {

    fun generate(): String {
        val components = mutableListOf<String>()

        // MAC address
        components.add(getMacAddress())

        // OS info
        components.add(System.getProperty("os.name", "unknown"))
        components.add(System.getProperty("os.arch", "unknown"))

        // User name
        components.add(System.getProperty("user.name", "unknown"))

        // The joined text looks like "00:1A:2B:3C:4D:5E|Linux|amd64|user" before hashing.
        val raw = components.joinToString("|")
        return sha256(raw)
    }

    fun getOsInfo(): String {
        val name = System.getProperty("os.name", "unknown")
        val version = System.getProperty("os.version", "")
        val arch = System.getProperty("os.arch", "")
        // A missing version and architecture leave empty parts, giving "Linux  ()".
        return "$name $version ($arch)"
    }

    private fun getMacAddress(): String {
        return try {
            val interfaces = NetworkInterface.getNetworkInterfaces()?.toList() ?: emptyList()
            val virtualPrefixes = listOf("docker", "br-", "veth", "virbr", "vbox", "vmnet")
            // Sorting by name makes the choice independent of enumeration order; if no interface
            // qualifies, or any error occurs, the MAC part becomes NO-MAC.
            val ni = interfaces
                .filter { iface ->
                    iface.isLoopback.not() &&
                    iface.isVirtual.not() &&
                    iface.hardwareAddress != null &&
                    virtualPrefixes.none { iface.name.startsWith(it) }
                }
                .sortedBy { it.name }
                .firstOrNull()

            val mac = ni?.hardwareAddress
            mac?.joinToString(":") { byte -> "%02X".format(byte) } ?: "NO-MAC"
        } catch (_: Exception) {
            "NO-MAC"
        }
    }

    private fun sha256(input: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val hash = digest.digest(input.toByteArray(Charsets.UTF_8))
        // Two lowercase hex digits per byte give a 64-character result.
        return hash.joinToString("") { "%02x".format(it) }
    }
}
