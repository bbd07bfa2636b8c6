/*
 * Renders the wallet route: it gets a WalletViewModel built from the container's wallet repository
 * and shows WalletScreen with a callback that navigates to the goals route.
 */
package ir.brarorel.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ir.brarorel.app.data.AppContainer
import ir.brarorel.app.ui.ViewModelFactory
import ir.brarorel.app.ui.screens.wallet.WalletScreen
import ir.brarorel.app.ui.screens.wallet.WalletViewModel

internal class WalletDestination(
    private val container: AppContainer,
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Without a key, one instance per ViewModelStoreOwner is reused across recompositions.
        val vm: WalletViewModel = viewModel(
            factory = ViewModelFactory(WalletViewModelCreator(container)),
        )
        WalletScreen(vm, NavigateToGoals(navController))
    }
}
