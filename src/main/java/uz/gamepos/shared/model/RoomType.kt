/*
 * Room categories, each tied to a lowercase string value.
 */
package uz.gamepos.shared.model

enum class RoomType(val value: String) {
    GENERAL("general"),
    VIP("vip"),
    PRIVATE("private");

    companion object {
        /**
         * Matching is exact, so "VIP" or an unknown string yields GENERAL.
         */
        fun fromValue(value: String): RoomType =
            entries.firstOrNull { it.value == value } ?: GENERAL
    }
}
