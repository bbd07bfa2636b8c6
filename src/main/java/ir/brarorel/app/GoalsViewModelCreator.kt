/*
 * Builds a new GoalsViewModel from the container's goal repository on each call; GoalsDestination
 * hands it to ViewModelFactory.
 */
package ir.brarorel.app

import ir.brarorel.app.data.AppContainer
import ir.brarorel.app.ui.screens.goals.GoalsViewModel

internal class GoalsViewModelCreator(private val container: AppContainer) : () -> GoalsViewModel {
    override fun invoke(): GoalsViewModel {
        return GoalsViewModel(container.goalRepository)
    }
}
