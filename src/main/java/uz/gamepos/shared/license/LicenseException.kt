package uz.gamepos.shared.license

/**
 * Aktivatsiya rad etilganda yoki server bilan aloqa bo'lmaganda qaytadi.
 * `status` — server javobidagi holat (aloqa xatosida "error").
 */
class LicenseException(
    val status: String,
    message: String,
) : Exception(message)
