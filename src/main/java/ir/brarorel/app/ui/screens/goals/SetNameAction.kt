/*
 * Stores the typed name in the view model, cut to 120 characters.
 */
package ir.brarorel.app.ui.screens.goals

internal class SetNameAction(private val viewModel: GoalFormViewModel) : (String) -> Unit {
    override fun invoke(value: String) { viewModel.name = value.take(120) }
}
