package uz.gamepos.shared.db

// Expense totals per payment method: cash (naqd), card (karta) and online.
data class GetExpensesSince(
    val total_naqd: Double,
    val total_karta: Double,
    val total_online: Double,
)
