package uz.gamepos.shared.service

/** Refund item request */
data class RefundItemRequest(
    val saleItemId: Long,
    val quantity: Int
)
