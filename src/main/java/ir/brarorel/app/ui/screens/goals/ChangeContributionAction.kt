/*
 * Wraps changeContribution as a String callback, passing each value unchanged.
 */
package ir.brarorel.app.ui.screens.goals

internal class ChangeContributionAction(private val viewModel: GoalFormViewModel) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.changeContribution(value)
}
