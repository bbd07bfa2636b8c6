/*
 * Parses the chosen id with toLong, which throws on non-numeric text, then stores it.
 */
package ir.brarorel.app.ui.screens.goals

internal class SetSelectedIbanIdAction(private val viewModel: GoalFormViewModel) : (String) -> Unit {
    override fun invoke(value: String) { viewModel.selectedIbanId = value.toLong() }
}
