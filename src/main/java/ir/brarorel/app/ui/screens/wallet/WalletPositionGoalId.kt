/*
 * Exposes a WalletPosition's goalId property as a function returning that Long.
 */
package ir.brarorel.app.ui.screens.wallet

import ir.brarorel.app.data.wallet.WalletPosition

internal fun WalletPosition.goalId(): Long = goalId
