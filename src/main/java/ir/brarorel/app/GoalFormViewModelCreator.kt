package ir.brarorel.app

import ir.brarorel.app.data.AppContainer
import ir.brarorel.app.ui.screens.goals.GoalFormViewModel

/**
 * Builds the GoalFormViewModel for ViewModelFactory from the container's goal and banking
 * repositories.
 */
internal class GoalFormViewModelCreator(private val container: AppContainer) : () -> GoalFormViewModel {
    override fun invoke(): GoalFormViewModel {
        return GoalFormViewModel(container.goalRepository, container.bankingRepository)
    }
}
