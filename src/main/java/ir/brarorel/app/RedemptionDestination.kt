/*
 * Renders the redemption route for one goal. It reads goalId from the back-stack arguments, gets a
 * RedemptionViewModel keyed to that goal, and pops the back stack from the screen's callback.
 */
package ir.brarorel.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ir.brarorel.app.data.AppContainer
import ir.brarorel.app.ui.ViewModelFactory
import ir.brarorel.app.ui.screens.redemption.RedemptionScreen
import ir.brarorel.app.ui.screens.redemption.RedemptionViewModel

internal class RedemptionDestination(
    private val container: AppContainer,
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Nothing is shown when the route carries no arguments
        val arguments = entry.arguments ?: return
        // Bundle.getLong gives 0 when goalId is absent.
        val gid = arguments.getLong("goalId")
        val factory = ViewModelFactory(RedemptionViewModelCreator(container, gid))
        // The per-goal key keeps instances apart, so redemption/3 and redemption/7 under the same
        // owner do not share one view model.
        val vm: RedemptionViewModel = viewModel(key = "redemption-$gid", factory = factory)
        RedemptionScreen(vm) { navController.popBackStack() }
    }
}
