/*
 * Whole-wallet totals plus per-goal positions; null amounts were absent or null.
 */
package ir.brarorel.app.data.wallet

data class WalletSnapshot(
    val cashBalanceToman: Long?,
    val investedCostToman: Long,
    val marketValueToman: Long?,
    val positions: List<WalletPosition>,
)
