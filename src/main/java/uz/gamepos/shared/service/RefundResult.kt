package uz.gamepos.shared.service

/** Refund result */
data class RefundResult(
    val success: Boolean,
    val message: String,
    val refundId: Long? = null
)
