/*
 * Exposes resetContribution as a no-argument callback, calling the view model on each invoke.
 */
package ir.brarorel.app.ui.screens.goals

internal class ResetContributionAction(private val viewModel: GoalFormViewModel) : () -> Unit {
    override fun invoke() = viewModel.resetContribution()
}
