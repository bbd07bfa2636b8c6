package ir.brarorel.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ir.brarorel.app.data.AppContainer
import ir.brarorel.app.ui.ViewModelFactory
import ir.brarorel.app.ui.screens.directdebit.DirectDebitScreen
import ir.brarorel.app.ui.screens.directdebit.DirectDebitViewModel

internal class DirectDebitDestination(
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
        val gid = arguments.getLong("goalId")
        val factory = ViewModelFactory(DirectDebitViewModelCreator(container, gid))
        // Keyed by goal id, so each goal gets its own DirectDebitViewModel.
        val vm: DirectDebitViewModel = viewModel(key = "direct-debit-$gid", factory = factory)
        DirectDebitScreen(vm) { navController.popBackStack() }
    }
}
