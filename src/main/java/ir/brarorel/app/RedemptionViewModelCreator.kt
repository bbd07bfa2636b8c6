package ir.brarorel.app

import ir.brarorel.app.data.AppContainer
import ir.brarorel.app.ui.screens.redemption.RedemptionViewModel

/**
 * Builds the RedemptionViewModel for ViewModelFactory from the container's goal and banking
 * repositories and the goal id read from the route.
 */
internal class RedemptionViewModelCreator(
    private val container: AppContainer,
    private val goalId: Long,
) : () -> RedemptionViewModel {
    override fun invoke(): RedemptionViewModel {
        return RedemptionViewModel(container.goalRepository, container.bankingRepository, goalId)
    }
}
