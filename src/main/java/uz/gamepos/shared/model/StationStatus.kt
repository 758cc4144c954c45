/*
 * Pairs each station state with a lowercase string and converts such a string back to the state.
 */
package uz.gamepos.shared.model

enum class StationStatus(val value: String) {
    FREE("free"),
    OCCUPIED("occupied"),
    MAINTENANCE("maintenance");

    companion object {
        fun fromValue(value: String): StationStatus {
            // Any unmatched string, even one differing only by case, becomes FREE instead of
            // raising an error.
            return entries.find { it.value == value } ?: FREE
        }
    }
}
