package ir.brarorel.app

import ir.brarorel.app.data.AppContainer
import ir.brarorel.app.ui.screens.dashboard.DashboardViewModel

/**
 * Builds the DashboardViewModel for ViewModelFactory from the container's market, goal and
 * engagement repositories.
 */
internal class DashboardViewModelCreator(private val container: AppContainer) : () -> DashboardViewModel {
    override fun invoke(): DashboardViewModel {
        return DashboardViewModel(container.marketRepository, container.goalRepository, container.engagementRepository)
    }
}
