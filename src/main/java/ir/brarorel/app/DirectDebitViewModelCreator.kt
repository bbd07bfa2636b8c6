package ir.brarorel.app

import ir.brarorel.app.data.AppContainer
import ir.brarorel.app.ui.screens.directdebit.DirectDebitViewModel

/**
 * Builds the DirectDebitViewModel for ViewModelFactory from the container's goal repository and
 * the goal id read from the route.
 */
internal class DirectDebitViewModelCreator(
    private val container: AppContainer,
    private val goalId: Long,
) : () -> DirectDebitViewModel {
    override fun invoke(): DirectDebitViewModel {
        return DirectDebitViewModel(container.goalRepository, goalId)
    }
}
