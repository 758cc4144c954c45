package uz.gamepos.shared.service

/** Income breakdown by payment method */
data class IncomeResult(
    val naqd: Double,
    val karta: Double,
    val online: Double
)
