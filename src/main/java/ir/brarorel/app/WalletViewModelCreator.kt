/*
 * Builds a new WalletViewModel from the wallet repository on each call; WalletDestination hands it
 * to ViewModelFactory.
 */
package ir.brarorel.app

import ir.brarorel.app.data.AppContainer
import ir.brarorel.app.ui.screens.wallet.WalletViewModel

internal class WalletViewModelCreator(private val container: AppContainer) : () -> WalletViewModel {
    override fun invoke(): WalletViewModel {
        return WalletViewModel(container.walletRepository)
    }
}
