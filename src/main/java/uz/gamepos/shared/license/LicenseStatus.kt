/*
 * Names the possible license states; offline expiry is distinct from plain expiry.
 */
package uz.gamepos.shared.license

enum class LicenseStatus {
    ACTIVE,
    BLOCKED,
    EXPIRED,
    INVALID,
    NOT_ACTIVATED,
    OFFLINE_EXPIRED,
}
