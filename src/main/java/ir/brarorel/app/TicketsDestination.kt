package ir.brarorel.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ir.brarorel.app.data.AppContainer
import ir.brarorel.app.ui.ViewModelFactory
import ir.brarorel.app.ui.screens.support.TicketsScreen
import ir.brarorel.app.ui.screens.support.TicketsViewModel

internal class TicketsDestination(
    private val container: AppContainer,
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // With no key, the ViewModel store of this back stack entry holds one TicketsViewModel.
        // The screen handles its own back between conversation, form and list, so navController
        // is not needed by it.
        val vm: TicketsViewModel = viewModel(
            factory = ViewModelFactory(TicketsViewModelCreator(container)),
        )
        TicketsScreen(vm)
    }
}
