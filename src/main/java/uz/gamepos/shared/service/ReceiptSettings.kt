/*
 * Holds the company name, phone, address and optional logo path used for receipts.
 */
package uz.gamepos.shared.service

data class ReceiptSettings(
    val companyName: String,
    val phone: String,
    val address: String,
    val logoPath: String?
)
