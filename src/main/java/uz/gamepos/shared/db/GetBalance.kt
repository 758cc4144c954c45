/*
 * Groups three Double balances, one each for cash, card and online.
 */
package uz.gamepos.shared.db

data class GetBalance(
    val cash_balance: Double,
    val card_balance: Double,
    val online_balance: Double
)
