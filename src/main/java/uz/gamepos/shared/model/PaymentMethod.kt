/*
 * Payment methods, each tied to its stored string value.
 */
package uz.gamepos.shared.model

enum class PaymentMethod(val value: String) {
    NAQD("naqd"),
    KARTA("karta"),
    ONLINE("online"),
    ARALASH("aralash");

    companion object {
        /**
         * Unmatched strings, including other casing like "Naqd", fall back to NAQD.
         */
        fun fromValue(value: String): PaymentMethod =
            entries.firstOrNull { it.value == value } ?: NAQD
    }
}
