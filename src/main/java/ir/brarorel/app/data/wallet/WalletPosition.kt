/*
 * One goal's holding in the wallet, as built by WalletRepository.snapshot.
 */
package ir.brarorel.app.data.wallet

data class WalletPosition(
    val goalId: Long,
    val goalName: String,
    val strategy: String,
    val investedCostToman: Long,
    val marketValueToman: Long?,
)
